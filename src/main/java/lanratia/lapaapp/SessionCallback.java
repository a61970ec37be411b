/*
 * Handles the response to the splash screen's user-session registration call. A non-empty JSON
 * array marks the session as registered in preferences and then opens home; an empty array does
 * neither. On an error the message is logged and home is opened anyway, without saving the
 * registration.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.UI.SplashScreenActivity;

import org.json.JSONArray;

public class SessionCallback extends Api.ResponseListener {
    public final SplashScreenActivity activity;

    public SessionCallback(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONArray response) {
        try {
            if (response.length() > 0) {

                AppPreferences.saveUserSessionRegistered(this.activity, true);
                SplashScreenActivity.runOpenHome(activity);
            }
        } catch (Exception e) {
            // An exception from saving or opening home is logged and not rethrown.
            AppLogger.forTag(SplashScreenActivity.getTag(activity))
                    .error("SplashScreenActivity registerUserSession exception: %s", e.getLocalizedMessage());
        }
    }

    @Override
    public void onError(String error) {
        AppLogger.forTag(SplashScreenActivity.getTag(activity)).error("SplashScreenActivity registerUserSession onError: %s", error);
        SplashScreenActivity.runOpenHome(activity);
    }
}
