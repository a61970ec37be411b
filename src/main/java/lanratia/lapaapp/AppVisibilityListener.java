/*
 * On foreground, sets AppState's visible and resumed flags and then calls showIfDue on the
 * RateAppPrompt instance; background events do nothing.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.UtilsSDK.AppMonitor;
import lanratia.lapaapp.Services.LapaApplication;

public class AppVisibilityListener extends AppMonitor.Listener {

	public final LapaApplication application;

	public AppVisibilityListener(LapaApplication application) {
		this.application = application;
	}

	@Override
	public void onForeground() {
		AppState.isAppVisible = true;
		AppState.appResumed = true;
		RateAppPrompt.getInstance(application).showIfDue();
	}

	@Override
	public void onBackground() {
	}
}
