/*
 * Signs a user in with a nickname or email and a password. The login button checks connectivity,
 * shows a dialog that cannot be cancelled and calls attemptLogin. attemptLogin checks that both
 * fields are filled, reads the app version name and sends the login to the API with a
 * LoginCallback. onMyLapasReceived then rebuilds the owned items in AppState and stores the user's
 * id, name and email in AppState and in the "default" preferences. It resets the service
 * connections and opens HomeActivity. Back, home and the action bar's left button all lead to
 * MainActivity. The static helpers expose the private session and message methods, the dialog and
 * the context.
 */
package lanratia.lapaapp.UI.login_signup_forget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import lanratia.lapaapp.AnalyticsLogger;
import lanratia.lapaapp.AppLogger;
import lanratia.lapaapp.AppPreferences;
import lanratia.lapaapp.AppState;
import lanratia.lapaapp.BaseActivity2;
import lanratia.lapaapp.LapaItem;
import lanratia.lapaapp.LoginCallback;
import lanratia.lapaapp.NetworkUtils;
import lanratia.lapaapp.R;
import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.SnackbarNotification;
import lanratia.lapaapp.UI.MainActivity;
import lanratia.lapaapp.UI.home.HomeActivity;
import lanratia.lapaapp.UI.widgets.LapaActionBar;
import lanratia.lapaapp.User;

import org.json.JSONArray;
import org.json.JSONException;

public class LoginActivity extends BaseActivity2 {

	public static String logTag = "LoginActivity";

	public Context appContext;
	public Button   loginButton;
	public Button   forgotPasswordButton;
	public EditText usernameField;
	public EditText passwordField;
	public FirebaseAnalytics analytics;
	public LapaActionBar actionBar;
	/**
	 * onMyLapasReceived reads the user's id, email and name from this field, so it must be
	 * non-null by then. clearSession sets it back to null.
	 */
	public User         currentUser           = null;
	public ProgressDialog progressDialog;
	public View coordinatorLayout;

	public void bindViews() {
		loginButton          = (Button)   findViewById(R.id.login_login_button);
		forgotPasswordButton = (Button)   findViewById(R.id.login_forgot_password_text_view);
		usernameField        = (EditText) findViewById(R.id.login_username_text_view);
		passwordField        = (EditText) findViewById(R.id.login_password_text_view);
		coordinatorLayout = findViewById(R.id.myCoordinatorLayout);
	}

	public void setupListeners () {
		// Analytics is logged first. The dialog is shown before attemptLogin, which dismisses it
		// again if either field is empty.
		loginButton.setOnClickListener(v -> {
			//Analytics
			if (analytics != null) {
				AnalyticsLogger.logEvent(analytics, 9, "click_login_email",
								  "initial_screen", AppState.userId);
			}

			if (NetworkUtils.isConnected(appContext)) {
				progressDialog.show();
				LoginActivity.this.attemptLogin();
			}
			else {
				showSnackMessage(getString(R.string.string_warning_internet_require),
								 getString(R.string.string_warning_internet_require),
								 SnackbarNotification.NotificationKind.NOTIFICATION_ACTION_WIFI);
			}
		});

		forgotPasswordButton.setOnClickListener(v -> {
			//Analytics
			if (analytics != null) {
				AnalyticsLogger.logEvent(analytics, 5, "click_to_screen_reset_password",
								  "initial_screen", AppState.userId);
			}
			Intent intentForgotPassword = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
			// The typed username is passed only when it is non-empty, so the reset screen's email
			// field is prefilled with whatever was typed, email or not.
			if (usernameField.length() > 0) {
				intentForgotPassword.putExtra(ForgotPasswordActivity.passSendEmailTriedKey,
											  usernameField.getText().toString());
			}
			startActivity(intentForgotPassword);
			LoginActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		});
	}

	@Override
	public void onBackPressed () {
		// openMainActivity starts MainActivity and finishes this activity, so back leads to
		// MainActivity rather than to the previous screen.
		openMainActivity();
		super.onBackPressed();
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		appContext = getApplicationContext();
		this.bindViews();
		this.setupListeners();

		// Firebase
		analytics = FirebaseAnalytics.getInstance(this);

		actionBar = (LapaActionBar) findViewById(R.id.top_action_bar);
		actionBar.setType(1);
		actionBar.setTitle(appContext.getResources().getString(R.string.login_title));
		actionBar.setTitleColor(appContext.getResources().getColor(R.color.black));
		actionBar.setLeftButtonListener(v -> openMainActivity());
		progressDialog = new ProgressDialog(this,R.style.AlertDialogStyle);
		progressDialog.setTitle(appContext.getResources().getString(R.string.string_g_loading));
		progressDialog.setMessage(appContext.getResources().getString(R.string.string_g_wait_a_few_moments));
		// The dialog is not cancelable, so it stays up until code dismisses or cancels it.
		progressDialog.setCancelable(false);

	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				openMainActivity();
				return true;
		}
		return (super.onOptionsItemSelected(item));
	}

	private void openMainActivity () {
		Intent intentMain = new Intent(this, MainActivity.class);
		startActivity(intentMain);
		LoginActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		LoginActivity.this.finish();
	}

	private void clearSession () {
		// Signs out by writing -1 to user_id in the same "default" file that onMyLapasReceived
		// fills. The previous id is kept only when a user was set. Example: a currentUser with
		// userId 42 gives user_id=-1, prev_user_id=42 and AppState.userId=-1.
		SharedPreferences userDetails = getSharedPreferences("default", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = userDetails.edit();
		edit.putInt("user_id", -1);
		if (this.currentUser != null) {
			edit.putInt("prev_user_id", currentUser.userId);
		}
		currentUser = null;
		edit.apply();
		AppState.userId = -1;
	}

	public void attemptLogin() {
		final String nick_email = usernameField.getText().toString();
		final String password  = passwordField.getText().toString();
		String appversionnamecode = "";
		// An empty username is checked first, so with both fields empty only the username message
		// appears.
		if (!nick_email.contentEquals("")) {
			if (!password.contentEquals("")) {
				try {
					// If the version name cannot be read, appversionnamecode stays "" and the
					// login is still sent.
					PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(getPackageName(), 0);
					appversionnamecode = packageInfo.versionName;
				}
				catch (PackageManager.NameNotFoundException e) {
					AppLogger.logger.warn("Lapa - Facebook Error - %s", e.getLocalizedMessage());
				}
				// The callback receives this activity and the typed nickname or email.
				Api.instance.store.userAgent.login(nick_email, passwordField.getText().toString(),
						appversionnamecode, new LoginCallback(LoginActivity.this, this, nick_email));
			}
			else {
				showMessage(getString(R.string.login_toast_password_is_empty));
				// The dialog was shown by the click listener before this call, so each early
				// return must dismiss it.
				progressDialog.dismiss();
			}
		}
		else {
			showMessage(getString(R.string.login_toast_username_is_empty));
			progressDialog.dismiss();
		}
	}

	private void openHomeActivity() {
		// The dialog is dismissed only while the activity is not finishing. The session is marked
		// registered before HomeActivity starts, and this activity finishes so back does not
		// return to login.
		if (!this.isFinishing())
			progressDialog.dismiss();

		AppPreferences.saveUserSessionRegistered(this, true);

		Intent mainRedirect = new Intent(LoginActivity.this, HomeActivity.class);
		startActivity(mainRedirect);
		LoginActivity.this.finish();
	}

	public void onMyLapasReceived ( JSONArray myLapsInfo ) {
		try {
			if (LapaService.instance != null) {
				// When a service instance exists, its state is reset before AppState.lapas is
				// refilled.
				LapaService.instance.resetAll(false);
			}

			// Init local variables
			for (int i = 0; i < myLapsInfo.length(); i++) {
				LapaItem lapaItem = null;
				if (myLapsInfo.optJSONObject(i) != null) {
					lapaItem = LapaItem.fromJson(myLapsInfo.optJSONObject(i));
				}

				if (lapaItem != null) {
					lapaItem.isOwned = true;
					AppState.lapas.put(lapaItem.key,lapaItem);
				}
			}

			// Save user/email/name
			AppState.userId = this.currentUser.userId;
			AppState.userEmail = this.currentUser.email;
			AppState.userName = this.currentUser.userName;
			// Saves the user under the keys that clearSession resets. is_facebook_account is
			// written false on this path.
			SharedPreferences userDetails = getSharedPreferences("default", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = userDetails.edit();
			edit.putInt("user_id", AppState.userId);
			edit.putString("user_name", AppState.userName);
			edit.putString("user_email", AppState.userEmail);
			edit.putBoolean("is_facebook_account", false);
			edit.apply();

			// AppState is saved only after its user fields and lapas have been updated above.
			AppState.save(appContext);

			if (LapaService.instance != null) {
				AppLogger.logger.debug("Lapa - LoginActivity onGetMyLapas resetConnections");
				LapaService.instance.resetConnections();
			}

			openHomeActivity();
		}
		catch (JSONException je) {
			// A JSON failure cancels the dialog and clears the session, so user_id is left at -1
			// and no screen change happens.
			je.printStackTrace();
			AppLogger.logger.error("ERROR - %s", je.getLocalizedMessage());
			progressDialog.cancel();
			clearSession();
		}
	}

	/**
	 * Static helpers give outside code access to the private message and session methods, the
	 * context and the dialog.
	 */
	public static void showMessageFor(LoginActivity activity, String message) {
		activity.showMessage(message);
	}

	public static void clearSessionFor(LoginActivity activity) {
		activity.clearSession();
	}

	public static Context getAppContext(LoginActivity activity) {
		return activity.appContext;
	}

	public static ProgressDialog getProgressDialog(LoginActivity activity) {
		return activity.progressDialog;
	}

	private void showMessage(final String message) {
		// Runs on the UI thread, so it can be called from a callback's thread. Falls back to a
		// Toast when there is no coordinator view.
		runOnUiThread(() -> {
			if (coordinatorLayout == null) {
				Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
			} else {
				new SnackbarNotification(appContext, coordinatorLayout, message, SnackbarNotification.NotificationKind.NOTIFICATION_MSG);
			}
		});

	}
	private void showSnackMessage (final String title, final String message, final SnackbarNotification.NotificationKind kind) {
		// Only message is shown; a Toast is used when there is no coordinator view, otherwise a
		// snackbar of the given kind.
		runOnUiThread(() -> {
			if (coordinatorLayout == null) {
				Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
			} else {
				new SnackbarNotification(appContext, coordinatorLayout, message, kind);
			}
		});

	}
}
