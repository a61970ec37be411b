/*
 * Receives the Api response for the user's lapas. On success it marks lapas as loaded and passes
 * the JSON array to owner.parent.activity. On error it cancels the progress dialog, clears the
 * session and shows the network-problem message.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.UI.login_signup_forget.LoginActivity;

import org.json.JSONArray;

public class LoginResponseHandler extends Api.ResponseListener {
    public final LoginCallback owner;

    public LoginResponseHandler(LoginCallback r) {
        owner = r;
    }

    @Override
    public void onSuccess(JSONArray result) {
        AppState.loadingLapas = false;
        AppState.lapasLoaded = true;
        owner.parent.activity.onMyLapasReceived(result);
    }

    @Override
    public void onError(String errMessage) {
        LoginActivity.getProgressDialog(owner.parent.activity).cancel();
        LoginActivity.clearSessionFor(owner.parent.activity);
        LoginActivity.showMessageFor(owner.parent.activity, owner.parent.activity.getString(R.string.string_g_server_error_net_problems));
    }
}
