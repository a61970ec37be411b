/*
 * Handles the server's reply to the Facebook login request. A successful JSON array goes whole to
 * the welcome screen's onFacebookLoginResult. Any error ignores its body, shows the
 * network-problem message and clears the login state, just as a failed Facebook login does.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.UI.MainActivity;

import org.json.JSONArray;

public class FacebookLoginReplyCallback extends Api.ResponseListener {

    public final MainActivity activity;

    public FacebookLoginReplyCallback(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onSuccess(JSONArray response) {
        AppLogger.logger.info("Tarno - Facebook login_facebook onSuccess");
        activity.onFacebookLoginResult(response);
    }

    @Override
    public void onError(String body) {
        AppLogger.logger.info("Tarno - Facebook login_facebook onError");
        MainActivity.showMessageOn(activity, MainActivity.getContext(activity).getResources().getString(R.string.string_g_server_error_net_problems));
        MainActivity.runLogOut(activity);
    }
}
