/*
 * Receives the reply to the lapas request made after a Facebook sign-in. The whole array goes to
 * MainActivity.onLapasLoaded. An error is logged with its text, shown as the network-problem
 * message and followed by runLogOut, the same path the Facebook login failures take.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.UI.MainActivity;

import org.json.JSONArray;

/**
 * The lapas of the user who just signed in with Facebook: stored by the welcome screen, which then
 * opens Home; on an error the login state is cleared.
 */
public class GetLapasCallback extends Api.ResponseListener {
    public final MainActivity activity;

    public GetLapasCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONArray lapas) {
        activity.onLapasLoaded(lapas);
    }

    @Override
    public void onError(String error) {
        AppLogger.logger.warn("Lapa - Facebook getMyLapas onError %s", error);
        MainActivity.showMessageOn(activity, MainActivity.getContext(activity).getResources().getString(R.string.string_g_server_error_net_problems));
        MainActivity.runLogOut(activity);
    }
}
