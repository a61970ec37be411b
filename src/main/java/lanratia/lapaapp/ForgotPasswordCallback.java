/*
 * Handles the reply to a password reset request on ForgotPasswordActivity. Both outcomes first
 * dismiss the screen's progress dialog, then show one message through the activity's helpers.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.UI.login_signup_forget.ForgotPasswordActivity;

import org.json.JSONArray;

/**
 * The answer to a password reset request: [1] the reset mail is sent, [-2] no account has the
 * e-mail. Takes the screen's dialog down and tells the user which.
 */
public class ForgotPasswordCallback extends Api.ResponseListener {
    public final ForgotPasswordActivity activity;

    public ForgotPasswordCallback(ForgotPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONArray response) {
        ForgotPasswordActivity.getProgressDialog(activity).dismiss();
        // Only a first element of 1 counts as sent. A missing first element reads as -2, so an
        // empty array gives the unknown-email message, as does [0].
        int message = response.optInt(0, -2) == 1 ? R.string.forgot_password_sent : R.string.forgot_password_unknown_email;
        ForgotPasswordActivity.showMessageFor(activity, ForgotPasswordActivity.getAppContext(activity).getString(message));
    }

    @Override
    public void onError(String message) {
        // The error text is not shown; every failure reads as a network problem.
        ForgotPasswordActivity.getProgressDialog(activity).dismiss();
        ForgotPasswordActivity.showMessageFor(activity,
                ForgotPasswordActivity.getAppContext(activity).getString(R.string.string_g_server_error_net_problems));
    }
}
