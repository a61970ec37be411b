/*
 * Lets a user ask for a password reset email. onCreate binds the views, attaches the reset
 * listener, prefills the email from an intent extra, and builds the action bar and a progress
 * dialog that cannot be cancelled. A tap logs an analytics event, checks connectivity and the
 * email format, shows the dialog and passes the request to the API with a ForgotPasswordCallback
 * bound to this activity. The static helpers expose the dialog, the application context and the
 * private showMessage to code that holds an activity reference.
 */
package lanratia.lapaapp.UI.login_signup_forget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import lanratia.lapaapp.AnalyticsLogger;
import lanratia.lapaapp.AppState;
import lanratia.lapaapp.BaseActivity2;
import lanratia.lapaapp.ForgotPasswordCallback;
import lanratia.lapaapp.InputValidator;
import lanratia.lapaapp.NetworkUtils;
import lanratia.lapaapp.R;
import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.SnackbarNotification;
import lanratia.lapaapp.UI.widgets.LapaActionBar;

public class ForgotPasswordActivity extends BaseActivity2 {

    /**
     * Intent extra key for an email to prefill; LoginActivity fills it from its username field.
     */
    public static String passSendEmailTriedKey             = "varPassSendEmailTried";

    public EditText     emailField;
    public Button       resetButton;
    public FirebaseAnalytics analytics;
    public ProgressDialog progressDialog;
    public Context                 appContext;
    public View coordinatorLayout;

    /**
     * Static accessor for the progress dialog, so the callback built in the click listener can
     * reach it through the activity it was given.
     */
    public static ProgressDialog getProgressDialog(ForgotPasswordActivity activity) {
        return activity.progressDialog;
    }

    public static Context getAppContext(ForgotPasswordActivity activity) {
        return activity.appContext;
    }

    /**
     * Gives outside code access to the private showMessage, which switches to the UI thread
     * itself.
     */
    public static void showMessageFor(ForgotPasswordActivity activity, String message) {
        activity.showMessage(message);
    }

    public void setupResetClickListener () {

        // The analytics event is logged on every tap, before any check. Offline, a snackbar with a
        // Wi-Fi action is shown instead of a request. An email that fails InputValidator shows a
        // message and sends nothing.
        resetButton.setOnClickListener(v -> {
            if (analytics != null) {
                AnalyticsLogger.logEvent(analytics, 6, "click_reset_password", "initial_screen", AppState.userId);
            }
            if (NetworkUtils.isConnected(appContext)) {
                if (InputValidator.isValidEmail(emailField.getText().toString())) {
                    // The dialog is shown before the asynchronous request and is not dismissed in
                    // this class. Because it cannot be cancelled, closing it is left to whatever
                    // receives the activity.
                    progressDialog.show();
                    Api.instance.store.userAgent.requestPasswordReset(emailField.getText().toString(), new ForgotPasswordCallback(ForgotPasswordActivity.this));
                }
                else {
                    showMessage(appContext.getResources().getString(R.string.string_g_invalid_email));
                }

            }
            else {
                showSnackMessage(getResources().getString(R.string.string_warning_internet_require),
                        SnackbarNotification.NotificationKind.NOTIFICATION_ACTION_WIFI);
            }
        });
    }

    public void bindViews() {
        emailField   = (EditText) findViewById(R.id.forgot_password_email);
        resetButton  = (Button)   findViewById(R.id.forgot_password_button);
        // If the layout has no coordinator view, this is null and both message helpers fall back
        // to a Toast.
        coordinatorLayout = findViewById(R.id.myCoordinatorLayout);
    }

    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // The application context is stored before the listener is attached. The listener and
        // message helpers use it for resources, the connectivity check and toasts.
        appContext = getApplicationContext();
        this.bindViews();
        this.setupResetClickListener();
        Bundle extras  = getIntent().getExtras();
        if (extras != null) {
            // Defaulting to "" means a missing key and an empty value both leave the field blank.
            String emailTried = extras.getString(passSendEmailTriedKey,"");
            if (emailTried.length() > 0) {
                emailField.setText(emailTried);
            }
        }

        // Firebase
        analytics = FirebaseAnalytics.getInstance(this);

        final LapaActionBar actionBar = (LapaActionBar) findViewById(R.id.top_action_bar);
        actionBar.setType(1);
        actionBar.setTitle(appContext.getResources().getString(R.string.recover_pass_title));
        actionBar.setBackgroundColor(appContext.getResources().getColor(R.color.lapa_color));
        actionBar.setTitleColor(appContext.getResources().getColor(R.color.black));
        // The back button in the action bar closes the screen the same way as the home option.
        actionBar.setLeftButtonListener(v -> finishWithTransition());

        progressDialog = new ProgressDialog(this,R.style.AlertDialogStyle);
        progressDialog.setTitle(appContext.getResources().getString(R.string.string_g_loading));
        progressDialog.setMessage(appContext.getResources().getString(R.string.string_g_wait_a_few_moments));
        // The dialog is not cancelable, so the back key cannot close it while a reset request is
        // pending.
        progressDialog.setCancelable(false);
    }

    @Override
    public boolean onOptionsItemSelected ( MenuItem item ) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithTransition();
                return true;
        }
        return (super.onOptionsItemSelected(item));
    }

    private void finishWithTransition () {
        this.finish();
        // The transition is set after finish so the screen slides out to the right, the reverse of
        // how LoginActivity opens it.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void showSnackMessage (String message, SnackbarNotification.NotificationKind kind) {
        // Posted through runOnUiThread so it can be called from the callback's thread, with a
        // Toast fallback when there is no coordinator view.
        runOnUiThread(() -> {
            if (coordinatorLayout == null) {
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
            } else {
                new SnackbarNotification(appContext, coordinatorLayout, message, kind);
            }
        });
    }

    private void showMessage(final String message) {
        runOnUiThread(() -> {
            if (coordinatorLayout == null) {
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
            } else {
                new SnackbarNotification(appContext, coordinatorLayout, message,SnackbarNotification.NotificationKind.NOTIFICATION_MSG);
            }
        });
    }
}
