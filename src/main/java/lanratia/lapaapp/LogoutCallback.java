/*
 * Both callbacks have empty bodies, so whatever the logout request returns, nothing reaches the
 * HomeActivity held in activity.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.UI.home.HomeActivity;

import org.json.JSONArray;

/**
 * Response listener that ignores both the result and the error.
 */
public class LogoutCallback extends Api.ResponseListener {

	public final HomeActivity activity;

	public LogoutCallback(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONArray data) {

	}

	@Override
	public void onError(String error) {

	}
}
