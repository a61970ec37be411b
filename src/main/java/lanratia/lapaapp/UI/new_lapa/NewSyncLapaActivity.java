/*
 * Shows the waiting screen while a new LAPA tag is searched for, then hands off to
 * EditLapaActivity in add mode. onCreate reads the LAPA1 extra, which selects the layout branch
 * (scan image, or a looping local video with a progress bar), registers one receiver for five
 * broadcast actions, stops the service's current search and starts the location permission and
 * settings flow. The receiver and animation listeners are constructed with this activity, and the
 * static get, set and call methods at the end expose its fields and private steps to that outside
 * code. startActivatingAnimation records startTimeMillis, and goToEditActivityToAdd subtracts the
 * elapsed time from 5000 ms to delay navigation. onStop unregisters and finishes the activity, and
 * onDestroy repeats that cleanup only while receiverRegistered is still true.
 */
package lanratia.lapaapp.UI.new_lapa;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.Timer;

import lanratia.lapaapp.AnalyticsLogger;
import lanratia.lapaapp.AppLogger;
import lanratia.lapaapp.AppState;
import lanratia.lapaapp.BluetoothConnectionManager;
import lanratia.lapaapp.ContentFadeOutListener;
import lanratia.lapaapp.FadeOutListener;
import androidx.annotation.NonNull;
import lanratia.lapaapp.InvisibleOnAnimationEnd;
import lanratia.lapaapp.LapaStateReceiver;
import lanratia.lapaapp.LocationManagerWrapper;
import lanratia.lapaapp.NewSyncAnimatorListener;
import lanratia.lapaapp.R;
import lanratia.lapaapp.ActivityEndAnimatorListener;
import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.ShowViewOnAnimationEnd;
import lanratia.lapaapp.SpinnerFadeListener;
import lanratia.lapaapp.SpinnerLoadListener;
import lanratia.lapaapp.SyncAnimationTask;
import lanratia.lapaapp.UI.widgets.LapaActionBar;
import lanratia.lapaapp.YouTubeInitListener;

/**
 * This activity is used as a help when adding a new LAPA and waits for the LAPA to be found.
 * Afterwards it opens EditLapaActivity in add mode.
 */

public class NewSyncLapaActivity extends YouTubeBaseActivity {

    /*
    ** Static fields
     */
    public static final String TAG = "NewSyncLapaActivity";

    // Receiver for the add LAPA and location state broadcasts
    public final BroadcastReceiver stateReceiver = new LapaStateReceiver(this);

    /**
     * Request code passed to handlePermissionRequest and matched in onRequestPermissionsResult;
     * any other code there is ignored.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 1003;
    /**
     * Request code for the location-settings dialog; onActivityResult reacts to it only when it
     * returns -1, Android's RESULT_OK.
     */
    public static final int REQUEST_ENABLE_LOCATION = 2003;

    /**
     * Both codes are passed to finishActivity in onDestroy, which closes any activity this one
     * started for result with that code.
     */
    public static final int REQUEST_CODE_FIRST = 0x00;
    public static final int REQUEST_CODE_SECOND = 0x01;

    public LapaActionBar actionBar;

    // the layout container for the slide animation
    public RelativeLayout slideLayout;
    public Button nextButton;

    // youtube player
    public YouTubePlayerView youTubePlayerView;
    public YouTubePlayer youTubePlayer;


    // viewGroups setting up the instructions
    public ImageView scanImageView;
    public TextView scanInstructionsView;
    public TextView activatingMessageView;
    /**
     * Created in onCreate; onStop and onDestroy call isShowing on it, so both rely on onCreate
     * having reached this point.
     */
    public ProgressDialog loadingDialog = null;
    public ProgressBar progressBar;
    public Snackbar snackbar = null;
    public View contentView;
    public LottieAnimationView spinnerView;
    /**
     * Only stored here; outside code reads and replaces it through getAlertDialog and
     * setAlertDialog.
     */
    public AlertDialog alertDialog = null;

    public FirebaseAnalytics analytics;

    public static final String ADD_LAPA_1_URL = "http://tag-finder.example/instructions/addlapa1";
    public static final String ADD_LAPA_2_URL = "http://tag-finder.example/instructions/addlapa2";
    /**
     * Intent extra key; a missing extra or a missing extras bundle leaves isLapa1 false.
     */
    public static final String EXTRA_IS_LAPA_1 = "NewSyncLapaActivityvar_put_extra_is_lapa_1";

    /*
    ** Local fields
     */
    public Context context;

    /**
     * Stays null unless setupVideo runs, which happens only for non-LAPA1 models; onResume checks
     * for null before touching it.
     */
    public VideoView videoView = null;

    // api interface
    public Api api = Api.instance;

    // this holds reference of LocationManagerWrapper
    public LocationManagerWrapper locationManager = null;

    /**
     * Guards the unregister in onStop and onDestroy: whichever runs first while it is true clears
     * it, so the other skips its cleanup.
     */
    public boolean receiverRegistered = false;
    /**
     * Set once in onCreate; it chooses the views, the service stop call and, through timeSec, the
     * navigation delay.
     */
    public boolean isLapa1 = false;

    /**
     * Created during construction, so it binds to the looper of the thread building the activity,
     * the main thread for activities; handed out by getMainHandler.
     */
    public Handler mainHandler = new Handler(Looper.myLooper());
    /**
     * Created on the first onResume and emptied of pending callbacks on every later one.
     */
    public Handler handler = null;
    // variables needed for the sync animation
    public boolean isAnimating = false;
    /**
     * Wait used by showNextButtonDelayed before nextButton becomes visible.
     */
    public int delayMs = 5000;
    /**
     * Read by goToEditActivityToAdd only while isAnimating is true; false then drops the
     * navigation request.
     */
    public boolean canNavigate = false;

    /**
     * Epoch millis when startActivatingAnimation ran; 0 means it has not run since the last
     * onResume, and navigation then waits the full 5000 ms.
     */
    public long startTimeMillis = 0;

    /**
     * Only the location-settings result is handled, and only by logging when it is RESULT_OK;
     * other request codes and results pass without effect.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_LOCATION:
                if (resultCode == -1) {
                    AppLogger.logger.info("ADD_LAPA_LOCATION_ENABLE_REQUEST_CODE ON");
                }
                break;
        }
    }

    /**
     * Default back handling finishes the activity; the pending transition set right after replaces
     * the exit animation with a slide to the right, then finish is called as well.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_new_lapa);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must be assigned before setupViews, which reads the title string through it; also used
        // for the EditLapaActivity intent and the location wrapper.
        this.context = getApplicationContext();

        if (getIntent().getExtras() != null) {
            this.isLapa1 = getIntent().getExtras().getBoolean(EXTRA_IS_LAPA_1, false);
        }

        AppLogger.logger.info("new Lapa is LAPA1? %s", isLapa1);


        setupViews();

        // The isDestroyed check skips back handling on a destroyed activity, and an
        // IllegalStateException thrown by it is logged rather than crashing.
        actionBar.setLeftButtonListener(v -> {
            try {
                if (!isDestroyed()) {
                    onBackPressed();
                }
            } catch (IllegalStateException e) {
                AppLogger.logger.info(e.getLocalizedMessage());
            }
        });

        actionBar.applyTheme();

        // The same receiver is registered once per action, and the single unregisterReceiver in
        // onStop or onDestroy removes every filter registered for it.
        IntentFilter companyIntentNotification = new IntentFilter("ACTION_ADD_CANDIDATE_FOUND");
        IntentFilter companyIntentNotification2 = new IntentFilter("READY");
        IntentFilter companyIntentNotificationPreFoundToLightUpTheColor = new IntentFilter("ACTION_ADD_PRE_CANDIDATE_FOUND");
        IntentFilter companyIntentNotificationError = new IntentFilter("ACTION_ADD_CANDIDATE_FOUND_ERROR");
        IntentFilter locationStateNotification = new IntentFilter("ACTION_LOCATION_STATE_CHANGED");
        registerReceiver(stateReceiver, companyIntentNotification);
        registerReceiver(stateReceiver, companyIntentNotification2);
        registerReceiver(stateReceiver, companyIntentNotificationPreFoundToLightUpTheColor);
        registerReceiver(stateReceiver, companyIntentNotificationError);
        registerReceiver(stateReceiver, locationStateNotification);
        receiverRegistered = true;

        // Not cancelable, so back or an outside touch cannot close it; this class dismisses it
        // only in onStop and onDestroy.
        this.loadingDialog = new ProgressDialog(this, R.style.AlertDialogStyle);
        loadingDialog.setTitle(context.getResources().getString(R.string.string_g_loading));
        loadingDialog.setMessage(context.getResources().getString(R.string.string_g_wait_a_few_moments));
        loadingDialog.setCancelable(false);

        this.contentView = findViewById(android.R.id.content);

        this.locationManager = LocationManagerWrapper.getInstance(context, null);
        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        // With no LapaService.instance the activity finishes at once; receivers and dialog already
        // exist, and onDestroy releases them because receiverRegistered is true.
        if (LapaService.instance != null) {
            // LAPA1 stops the search with stopSearchAndClear, other models with
            // stopSearchAndClearAddMode, before the permission flow begins.
            if (this.isLapa1) {
                LapaService.instance.stopSearchAndClear();
            } else {
                LapaService.instance.stopSearchAndClearAddMode();
            }

            // The location-settings dialog is opened here only when handlePermissionRequest
            // returns true.
            if (locationManager.handlePermissionRequest(NewSyncLapaActivity.this, REQUEST_LOCATION_PERMISSION, getString(R.string.str_permission_locations_denied_info), getString(R.string.str_permission_allow))) {
                locationManager.showLocationSettingsDialog(NewSyncLapaActivity.this, REQUEST_ENABLE_LOCATION, getString(R.string.str_enable_locations_denied_info), getString(R.string.str_enable_locations_denied_button));
            }

        } else {
            finish();
        }

    }

    /**
     * Besides what onStop does, this path also finishes activities started with the two request
     * codes; unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, which is logged.
     */
    @Override
    public void onDestroy() {
        AppLogger.logger.debug("Lapa - onDestroy NewSyncLapaActivity");
        if (receiverRegistered) {
            receiverRegistered = false;
            finishActivity(REQUEST_CODE_SECOND);
            finishActivity(REQUEST_CODE_FIRST);
            try {
                unregisterReceiver(stateReceiver);

            } catch (IllegalArgumentException e) {
                AppLogger.logger.info("Error removing broadcast receiver because user add a photo");
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

        }
        super.onDestroy();
    }

    /**
     * Only logs; receivers stay registered until onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppLogger.logger.debug("Lapa - onPause NewSyncLapaActivity");
    }

    /**
     * Exactly one granted result opens the settings dialog; a denial or an empty result array goes
     * back through handlePermissionRequest.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationManager.showLocationSettingsDialog(NewSyncLapaActivity.this, REQUEST_ENABLE_LOCATION, getString(R.string.str_enable_locations_denied_info), getString(R.string.str_enable_locations_denied_button));
                } else {
                    locationManager.handlePermissionRequest(NewSyncLapaActivity.this, REQUEST_LOCATION_PERMISSION, getString(R.string.str_permission_locations_denied_info), getString(R.string.str_permission_allow));
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AppLogger.logger.debug("Lapa - onResume NewSyncLapaActivity");
        // Receivers are registered in onCreate, which sets this flag too. onStop then
        // unregisters and finishes the activity, and clearing the flag keeps onDestroy from
        // unregistering a second time.
        receiverRegistered = true;
        // Reset so a navigation without a fresh activating animation waits the full 5000 ms.
        startTimeMillis = 0;


        // Only callbacks posted to this field are cleared; the posts in goToEditActivityToAdd and
        // showNextButtonDelayed use their own handlers and are not affected.
        if (handler == null) {
            handler = new Handler();
        } else {
            handler.removeCallbacksAndMessages(null);
        }


        // forceEnableBluetooth(0) is always called when the service and its manager exist, and
        // clearForcedEnabling follows only if at least one connection is already ready.
        if (LapaService.instance != null && LapaService.instance.connectionManager != null) {
            LapaService.instance.connectionManager.forceEnableBluetooth(0);

            if (LapaService.instance.countReadyConnections() > 0) {
                LapaService.instance.connectionManager.clearForcedEnabling();
            }
        }


        // false shows the enable snackbar, true removes any existing one.
        boolean state = LocationManagerWrapper.getInstance(context, null).refreshLocationAvailable();

        if (!state) {
            // A snackbar already shown or queued is left alone, so repeated onResume calls do not
            // stack them.
            if (snackbar == null || !snackbar.isShownOrQueued()) {
                AppLogger.logger.info("Lapa - NewSyncLapaActivity LocationManagerWrapper state OFF");
                // The video is hidden and stopped while the snackbar is built and shown, then made
                // visible and started again.
                if (videoView != null) {
                    videoView.setVisibility(View.INVISIBLE);
                    videoView.stopPlayback();
                }

                try {

                    // LENGTH_INDEFINITE keeps it on screen until dismissed here or in
                    // callUpdateLocationState; its action opens the settings dialog with
                    // REQUEST_ENABLE_LOCATION.
                    this.snackbar = Snackbar.make(contentView, getString(R.string.str_enable_locations_denied_info), Snackbar.LENGTH_INDEFINITE);

                    View snackBarView = snackbar.getView();
                    TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                    // Opaque white in ARGB.
                    textView.setTextColor(0xFFFFFFFF);

                    snackbar.setAction(context.getString(R.string.string_g_enable), v -> locationManager.showLocationSettingsDialog(NewSyncLapaActivity.this, REQUEST_ENABLE_LOCATION, getString(R.string.str_enable_locations_denied_info), getString(R.string.str_enable_locations_denied_button)));
                    snackbar.show();
                    AppLogger.logger.info("Lapa - NewSyncLapaActivity SnackBar show");
                } catch (NullPointerException e) {
                    AppLogger.logger.info(e.getLocalizedMessage());
                }

                if (videoView != null) {
                    videoView.setVisibility(View.VISIBLE);
                    videoView.start();
                }
            }
        } else {
            AppLogger.logger.info("Lapa - LocationManagerWrapper state ON");
            // Dismissed only if visible, but the reference is dropped in both cases so the next
            // off state builds a fresh snackbar.
            if ((snackbar != null) && snackbar.isShown()) {
                snackbar.dismiss();
            }
            snackbar = null;
        }



    }

    /**
     * While receivers are registered, stopping the activity also finishes it, so it does not stay
     * in the back stack.
     */
    @Override
    public void onStop() {

        if (receiverRegistered) {
            receiverRegistered = false;
            try {
                unregisterReceiver(stateReceiver);
            } catch (IllegalArgumentException e) {
                AppLogger.logger.info("Lapa - removing broadcast receiver because user add a photo");
            }

            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            finish();
            AppLogger.logger.debug("Lapa - onStop NewSyncLapaActivity");

        } else {
            // Reached when cleanup already ran, so only the flag is logged.
            AppLogger.logger.debug("Lapa - onStop %s", false);
        }


        super.onStop();

    }

    /**
     * AnimationSet(false) lets each child keep its own interpolator, so the overshoot applies to
     * the scale only; the view grows from 0 to full size around its centre while fading in over
     * 550 ms on a hardware layer.
     */
    private void animateIn(View v) {
        v.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        AnimationSet animationSet = new AnimationSet(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        animationSet.addAnimation(alphaAnimation);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new OvershootInterpolator(1.5f));
        animationSet.addAnimation(scaleAnimation);

        animationSet.setDuration(550);
        animationSet.setAnimationListener(new ShowViewOnAnimationEnd(this, v));
        v.startAnimation(animationSet);
    }

    /**
     * AnimationSet(true) makes both children share the set's interpolator; the view shrinks to its
     * centre and fades out over 550 ms.
     */
    private void animateOut(View v) {
        v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        animationSet.addAnimation(alphaAnimation);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(scaleAnimation);

        animationSet.setDuration(550);
        animationSet.setAnimationListener(new InvisibleOnAnimationEnd(NewSyncLapaActivity.this, v));
        v.startAnimation(animationSet);
    }

    /**
     * Animates translationY from minus the layout height to 0 after a 500 ms delay; e.g. height
     * 600 starts at -600 and, being linear over 1000 ms, is at -300 after 500 ms of running. The
     * height is read now, so an unmeasured layout of height 0 does not move.
     */
    private void slidePanelIn() {
        ValueAnimator animator = ValueAnimator.ofFloat(-slideLayout.getHeight(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                final float val = (float) valueAnimator.getAnimatedValue();
                // Set on every frame, so the panel appears only with the first update after the
                // start delay.
                slideLayout.setVisibility(View.VISIBLE);
                slideLayout.setTranslationY(val);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.setStartDelay(500);
        animator.start();
    }

    /**
     * Fades the main content out over 800 ms; ContentFadeOutListener is given the activity.
     */
    private void fadeOutContent() {
        View view = findViewById(R.id.relativeLayoutContent);

        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(800);
        fadeOut.setAnimationListener(new ContentFadeOutListener(NewSyncLapaActivity.this));
        view.startAnimation(fadeOut);
    }

    /**
     * Posts the switch to EditLapaActivity after a computed delay; repeated calls can post more
     * than once, since nothing here records a pending navigation.
     */
    private void goToEditActivityToAdd() {
        AppLogger.logger.info("Lapa - goToEditActivityToAdd() ");
        // Navigation happens only when AppState.userId is at least 0 and Bluetooth is enabled;
        // otherwise this call does nothing and nothing is scheduled.
        if (AppState.userId > -1 && BluetoothConnectionManager.isBluetoothEnabled) {

            // For LAPA1 these stay 0, and with timeSec 0 the delay expression below yields 5000
            // whether or not startTimeMillis was set.
            long timeUtcNow = 0;
            long timeSec = 0;
            if (!this.isLapa1) {
                // time passed since the activating animation started
                Calendar c = Calendar.getInstance();
                timeUtcNow = c.getTimeInMillis();
                timeSec = (timeUtcNow - startTimeMillis);

                AppLogger.logger.info("timeUtc start verify: %s", startTimeMillis);
            }

            AppLogger.logger.info("timeUtc passed: %s to remain: %s", timeSec, Math.abs(5000 - timeSec));

            // When not animating, navigation is always posted; while animating it also needs
            // canNavigate, otherwise the call is dropped.
            if (!isAnimating) {
                // A fresh main-looper handler rather than the field, so onResume's
                // removeCallbacksAndMessages does not cancel this post.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    // The editor is opened in add mode and this activity finishes, so going back
                    // from the editor does not return here.
                    Intent i = new Intent(context, EditLapaActivity.class);
                    //set the edit mode to add mode (true)
                    i.putExtra(EditLapaActivity.EXTRA_ADD_NEW_LAPA, true);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }, startTimeMillis != 0 && !(timeSec > 5000) ? Math.abs(5000 - timeSec) : startTimeMillis == 0 ? 5000 : 0);

            } else {
                // while animating, navigate only once navigation is allowed
                if (this.canNavigate) {
                    // Same post and delay as the non-animating branch.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        Intent i = new Intent(context, EditLapaActivity.class);
                        //set the edit mode to add mode (true)
                        i.putExtra(EditLapaActivity.EXTRA_ADD_NEW_LAPA, true);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                    }, startTimeMillis != 0 && !(timeSec > 5000) ? Math.abs(5000 - timeSec) : startTimeMillis == 0 ? 5000 : 0);

                }
            }
        }
    }

    /**
     * The slide-in starts first with its own 500 ms delay while the player initialises with the
     * key from the google_key string; YouTubeInitListener receives the activity.
     */
    private void initYouTube() {
        slidePanelIn();

        youTubePlayerView.initialize(getString(R.string.google_key),
                new YouTubeInitListener(NewSyncLapaActivity.this));
    }

    private void setupVideo() {
        videoView = findViewById(R.id.myvideoview);
        // size the video by the screen width
        Display display = getWindowManager().getDefaultDisplay();
        // Only the width is used; e.g. 1080 px wide gives 1080 * 1.249 = 1348.92, cast to 1348 px
        // high.
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        // The cast throws ClassCastException if the video view's layout params are not FrameLayout
        // params.
        FrameLayout.LayoutParams videoFrame = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        videoFrame.height = (int) (screenWidth * 1.249f);
        videoView.setLayoutParams(videoFrame);

        // An android.resource URI built from the package name and the id of the raw resource
        // addlapaanim.
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.addlapaanim);

        videoView.setVideoPath(String.valueOf(video));
        videoView.requestFocus();

        // Once prepared, the video loops and the backing view is hidden 500 ms later.
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> findViewById(R.id.viewBackgroundToStopperViewFlashing).setVisibility(View.GONE), 500);

        });

        // Returning true marks the error as handled, so MediaPlayer does not go on to call an
        // OnCompletionListener; the static image replaces the video.
        videoView.setOnErrorListener((mp, what, extra) -> {
            AppLogger.logger.info("ERROR playing the video %s", what);
            videoView.setVisibility(View.GONE);
            ImageView imageView = findViewById(R.id.imageOfAddLapaWhenVideoError);
            imageView.setVisibility(View.VISIBLE);
            return true;
        });

        videoView.start();
    }

    /**
     * scanImageView is set only for LAPA1, activatingMessageView and the visible progress bar only
     * for other models; the field for the other mode stays null.
     */
    private void setupViews() {
        actionBar = findViewById(R.id.top_action_bar);

        if (isLapa1) {
            scanImageView = findViewById(R.id.new_lapa1_scan_image_view);
        } else {
            activatingMessageView = findViewById(R.id.textViewLapaActivatingMessage);
            (findViewById(R.id.progress_bar_add_lapa)).setVisibility(View.VISIBLE);
        }

        RelativeLayout buttonsRowLayout1 = findViewById(R.id.relative_layout_lapa_1);
        RelativeLayout buttonsRowLayout2 = findViewById(R.id.relative_layout_lapa_2);

        Button buttonWatchVideo1 = findViewById(R.id.buttonWatchVideo1);
        Button buttonWatchVideo2 = findViewById(R.id.buttonWatchVideo2);

        // Both buttons open a page in whatever app handles ACTION_VIEW; without one,
        // ActivityNotFoundException is logged and nothing opens.
        buttonWatchVideo1.setOnClickListener(v -> {
            try {
                Intent wathcVideo1Intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ADD_LAPA_1_URL));
                startActivity(wathcVideo1Intent);
            } catch (ActivityNotFoundException e) {
                AppLogger.logger.info(e.getLocalizedMessage());
            }
        });

        buttonWatchVideo2.setOnClickListener(v -> {
            try {
                Intent wathcVideo1Intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ADD_LAPA_2_URL));
                startActivity(wathcVideo1Intent);
            } catch (ActivityNotFoundException e) {
                AppLogger.logger.info(e.getLocalizedMessage());
            }
        });

        if (isLapa1) {
            // Only the button row for the current model stays; for LAPA1 setupVideo is skipped,
            // leaving videoView null.
            buttonsRowLayout2.setVisibility(View.GONE);
        } else {
            buttonsRowLayout1.setVisibility(View.GONE);
            setupVideo();
        }

        scanInstructionsView = findViewById(R.id.new_lapa_scan_instructions);
        // the panel that slides in with the instructions video while a model 2 lapa is activated
        slideLayout = findViewById(R.id.relativeLayoutSlideVideo);
        youTubePlayerView = findViewById(R.id.youtube_player_view);

        actionBar.setType(1);
        actionBar.setTitle(context.getResources().getString(R.string.new_sync_lapa_title));
    }

    /**
     * Dereferences activatingMessageView, which setupViews sets only for non-LAPA1 models.
     */
    private void startActivatingAnimation() {
        RelativeLayout spinnerContainer = findViewById(R.id.relativeLayoutContainerSpinnerAnimate);
        // Draws the spinner container above its siblings.
        spinnerContainer.bringToFront();

        initSpinner();
        // remember when the activating animation started
        Calendar c = Calendar.getInstance();
        // Read by goToEditActivityToAdd to shorten its 5000 ms wait by the time already spent
        // animating.
        startTimeMillis = c.getTimeInMillis();

        // Fades to half opacity over 500 ms and, with fillAfter, stays at 0.5 until
        // hideActivatingMessage clears the animation.
        AlphaAnimation animation = new AlphaAnimation(0f, 0.5f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new SpinnerFadeListener(NewSyncLapaActivity.this));
        activatingMessageView.startAnimation(animation);

        // java.util.Timer runs SyncAnimationTask once after 1000 ms on the timer's own background
        // thread, not on the main thread.
        Timer timer = new Timer();
        timer.schedule(new SyncAnimationTask(NewSyncLapaActivity.this), 1000);
    }

    private void initSpinner() {
        // The null check makes lookup, playback and listener registration happen once, even though
        // startActivatingAnimation and hideActivatingMessage both call this.
        if (spinnerView == null) {
            spinnerView = findViewById(R.id.imageViewSpinner);
            spinnerView.playAnimation();
            spinnerView.addAnimatorListener(new SpinnerLoadListener(NewSyncLapaActivity.this));
        }
    }

    private void showNextButtonDelayed() {
        // new Handler() binds to the calling thread's looper; with delayMs 5000 the button shows
        // after 5 s.
        new Handler().postDelayed(() -> nextButton.setVisibility(View.VISIBLE), delayMs);
    }

    /**
     * On API 21 and later the spinner container is clipped away by a shrinking circle; below that,
     * it and the coloured background fade out instead.
     */
    public void revealContent() {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                RelativeLayout spinnerContainer = findViewById(R.id.relativeLayoutContainerSpinnerAnimate);
                View view = findViewById(R.id.relativeLayoutContent);

                // get the center for the clipping circle
                int cx = (view.getMeasuredWidth()) / 2;
                // E.g. a 1080 x 1920 content view gives centre (540, 960) and radius max(1080,
                // 1920) / 2 = 960.
                int cy = (view.getMeasuredHeight()) / 2;

                // get the start radius for the clipping circle
                int finalRadius = Math.max(view.getWidth(), view.getHeight()) / 2;

                // create the animator for this view (the end radius is zero)
                Animator anim;
                // The radius runs from finalRadius down to 0, so the circle shrinks and hides the
                // spinner container around that centre.
                anim = ViewAnimationUtils.createCircularReveal(spinnerContainer, cx, cy, finalRadius, 0);

                anim.addListener(new ActivityEndAnimatorListener(NewSyncLapaActivity.this, view));

                // make the view visible and start the animation
                view.setVisibility(View.VISIBLE);
                // The content is made visible before the reveal starts, so it shows through as the
                // spinner layer shrinks.
                anim.start();
            } else {
                //Animation for lower than 21 api version

                RelativeLayout backgroundAnim = findViewById(R.id.relativeLayoutLapaColorBackgroundAnimate);
                // The spinner container fades in 400 ms and the background in 800 ms;
                // FadeOutListener receives the content view.
                RelativeLayout spinnerContainer = findViewById(R.id.spinnerContainer);

                View view = findViewById(R.id.relativeLayoutContent);

                AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(800);

                AlphaAnimation fadeOutSpinnerContainer = new AlphaAnimation(1, 0);
                fadeOutSpinnerContainer.setDuration(400);
                spinnerContainer.startAnimation(fadeOutSpinnerContainer);

                fadeOut.setAnimationListener(new FadeOutListener(NewSyncLapaActivity.this, view));
                backgroundAnim.startAnimation(fadeOut);

            }

        } catch (IllegalStateException e) {
            AppLogger.logger.info(e.getLocalizedMessage());
        }
    }

    /**
     * Does nothing for LAPA1; otherwise hides the message and makes sure the spinner exists.
     */
    public void hideActivatingMessage() {
        if (this.isLapa1) {
            return;
        }
        if (activatingMessageView != null) {
            // Both calls drop the fillAfter fade from startActivatingAnimation before the view is
            // hidden.
            activatingMessageView.clearAnimation();
            activatingMessageView.setAnimation(null);
            activatingMessageView.setVisibility(View.INVISIBLE);
        }
        if (spinnerView == null) {
            initSpinner();
        }


    }

    public void revealContentCircular() {
        final View view = findViewById(R.id.relativeLayoutContent);

            /* get the center for the clipping circle */
        int cx = (view.getMeasuredWidth()) / 2;
        // E.g. 1080 x 1920 gives centre (540, 960) and, without halving, radius 1920; the circle
        // then shrinks to 0 over 800 ms, hiding the content view itself.
        int cy = (view.getMeasuredHeight()) / 2;

            /* get the start radius for the clipping circle */
        int finalRadius = Math.max(view.getWidth(), view.getHeight());

            /* create the animator for this view (the end radius is zero) */
        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, finalRadius, 0);

        anim.setDuration(800);

        anim.addListener(new NewSyncAnimatorListener(NewSyncLapaActivity.this));

        anim.start();
    }

    private void updateInstructions(final int flag) {
        // Flag 0 sets the placing text and the pull-tab image through scanImageView; any other
        // flag changes only the text.
        if (flag == 0) {
            scanInstructionsView.setText(context.getResources().getString(R.string.new_lapa_place_lapa));
            scanImageView.setImageDrawable(getResources().getDrawable(R.drawable.add_lapa1_pulltab));
        } else {
            scanInstructionsView.setText(context.getResources().getString(R.string.new_lapa_activating_lapa));
        }
    }

    /**
     * Skipped while analytics is null; the current AppState.userId is sent with each event.
     */
    private void logAnalytics(int eventCode, String value1, String value2) {
        if (analytics != null) {
            AnalyticsLogger.logEvent(analytics, eventCode, value1, value2, AppState.userId);
        }
    }

    // ---- What the receiver, the owner check, the registration and the animation listeners use ----

    public static Api getApi(NewSyncLapaActivity activity) {
        // These accessors read fields directly with no null checks, so values are null until the
        // steps that set them have run.
        return activity.api;
    }

    public static Handler getMainHandler(NewSyncLapaActivity activity) {
        return activity.mainHandler;
    }

    public static Context getContext(NewSyncLapaActivity activity) {
        return activity.context;
    }

    public static View getContentView(NewSyncLapaActivity activity) {
        return activity.contentView;
    }

    public static ProgressDialog getLoadingDialog(NewSyncLapaActivity activity) {
        return activity.loadingDialog;
    }

    public static AlertDialog getAlertDialog(NewSyncLapaActivity activity) {
        return activity.alertDialog;
    }

    /**
     * Only replaces the reference; a dialog held before is not dismissed here.
     */
    public static void setAlertDialog(NewSyncLapaActivity activity, AlertDialog dialog) {
        activity.alertDialog = dialog;
    }

    public static boolean isLapa1(NewSyncLapaActivity activity) {
        return activity.isLapa1;
    }

    public static boolean isAnimating(NewSyncLapaActivity activity) {
        return activity.isAnimating;
    }

    public static void callInitYouTube(NewSyncLapaActivity activity) {
        // The call wrappers run private steps on the caller's thread, and Android view work inside
        // them needs the main thread.
        activity.initYouTube();
    }

    public static void callInitSpinner(NewSyncLapaActivity activity) {
        activity.initSpinner();
    }

    public static void callStartTimedAnimation(NewSyncLapaActivity activity) {
        activity.startActivatingAnimation();
    }

    public static void callLogAnalytics(NewSyncLapaActivity activity, int eventCode, String value1, String value2) {
        activity.logAnalytics(eventCode, value1, value2);
    }

    public static void callGoToEditActivityToAdd(NewSyncLapaActivity activity) {
        activity.goToEditActivityToAdd();
    }

    /**
     * Flag 0 puts the screen back to waiting for a tag: the service may pick a candidate again
     * (the same tag too, after an error).
     */
    public static void callUpdateInstructions(NewSyncLapaActivity activity, int flag) {
        // Both names are emptied only for flag 0 and only while the service exists.
        if (flag == 0 && LapaService.instance != null) {
            LapaService.instance.candidateName = "";
            LapaService.instance.connectingName = "";
        }
        activity.updateInstructions(flag);
    }

    /** Location switched on or off while waiting: the "enable" snackbar follows it, as in onResume. */
    public static void callUpdateLocationState(final NewSyncLapaActivity activity, boolean on) {
        // Unlike onResume, the on path dismisses without checking isShown, and the off path
        // neither recolours the text nor pauses the video.
        if (on) {
            if (activity.snackbar != null) {
                activity.snackbar.dismiss();
            }
            activity.snackbar = null;
        } else if (activity.snackbar == null || !activity.snackbar.isShownOrQueued()) {
            activity.snackbar = Snackbar.make(activity.contentView, activity.getString(R.string.str_enable_locations_denied_info), Snackbar.LENGTH_INDEFINITE);
            activity.snackbar.setAction(activity.getString(R.string.string_g_enable), v -> activity.locationManager.showLocationSettingsDialog(activity,
                    REQUEST_ENABLE_LOCATION, activity.getString(R.string.str_enable_locations_denied_info), activity.getString(R.string.str_enable_locations_denied_button)));
            activity.snackbar.show();
        }
    }
}
