/*
 * Stand-in for the Facebook SDK's LoginManager. Facebook's login screen cannot be had here: the
 * account of the local setting (FacebookSdkHelper) signs in at once and grants the permissions
 * asked for; with no account set the login is cancelled. The result goes, as the SDK's login
 * activity result would, through the CallbackManager the callback was registered with.
 */
package lanratia.lapaapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Collection;
import java.util.UUID;

public class FacebookLoginManager {
    /** The request code of the login's activity result. */
    public static final int REQUEST_CODE = 64206;
    private static final FacebookLoginManager instance = new FacebookLoginManager();

    private CallbackManager callbackManager;

    public static FacebookLoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        callbackManager = manager;
        ((CallbackManagerImpl) manager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (token == null) {
                callback.onError(new FacebookException("Login failed"));
            } else {
                callback.onSuccess(new LoginResult(token));
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        JSONObject account = FacebookSdkHelper.account();
        int resultCode = Activity.RESULT_CANCELED;
        if (account != null) {
            AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString(), account.optString("id"), permissions, permissions));
            resultCode = Activity.RESULT_OK;
        }
        CallbackManager manager = callbackManager;
        int result = resultCode;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (manager != null) manager.onActivityResult(REQUEST_CODE, result, null);
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** What a successful login hands its callback. */
    public static class LoginResult {
        private final AccessToken accessToken;

        public LoginResult(AccessToken accessToken) {
            this.accessToken = accessToken;
        }

        public AccessToken getAccessToken() {
            return accessToken;
        }
    }
}
