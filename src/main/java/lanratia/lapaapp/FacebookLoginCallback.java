/*
 * Connects the Facebook SDK's login callback to MainActivity through its static helpers, using the
 * activity held here. Each outcome logs one line. Cancel and error both end in runLogOut, and
 * error shows the network-problem text first.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.UI.MainActivity;

/**
 * The Facebook login's outcome on the welcome screen: a signed-in account's token is kept and its
 * profile requested; a cancelled or failed login clears the login state.
 */
public class FacebookLoginCallback implements FacebookCallback<FacebookLoginManager.LoginResult> {
    public final MainActivity activity;

    public FacebookLoginCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(FacebookLoginManager.LoginResult result) {
        AppLogger.logger.info("Lapa - Facebook login onSuccess");
        activity.accessToken = result.getAccessToken();
        MainActivity.requestProfileOn(activity, result.getAccessToken());
    }

    @Override
    public void onCancel() {
        AppLogger.logger.info("Lapa - Facebook login onCancel");
        // A cancel is not treated as a failure, so no message is shown and only the login state is
        // reset.
        MainActivity.runLogOut(activity);
    }

    @Override
    public void onError(FacebookException error) {
        AppLogger.logger.warn("Lapa - Facebook login onError %s", error.getMessage());
        MainActivity.showMessageOn(activity, MainActivity.getContext(activity).getResources().getString(R.string.string_g_server_error_net_problems));
        MainActivity.runLogOut(activity);
    }
}
