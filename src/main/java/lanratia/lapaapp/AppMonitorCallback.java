/*
 * On foreground the activity's pendingRunnable is posted to its mainHandler; on background
 * removeCallbacks drops it if it is still queued, but a run already under way is not stopped.
 * Every foreground event posts it again.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.UtilsSDK.AppMonitor;
import lanratia.lapaapp.UI.home.HomeActivity;

/**
 * The app coming to the front or going to the back, for Home: in front, Home runs its check
 * (HomeRunnable); going to the back, a check still waiting is dropped.
 */
public class AppMonitorCallback extends AppMonitor.Listener {
    public final HomeActivity activity;

    public AppMonitorCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onForeground() {
        activity.mainHandler.post(activity.pendingRunnable);
    }

    @Override
    public void onBackground() {
        activity.mainHandler.removeCallbacks(activity.pendingRunnable);
    }
}
