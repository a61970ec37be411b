/*
 * Collects a username, email, password and confirmation and registers a new account. A tap logs
 * analytics, checks connectivity and runs validateInputs. It then shows a dialog that cannot be
 * cancelled and calls the API's register with a SignupCallback bound to this activity. Back and
 * the action bar's left button open MainActivity with registerSuccessKey set to false, while
 * openMainActivityFor lets other code pass true. The static helpers expose the private navigation
 * and message methods, the dialog and the application context.
 */
package lanratia.lapaapp.UI.login_signup_forget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import lanratia.lapaapp.AnalyticsLogger;
import lanratia.lapaapp.AppState;
import lanratia.lapaapp.BaseActivity2;
import lanratia.lapaapp.InputValidator;
import lanratia.lapaapp.NetworkUtils;
import lanratia.lapaapp.R;
import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.SignupCallback;
import lanratia.lapaapp.SnackbarNotification;
import lanratia.lapaapp.UI.MainActivity;
import lanratia.lapaapp.UI.widgets.LapaActionBar;

public class SignupActivity extends BaseActivity2 {

	/**
	 * Boolean intent extra that tells MainActivity whether this screen closed after a successful
	 * registration.
	 */
	public static final String registerSuccessKey = "registerWithSuccess";

	public TextView usernameField, emailField, passwordField, confirmPasswordField;
	public Button   signupButton;
	public Context appContext;
	public LapaActionBar actionBar;
	public View coordinatorLayout;

	public ProgressDialog progressDialog;
    public FirebaseAnalytics analytics;

	/**
	 * Checks run in a fixed order, and the first failure shows a message and returns false. The
	 * order is: empty fields, email format, InputValidator's password rule, a password of letters
	 * and digits only, a username of letters, digits and whitespace, and finally the confirmation
	 * match. Example: a password "abc 12" that passes isValidPassword still fails the pattern
	 * because of the space. Both pattern failures show the same string.
	 */
	private boolean validateInputs () {
		String username        = usernameField.getText().toString();
		String email         = emailField.getText().toString();
		String password        = passwordField.getText().toString();
		String confirmPassword = confirmPasswordField.getText().toString();

		// Empty means zero length: a field holding only spaces passes here and is judged by the
		// later checks.
		if (username.isEmpty() || email.isEmpty() || password.isEmpty() || confirmPassword.isEmpty()) {
			showMessage(getString(R.string.string_g_please_fill_fields));
			return false;
		}
		else if (!InputValidator.isValidEmail(email)) {
			showMessage(getString(R.string.string_g_invalid_email));
			return false;
		}
		else if (!InputValidator.isValidPassword(password)) {
			showMessage(getString(R.string.sign_up_password_name_must_have_6));
			return false;
		}
		else if (!password.matches("[a-zA-Z0-9]+")) {
			showMessage(getString(R.string.sign_up_password_name_characters_invalid));
			return false;
		}
		else if (!username.matches("[\\sa-zA-Z0-9]+")) {
			showMessage(getString(R.string.sign_up_password_name_characters_invalid));
			return false;
		}
		else if (!confirmPassword.equals(password)) {
			showMessage(getString(R.string.sign_up_password_invalid));
			return false;
		}
		else {
			return true;
		}
	}

	public void setupSignupClickListener () {
		// Analytics is logged on every tap. Validation runs only when online, so offline taps show
		// only the Wi-Fi snackbar.
		signupButton.setOnClickListener(v -> {
			//Analytics
			if (analytics != null) {
				AnalyticsLogger.logEvent(analytics, 8, "click_to_register",
								  "initial_screen", AppState.userId);
			}

			if (NetworkUtils.isConnected(appContext)) {
				if (validateInputs()) {
					// The dialog is shown before the asynchronous register call and is not
					// dismissed in this class; the callback gets the activity to reach it.
					progressDialog.show();
					// The fields are read again here, which gives the same text that
					// validateInputs just checked.
					Api.instance.store.userAgent.register(usernameField.getText().toString(), emailField.getText().toString(),
							passwordField.getText().toString(), new SignupCallback(SignupActivity.this));
				}
			}
			else
				new SnackbarNotification(appContext, coordinatorLayout, getString(R.string.string_warning_internet_require),
									  SnackbarNotification.NotificationKind.NOTIFICATION_ACTION_WIFI);
		});
	}

	public void bindViews () {
		signupButton = (Button) findViewById(R.id.signup_singup_button);
		usernameField = (TextView) findViewById(R.id.signup_username_text_view);
		emailField = (TextView) findViewById(R.id.signup_email_text_view);
		passwordField = (TextView) findViewById(R.id.signup_password_text_view);
		confirmPasswordField = (TextView) findViewById(R.id.signup_confirm_password_text_view);
		// May be null if the layout lacks this id; showMessage then falls back to a Toast.
		coordinatorLayout = findViewById(R.id.myCoordinatorLayout);
	}

	@Override
	public void onBackPressed () {
		this.openMainActivity(false);
		super.onBackPressed();
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		appContext = getApplicationContext();
		this.bindViews();
		this.setupSignupClickListener();

		// Firebase
		analytics = FirebaseAnalytics.getInstance(this);

		actionBar = (LapaActionBar) findViewById(R.id.top_action_bar);
		actionBar.setType(1);
		actionBar.setTitle(appContext.getResources().getString(R.string.sign_up_title));
		actionBar.setBackgroundColor(appContext.getResources().getColor(R.color.lapa_color));
		actionBar.setTitleColor(appContext.getResources().getColor(R.color.black));
		actionBar.setLeftButtonImageResource(R.drawable.ic_back_blue);
		// The left button opens MainActivity with registerSuccess false, the same as the back key.
		actionBar.setLeftButtonListener(v -> this.openMainActivity(false));

		progressDialog = new ProgressDialog(this,R.style.AlertDialogStyle);
		progressDialog.setTitle(appContext.getResources().getString(R.string.string_g_loading));
		progressDialog.setMessage(appContext.getResources().getString(R.string.string_g_wait_a_few_moments));
		// The dialog is not cancelable, so the back key cannot close it while registration is
		// pending.
		progressDialog.setCancelable(false);
	}

	@Override
	public void onDestroy () {
		super.onDestroy();
		// Cancels a dialog that is still showing when the activity is destroyed, for example while
		// a registration request is pending.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	private void openMainActivity (boolean registerSuccess) {
		Intent intentMain = new Intent(this, MainActivity.class);
		// The extra is always set, so MainActivity receives an explicit false when the user simply
		// leaves.
		intentMain.putExtra(registerSuccessKey, registerSuccess);
		startActivity(intentMain);
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		this.finish();
	}

	/**
	 * Static helpers let code holding the activity, such as the callback, navigate, show messages
	 * and reach the dialog and context.
	 */
	public static void openMainActivityFor(SignupActivity signupActivity, boolean registerSuccess) {
		signupActivity.openMainActivity(registerSuccess);
	}
	public static void showMessageFor(SignupActivity signupActivity, String message) {
		signupActivity.showMessage(message);
	}
	public static Context getAppContext(SignupActivity signupActivity) {
		return signupActivity.appContext;
	}
	public static ProgressDialog getProgressDialog(SignupActivity signupActivity) {
		return signupActivity.progressDialog;
	}

	/**
	 * Shows a message as a snackbar, or as a toast when there is no coordinator layout.
	 *
	 * @param message Info content to display in screen.
	 */
	private void showMessage(final String message) {
		// Posted through runOnUiThread so it can be called from a callback's thread.
		runOnUiThread(() -> {
			if (coordinatorLayout == null) {
				Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
			} else {
				new SnackbarNotification(appContext, coordinatorLayout, message, SnackbarNotification.NotificationKind.NOTIFICATION_MSG);
			}
		});
	}
}
