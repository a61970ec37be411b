/*
 * Both refusals and a network error go through refuse, which closes the progress dialog and shows
 * a message. Only the success path leaves the dialog open here and hands over to
 * LoginResponseHandler, giving it this callback so it can reach the screen and the typed login.
 */
package lanratia.lapaapp;

import android.content.Context;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.UI.login_signup_forget.LoginActivity;

import org.json.JSONArray;

/**
 * The answer to an e-mail or user-name login: [userId, userName, confirmed 1/0, email], or [-2]
 * for an unknown login or a wrong password. A confirmed user becomes the screen's user and the
 * user's lapas are fetched; LoginResponseHandler hands them to the screen, which opens Home.
 */
public class LoginCallback extends Api.ResponseListener {
    /** The login in progress; LoginResponseHandler reaches the screen through it. */
    public final LoginCallback parent = this;
    public final LoginActivity activity;
    public final Context context;
    /** The e-mail or user name typed. */
    public final String login;

    public LoginCallback(LoginActivity activity, Context context, String login) {
        this.activity = activity;
        this.context = context;
        this.login = login;
    }

    @Override
    public void onSuccess(JSONArray response) {
        User user = User.parseUser(response);
        // A non-positive id is refused before the confirmation flag is looked at, so wrong
        // credentials always win over an unconfirmed account.
        if (user.userId <= 0) {
            refuse(R.string.login_toast_wrong_credentials);
        } else if (!user.emailConfirmed) {
            refuse(R.string.login_toast_confirm_your_account);
        } else {
            // The user is stored and loadingLapas set before the fetch starts, so both are in
            // place by the time LoginResponseHandler runs.
            activity.currentUser = user;
            AppState.loadingLapas = true;
            Api.instance.myLapasStore.myLapasApi.fetchMyLapas(user.userId, new LoginResponseHandler(this));
        }
    }

    @Override
    public void onError(String message) {
        refuse(R.string.string_g_server_error_net_problems);
    }

    private void refuse(int message) {
        LoginActivity.getProgressDialog(activity).dismiss();
        LoginActivity.showMessageFor(activity, context.getString(message));
    }
}
