/*
 * Reads the first element of the registration reply and routes the activity. A success opens the
 * main screen with the flag true; any failure shows a message.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.UI.login_signup_forget.SignupActivity;

import org.json.JSONArray;

/**
 * The answer to a registration: [userId] the account is made (unconfirmed until the user follows
 * the mail's link) and the welcome screen asks to confirm it; [-2] the e-mail or user name is
 * taken; [-3] the server refused the values.
 */
public class SignupCallback extends Api.ResponseListener {
    public final SignupActivity activity;

    public SignupCallback(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONArray response) {
        // The dialog is dismissed on every outcome before anything else, whether success, refusal
        // or error.
        SignupActivity.getProgressDialog(activity).dismiss();
        // A missing or non-numeric first element becomes -3. An empty reply is therefore a
        // refusal, and any positive id is a success.
        int result = response.optInt(0, -3);
        if (result > 0) {
            SignupActivity.openMainActivityFor(activity, true);
        } else {
            // Only -2 has its own message; -3, 0 and every other non-positive value show the
            // generic try-again text.
            int message = result == -2 ? R.string.sign_up_account_exists : R.string.string_g_try_again;
            SignupActivity.showMessageFor(activity, SignupActivity.getAppContext(activity).getString(message));
        }
    }

    @Override
    public void onError(String message) {
        SignupActivity.getProgressDialog(activity).dismiss();
        SignupActivity.showMessageFor(activity,
                SignupActivity.getAppContext(activity).getString(R.string.string_g_server_error_net_problems));
    }
}
