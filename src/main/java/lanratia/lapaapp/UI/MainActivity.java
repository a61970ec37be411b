/*
 * Shows the entry screen that offers Facebook login, email login and signup, and carries a
 * Facebook login through to the home screen. A Facebook click either reuses a current access token
 * that holds the email permission or starts a new login, whose result comes back through
 * callbackManager in onActivityResult. requestFacebookProfile reads the name and email from the
 * Graph "me" request and sends them to the user client's loginFacebook. onFacebookLoginResult
 * takes an array that starts with either a user id or -2. A user id leads to getMyLapas, and
 * onLapasLoaded saves the lapas and the session to AppState and preferences before it opens home.
 * A -2 asks whether to associate an existing email. Failures end in cleanStateLogin, which resets
 * the loading flag and the shade and clears the stored user id.
 */
package lanratia.lapaapp.UI;

import androidx.fragment.app.FragmentTransaction;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.Arrays;

import lanratia.lapaapp.SnackbarNotification;
import lanratia.lapaapp.FacebookLoginManager;
import lanratia.lapaapp.CallbackManagerImpl;
import lanratia.lapaapp.HowToFragment;
import lanratia.lapaapp.LapaItem;
import lanratia.lapaapp.FacebookSdkHelper;
import lanratia.lapaapp.R;
import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.FacebookGraphRequest;
import lanratia.lapaapp.UI.home.HomeActivity;
import lanratia.lapaapp.UI.login_signup_forget.LoginActivity;
import lanratia.lapaapp.UI.login_signup_forget.SignupActivity;
import lanratia.lapaapp.GraphHttpMethod;
import lanratia.lapaapp.FacebookLoginCallback;
import lanratia.lapaapp.FacebookLoginReplyCallback;
import lanratia.lapaapp.GetLapasCallback;
import lanratia.lapaapp.AccessToken;
import lanratia.lapaapp.AnalyticsLogger;
import lanratia.lapaapp.StringUtils;
import lanratia.lapaapp.AppState;
import lanratia.lapaapp.CallbackManager;
import lanratia.lapaapp.AppLogger;
import lanratia.lapaapp.NetworkUtils;
import lanratia.lapaapp.AppPreferences;
import lanratia.lapaapp.BaseActivity2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the TextureView listener with callbacks that do nothing, apart from allowing the
 * surface to be released.
 */
public class MainActivity
extends BaseActivity2
implements TextureView.SurfaceTextureListener
{

    public static final String LOG_TAG = "MainActivity";
    /**
     * Intent extra read in onCreate. When it is true, onBackPressed ignores the back key.
     */
    public static final String BACK_LOCK_EXTRA = "is_back_lock";

    public TextureView textureView;
    public MediaPlayer mediaPlayer;

    public Context context;
    public Api api = Api.instance;
    public TextView facebookLoginTextView;
    public TextView signupTextView, loginTextView;
    public RelativeLayout shadeView;
    public View coordinatorView;

    /**
     * -1 means no user. It is set from a login result, and cleanStateLogin saves it as
     * prev_user_id when it is above -1.
     */
    public int userId = -1;
    /**
     * Filled either from AppState at startup or from the Facebook profile. Both are sent to
     * loginFacebook and saved to AppState in onLapasLoaded.
     */
    public String userName, userEmail;
    public boolean backLocked = false;

    public FirebaseAnalytics analytics;
    /**
     * Created in onCreate. onActivityResult forwards to it, so it must exist before any login
     * result can arrive.
     */
    public CallbackManager callbackManager;
    /**
     * Set on each Facebook click. The associate dialog needs it to be non-null and unexpired
     * before it calls the server.
     */
    public AccessToken accessToken;

    /* Flag to signal that the user has clicked the Facebook Login button
     * and the application waits for the login process to be triggered. */
    public boolean loading = false;
    /**
     * Refers to this activity. It is passed to logInWithReadPermissions from inside the click
     * lambda.
     */
    public MainActivity self = this;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // in order to have customized status bar, following lines are required
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);}
            // Runs outside the version check, so the back lock applies on every API level.
            backLocked = getIntent().getBooleanExtra(BACK_LOCK_EXTRA, false);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.activity_main_lapa);
            context = getApplicationContext();

            TextView learnMoreButton = (TextView) findViewById(R.id.buttonLearnMore);
            String goToAboutScreenText = getString(R.string.main_learn_more);
            String goToAboutScreenIndicator = StringUtils.builder(" ").append(getString(R.string.main_about_lapa)).toString();
            String goToAboutScreen = StringUtils.concat(goToAboutScreenText, goToAboutScreenIndicator);
            SpannableString spannableString = new SpannableString(goToAboutScreen);
            // Only the learn-more part is underlined. For example, if that text is 10 characters,
            // the span covers 0 to 10, and the leading space and the about text stay plain.
            spannableString.setSpan(new UnderlineSpan(), 0, goToAboutScreenText.length(), 0);
            learnMoreButton.setText(spannableString);
            learnMoreButton.setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.lapa_website_url))))
            );

            // Must run before setListeners and before shadeView is used below, because both read
            // the view fields assigned here.
            assignVariables();
            setListeners();

            callbackManager = new CallbackManagerImpl();
            FrameLayout fragmentHowTo = (FrameLayout)findViewById(R.id.fragmentHowToFirstTime);
            // On first launch the help fragment container is made visible and filled. Otherwise
            // the container is hidden.
            if (AppPreferences.isFirstTime(getApplicationContext(), "isFirstTime")) {
                fragmentHowTo.setVisibility(View.VISIBLE);
                showFirstTimeAppHelper();
            } else {
                fragmentHowTo.setVisibility(View.GONE);
            }

            // A stored session with an id, a name and an email skips the buttons. Its one-element
            // array takes the non -2 branch of onFacebookLoginResult and goes straight to loading
            // lapas.
            if (AppState.isLoggedIn && AppState.userId != -1 && AppState.userEmail.length() > 0 && AppState.userName.length() > 0) {
                loading = true;
                shadeView.setVisibility(View.VISIBLE);
                userName = AppState.userName;
                userEmail = AppState.userEmail;
                onFacebookLoginResult(new JSONArray().put(AppState.userId));
            } else {
                // Shows the confirm-account message only when signup returned with
                // registerWithSuccess and no stored session was resumed.
                if (getIntent() != null && getIntent().getBooleanExtra("registerWithSuccess", false)) {
                    showMessage(context.getResources().getString(R.string.login_toast_confirm_your_account));
                }
            }

            AppLogger.forTag(LOG_TAG).error("MainActivity onCreate");
            // Assigned last in onCreate. The click handlers check it for null before they log.
            analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so the Facebook login callback registered on click receives the
        // login outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!backLocked) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy()
    {
        // Stops, resets and releases the player, then sets it to null so a later destroy skips it.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        // NoOp
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
        // NoOp
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
        // Returning true lets the TextureView release the surface texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
        // NoOp
    }

    public void assignVariables() {
        facebookLoginTextView = (TextView)findViewById(R.id.main_activity_facebook_login_text_view);
        signupTextView = (TextView)findViewById(R.id.main_activity_signup_text_view);
        loginTextView = (TextView)findViewById(R.id.main_activity_login_text_view);
        shadeView = (RelativeLayout) findViewById(R.id.main_activity_shadeView);
        coordinatorView = findViewById(R.id.myCoordinatorLayout);
    }

    public void setListeners() {
        // The pressed view is dimmed to 40% on down and restored on up or cancel. Each touch
        // listener returns false so the click listener still fires.
        facebookLoginTextView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                facebookLoginTextView.setAlpha(0.4f);
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                facebookLoginTextView.setAlpha(1f);
                return false;
            }
            return false;
        });

        loginTextView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                loginTextView.setAlpha(0.4f);
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                loginTextView.setAlpha(1f);
                return false;
            }
            return false;
        });

        signupTextView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                signupTextView.setAlpha(0.4f);
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                signupTextView.setAlpha(1f);
                return false;
            }
            return false;
        });

        facebookLoginTextView.setOnClickListener(v -> {

            // AnalyticsLogger Firebase - Login Facebook
            if (analytics != null) {
                // The click is logged before the network and loading checks, so it is recorded
                // even when the login stops there.
                AnalyticsLogger.logEvent(analytics,
                    7,
                    "click_login_facebook",
                    "initial_screen",
                    AppState.userId
                );
            }

            // When offline, a snackbar with a wifi action is shown and the handler returns before
            // loading is set, so the user can tap again.
            if (!NetworkUtils.isConnected(context)) {
                new SnackbarNotification(context, coordinatorView, getString(R.string.string_warning_internet_require), SnackbarNotification.NotificationKind.NOTIFICATION_ACTION_WIFI, 0);
                return;
            }
            // Only logs. The login continues whether or not the SDK reports itself initialized.
            if (!FacebookSdkHelper.isInitialized()) AppLogger.logger.info("Facebook not initialized!");
            // Ignores repeated clicks while a login is in progress, including the automatic login
            // started in onCreate.
            if (loading) return;
            loading = true;
            shadeView.setVisibility(View.VISIBLE);
            accessToken = AccessToken.getCurrentAccessToken();
            // A token is reused only when it is unexpired and email is in both its permissions and
            // its recently granted permissions. Any other token leads to a fresh login that asks
            // for email and public_profile.
            if (accessToken != null && !accessToken.isExpired() && accessToken.getPermissions().contains("email") && accessToken.getRecentlyGrantedPermissions().contains("email")) {
                AppLogger.logger.info("Lapa - Facebook already logged in");
                requestFacebookProfile(accessToken);
            } else {
                // The callback is registered on each click that takes this branch, before the
                // login starts.
                FacebookLoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));
                FacebookLoginManager.getInstance().logInWithReadPermissions(this.self, Arrays.asList("email", "public_profile"));
            }
        });

        signupTextView.setOnClickListener(v -> {
            // AnalyticsLogger Firebase - SignUp
            if (analytics != null) {
                AnalyticsLogger.logEvent(analytics,
                    7,
                    "click_to_screen_register_by_email",
                    "initial_screen",
                    AppState.userId
                );
            }
            openSignup();
        });

        loginTextView.setOnClickListener(v -> {
            // AnalyticsLogger Firebase - Login by Email
            if (analytics != null) {
                AnalyticsLogger.logEvent(analytics,
                    3,
                    "click_to_screen_login_email",
                    "initial_screen",
                    AppState.userId
                );
            }
            openLogin();
        });
    }

    public void onFacebookLoginResult(JSONArray dataArr) {
        AppLogger.logger.warn("Lapa - Facebook onLogin results.length() %s", dataArr.length());
        if (dataArr.length() > 0) {
            try {
                if (dataArr.getInt(0) == -2) {
                    /** Error Email **/
                    if (dataArr.length() < 2) {
                        AppLogger.logger.warn("Lapa - Facebook Login credentials cannot be verified. Email is set as private on Facebook.");
                        new SnackbarNotification(context, coordinatorView, getString(R.string.facebook_email_error), SnackbarNotification.NotificationKind.NOTIFICATION_MSG);
                        cleanStateLogin();
                    } else {
                        userEmail = dataArr.getString(1);
                        // Posted to the main looper so the dialog is built on the UI thread,
                        // whatever thread delivered the result.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogStyle).create();
                            alertDialog.setTitle(context.getResources().getString(R.string.account_title));
                            alertDialog.setMessage(context.getResources().getString(R.string.associate_your_account, userEmail));
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.string_g_cancel), (dialogInterface, i) -> {
                                alertDialog.cancel();
                                cleanStateLogin();
                            });
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.associate), (dialogInterface, i) -> {
                                // Keeps this fallback when the package lookup fails.
                                String versionName = "erro";
                                try {
                                    versionName = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                                } catch (PackageManager.NameNotFoundException ignored) { }
                                AppLogger.logger.warn("Lapa - api.login_facebook %s", userEmail);
                                // Association needs a network, a live token and a non-empty name
                                // and email. It sends true as the fifth argument, where the
                                // profile path sends false.
                                if (NetworkUtils.isConnected(context) && accessToken != null && !accessToken.isExpired() && userName.length() > 0 && userEmail.length() > 0) {
                                    String userNameFacebook = userName;
                                    // Apostrophes become spaces, so "O'Neil" is sent as "O Neil".
                                    if (userNameFacebook.contains("'")) {
                                        userNameFacebook = userNameFacebook.replace("'", " ");
                                    }
                                    api.userStore.userClient.loginFacebook(userNameFacebook, userEmail, accessToken.getUserId(), accessToken.getToken(), true, versionName, new FacebookLoginReplyCallback(this));
                                } else {
                                    // Being offline gets the wifi snackbar. Any other unmet
                                    // condition gets the general server error. Both reset the
                                    // login.
                                    if (!NetworkUtils.isConnected(context)) {
                                        new SnackbarNotification(context, coordinatorView, getString(R.string.string_warning_internet_require), SnackbarNotification.NotificationKind.NOTIFICATION_ACTION_WIFI, 0);
                                        cleanStateLogin();
                                        return;
                                    }
                                    showMessage(context.getResources().getString(R.string.string_g_server_error_net_problems));
                                    cleanStateLogin();
                                }
                            });
                            alertDialog.show();
                        });
                    }
                } else {
                    AppLogger.logger.warn("Lapa - onLogin login_facebook_callback %s", Integer.parseInt(dataArr.getString(0)));
                    // getString then parseInt accepts the id whether the array holds it as a
                    // number or as a string.
                    this.userId = Integer.parseInt(dataArr.getString(0));
                    api.lapaStore.lapaClient.getMyLapas(new GetLapasCallback(this));
                }
            } catch (JSONException e2) {
                cleanStateLogin();
            }
        } else {
            cleanStateLogin();
        }
    }

    private void startVideo() {
    }

    /**
     * The pivot is the center of the video. For 1920x1080, scaleX is 1080/1920 = 0.5625 about
     * (960, 540) while the height is unscaled. The view is then sized to the video's dimensions.
     */
    private void scaleTexture(final int videoWidth, final int videoHeight) {
        final int originalWidth = videoWidth / 2;
        final int originalHeight = videoHeight / 2;
        final float foregroundWidth = (float) videoWidth;
        final float foregroundHeight = (float) videoHeight;

        // Compensate for the aspect ratio difference.
        float scaleX = foregroundHeight / foregroundWidth;
        float scaleY = 1.0f;

        final Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, originalWidth, originalHeight);
        textureView.setTransform(matrix);

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(videoWidth, videoHeight);
        textureView.setLayoutParams(layoutParams);
    }

    /**
     * Adds the help fragment, created with true, into the container made visible in onCreate.
     */
    private void showFirstTimeAppHelper()
    {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        HowToFragment fragment = HowToFragment.newInstance(true);
        fragmentTransaction.add(R.id.fragmentHowToFirstTime, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Runs on the UI thread. It uses a Toast when there is no coordinator view and a snackbar
     * otherwise.
     */
    private void showMessage(String message)
    {
        runOnUiThread(() -> {
            if (coordinatorView == null) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            } else {
                SnackbarNotification.NotificationKind kind = SnackbarNotification.NotificationKind.NOTIFICATION_MSG;
                new SnackbarNotification(context, coordinatorView, message, kind);
            }
        });
    }

    /**
     * Sends an asynchronous Graph "me" request for name, id, email and permissions. A response
     * error or a null body resets the login. A name and email that are both non-empty go to
     * loginFacebook. A missing email opens the register-with-email dialog. Empty values show the
     * general error.
     */
    private void requestFacebookProfile(AccessToken accessToken) {
        String query = "name, id, email, permissions";
        Bundle params = StringUtils.bundleOf("fields", query);
        new FacebookGraphRequest(accessToken, "me", params, GraphHttpMethod.GET, response -> {
            if (response.getError() != null) {
                AppLogger.logger.warn("Lapa - Facebook newMeRequest error ");
                cleanStateLogin();
            } else {
                try {
                    AppLogger.logger.warn("Lapa - Facebook newMeRequest success ");
                    final JSONObject jObject = response.getJSONObject();
                    if (jObject == null) {
                        cleanStateLogin();
                        return;
                    }
                    // A missing name makes getString throw, which is handled by the JSONException
                    // branch below.
                    if (jObject.getString("name") != null) {
                        userName = jObject.getString("name");
                    }
                    // Email is only read when present, so a missing key leaves userEmail as it
                    // was.
                    if (jObject.has("email")) {
                        userEmail = jObject.getString("email");
                    }
                    AppLogger.logger.warn("Lapa - Facebook Login onSuccess %s %s %s", userEmail != null ? userEmail : "Doesn't have an email", userName, accessToken.getUserId());
                    if (userEmail != null && userEmail.length() > 0 && userName != null && userName.length() > 0) {
                        // Stays empty when the package lookup fails.
                        String versionName = "";
                        try {
                            versionName = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException nameError) {
                            AppLogger.logger.warn("Lapa - Facebook Error - %s", nameError.getLocalizedMessage());
                        }
                        AppLogger.logger.warn("Lapa - Facebook calling api.login_facebook");
                        String userNameFacebook = userName;
                        if (userNameFacebook.contains("'")) {
                            userNameFacebook = userNameFacebook.replace("'", " ");
                        }
                        api.userStore.userClient.loginFacebook(userNameFacebook, userEmail, accessToken.getUserId(), accessToken.getToken(), false, versionName, new FacebookLoginReplyCallback(this));
                    } else if (userEmail == null) {
                        showRegisterWithEmailDialog();
                        cleanStateLogin();
                    } else {
                        showMessage(context.getResources().getString(R.string.string_g_server_error_net_problems));
                        cleanStateLogin();
                    }
                } catch (JSONException exc) {
                    cleanStateLogin();
                    AppLogger.logger.info(exc.getLocalizedMessage());
                }
            }
        }).executeAsync();
    }

    /**
     * Clears the pending login in order: it resets the loading flag, logs out of Facebook, marks
     * the session as registered, hides the shade and updates preferences. For example, userId 42
     * is stored as prev_user_id and user_id is removed. AppState.userId becomes -1, while this
     * activity's userId field is kept.
     */
    private void cleanStateLogin() {
        loading = false;
        if (FacebookLoginManager.getInstance() != null) {
            FacebookLoginManager.getInstance().logOut();
            AppPreferences.saveUserSessionRegistered(this, true);
        }
        // Posted to the main looper because this runs from network callbacks as well as UI
        // handlers.
        new Handler(Looper.getMainLooper()).post(() -> shadeView.setVisibility(View.GONE));
        SharedPreferences userData = getSharedPreferences("default", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userData.edit();
        if (userId > -1) {
            editor.putInt("prev_user_id", this.userId);
        }
        editor.remove("user_id");
        editor.apply();
        AppState.userId = -1;
    }

    /**
     * Deletes depth-first and stops at the first child that fails, returning false. A directory is
     * removed only after all its children. A plain file is deleted directly.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                if (!deleteRecursively(new File(dir, child)))
                    return false;
            }
        }
        return dir.delete();
    }

    /**
     * Any exception while clearing is logged instead of propagating.
     */
    private void clearCache() {
        try	{
            File cacheDirectory = this.getCacheDir();
            if (cacheDirectory != null && cacheDirectory.isDirectory()) {
                deleteRecursively(cacheDirectory);
            }
        } catch(Exception e) {
            AppLogger.logger.error(e);
        }
    }

    /**
     * Confirm opens signup, which finishes this activity. Cancel only closes the dialog.
     */
    private void showRegisterWithEmailDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogStyle).create();
        alertDialog.setTitle(context.getResources().getString(R.string.account_title));
        alertDialog.setMessage(context.getResources().getString(R.string.register_with_email));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.string_g_cancel), (dialogInterface, i) -> alertDialog.dismiss());
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.string_g_confirm), (dialogInterface, i) -> openSignup());
        alertDialog.show();
    }

    /**
     * Finishing removes this screen, so back from home does not return to it.
     */
    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        this.loading = false;
        finish();
    }

    /**
     * Slides in from the right and finishes this screen.
     */
    private void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    private void openSignup() {
        startActivity(new Intent(this, SignupActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    // Stores the received lapas and the user's session, or clears the login state on failure.
    public void onLapasLoaded(JSONArray lapaJSArray) {
        SharedPreferences userData = getSharedPreferences("default", Context.MODE_PRIVATE);
        // userId must already have been set by onFacebookLoginResult. At -1 the login is reset
        // instead.
        if (userId != -1) {
            try {
                // The service is reset before AppState.lapas is filled. Each item is marked active
                // and stored under its key, so a repeated key replaces the earlier item.
                if (LapaService.instance != null) { LapaService.instance.resetAll(false); }
                for (int index = 0; index < lapaJSArray.length(); index++) {
                    if (lapaJSArray.getJSONObject(index) != null) {
                        LapaItem lapaItem = LapaItem.fromJson(lapaJSArray.getJSONObject(index));
                        lapaItem.active = true;
                        AppLogger.logger.warn("Lapa - MainActivity onGetMyLapas %s", lapaItem.key);
                        AppState.lapas.put(lapaItem.key, lapaItem);
                    }
                }
                /** Saving Static values **/
                AppState.userId = userId;
                AppState.userName = userName;
                AppState.userEmail = userEmail;
                AppPreferences.saveUserSessionRegistered(this, true);
                /** Saving values userPreferences **/
                SharedPreferences.Editor editor = userData.edit();
                editor.putInt("user_id", AppState.userId);
                editor.putString("user_name", userName);
                editor.putString("user_email", userEmail);
                // SplashScreenActivity reads this flag to report "FBLogin" when it resumes the
                // session.
                editor.putBoolean("is_facebook_account", true);
                editor.apply();
                AppState.save(context);
                AppLogger.logger.info("Lapa - MainActivity onGetMyLapas resetConnections");
                // Connections are reset only after the session is saved, and then home is opened.
                if (LapaService.instance != null) { LapaService.instance.resetConnections(); }
                openHome();
            } catch (JSONException e) {
                AppLogger.logger.warn("Lapa - json error %s", e.getLocalizedMessage());
                cleanStateLogin();
            }
        } else {
            cleanStateLogin();
        }
    }

    // Accessors for the callbacks of the Facebook login and its API calls.
    public static Context getContext(MainActivity activity) {
        return activity.context;
    }

    public static void showMessageOn(MainActivity activity, String message) {
        activity.showMessage(message);
    }

    public static void runLogOut(MainActivity activity) {
        activity.cleanStateLogin();
    }

    public static void requestProfileOn(MainActivity activity, AccessToken accessToken) {
        activity.requestFacebookProfile(accessToken);
    }
}
