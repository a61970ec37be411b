/*
 * Runs a proximity radar screen for LapaService's active lapa: five level images, a beep button, a
 * spinner, a contact-owner link and a company banner. onCreate reads the launch extra and asks for
 * location permission; onCreateView binds views, sets up dialogs and banner, and posts the first
 * update step; onResume registers one receiver for every scan action, resets the levels and starts
 * the active search. Steps run as a ProximityStateUpdater on a main-looper handler and, like
 * ScanReceiver and the animation listeners, reach private state through static bridge methods.
 * onPause, onStop and onDestroyView cancel steps, stop animations and unregister the receiver.
 */
package lanratia.lapaapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.Timer;

import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.UI.lapa_detail.LapaDetailActivity;

public class ScanFragment extends BaseFragment implements View.OnClickListener {

    public static final String FRAGMENT_TAG = "FragmentScan";
    public static final int SCAN_DURATION_MS = 200;
    /**
     * Request code passed to LocationManagerWrapper.handlePermissionRequest in onCreate, together
     * with the denial text and the allow-button label.
     */
    public static final int REQUEST_CODE_LOCATION = 1004;
    public static final int REQUEST_CODE_CALL = 2004;
    /**
     * Request codes for the dial and email activities, which are started through the host
     * activity, so their results arrive at the activity and not at this fragment.
     */
    public static int REQUEST_CODE_DIAL = 1241;
    public static int REQUEST_CODE_EMAIL = 1242;
    public static boolean firstLaunch = true;
    /**
     * Each onResume resets beepState to this value.
     */
    public static boolean defaultBeepState = false;
    public static String appName = "lapa";
    /**
     * Set true when LapaService reports the active connection ready during onResume or a
     * visible-hint change; onResume and initDialogs reset it to false.
     */
    public boolean searching = false;
    /**
     * Marks that the active search was started for the current shown period, so setUserVisibleHint
     * starts it at most once until the fragment is hidden and the flag clears.
     */
    public boolean userVisibleSearchStarted = false;
    /**
     * Set by a beep tap or setBeepActive. While it is true, updateLevelImagesFor gives the level 1
     * image its active drawable, and a further beep tap stops the active connection.
     */
    public boolean beepActive = false;
    /**
     * Computed in initDialogs, which onCreateView calls before reading it. It is true only for a
     * non-company lapa whose contact-owner option is on.
     */
    public boolean showContactOwner = false;
    /**
     * Guards registration so that repeated resumes do not add the receiver twice; onPause, onStop
     * and onDestroyView clear it after unregistering.
     */
    public boolean receiversRegistered = false;
    public boolean userVisible = false;
    /**
     * Cleared by onActivityCreated when the fragment is already visible at that point.
     */
    public boolean firstVisibleSetup = true;
    /**
     * Application context taken from the host activity in onCreate. onCreateView, onResume and
     * initDialogs dereference it, so onCreate must have found an activity.
     */
    public Context appContext;
    public RelativeLayout beepContainer;

    //images and text
    public ImageView beepImage;
    public ImageView scanLevel0Image;
    public ImageView scanLevel1Image;
    public ImageView scanLevel2Image;
    public ImageView scanLevel3Image;
    public ImageView scanLevel4Image;
    public LottieAnimationView searchSpinner;
    public TextView stateMessage;
    public TextView contactOwnerText;
    public RelativeLayout scanBackground;
    /**
     * Main-looper handler created in onCreateView. Every updateTask post goes through it, and it
     * is null before that, which requestUpdate and continueUpdate check.
     */
    public Handler updateHandler;
    /**
     * Created when the fragment is constructed, so it posts to the looper of the constructing
     * thread; only serviceCheckTask is handled through it.
     */
    public Handler serviceCheckHandler = new Handler();
    /**
     * The indefinite location-off notice, or null when none is held. showLocationState creates it,
     * and onResume and setUserVisibleHint dismiss it.
     */
    public Snackbar snackbar = null;
    public AnimationDrawable primaryAnimation;
    public AnimationDrawable secondaryAnimation;
    public RelativeLayout auxiliaryLayout;
    public RelativeLayout scanLevelLayout;
    public RelativeLayout companyBanner;
    public ImageView logoImage;
    public Button imageInfoButton;
    public int updateCount = 0;
    /**
     * Radar levels. currentLevel 0 is the searching state, the only one in which showSpinner acts,
     * and beep taps need currentLevel 2 or more. onResume sets current, previous and target to 0,
     * and a ready connection raises targetLevel to 2. Before the first resume, previousLevel
     * starts at -1 and lastReportedLevel at -2.
     */
    public int currentLevel = 0;
    public int targetLevel = 0;
    public int previousLevel = -1;
    public int lastReportedLevel = -2;
    public boolean beepState = defaultBeepState;
    /**
     * Set by stopSearchAnimations and cleared in onResume; while it is set, continueUpdate
     * schedules no further step.
     */
    public boolean animationsStopped = false;
    /**
     * Read by requestUpdate and setUserVisibleHint so they post no step while one is pending;
     * onResume clears it.
     */
    public boolean updateScheduled = false;
    public boolean auxiliaryFlag = false;
    public boolean levelImagesReset = true;
    /**
     * Mailto address for sendEmail. It starts empty, and a contact-owner tap replaces it with the
     * active lapa's owner email when that email is non-null.
     */
    public String ownerEmail = "";
    public ImageView auxiliaryImage;
    public View rootView;
    public ProgressDialog progressDialog;
    public static RelativeLayout rootLayout;
    /**
     * Set by initDialogs only when an active lapa exists; onResume asks it whether location is
     * available before dismissing the notice.
     */
    public LocationManagerWrapper permissionHelper = null;
    public Activity hostActivity = null;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Screen chosen by the launch intent in onCreate; lastIntentValue keeps the same value.
     */
    public static String intentExtraValue = "";
    public static String lastIntentValue = "";

    public ScanFragment() {
    }

    public static BaseFragment newInstance() {
        return new ScanFragment();
    }

    public static RelativeLayout getRootLayout() {
        return rootLayout;
    }

    /** The direction of the radar's current step: true towards the tag, false away. */
    public boolean resumed = true;
    /** Whether the tag takes a connection (CONNECTABLE_CHANGE): "signal found" or "busy". */
    public boolean firstResume = true;

    /* The members the radar's updater, receiver and animation listeners use. */

    public static void fadeInView(ScanFragment fragment, View view) {
        // These static bridges let the updater, the receiver and the animation listeners call this
        // fragment's private animation and state methods, with the fragment passed in as an
        // argument.
        fragment.animateFadeIn(view);
    }

    public static void fadeOutView(ScanFragment fragment, View view) {
        fragment.animateFadeOut(view);
    }

    public static void showView(ScanFragment fragment, View view) {
        fragment.animateShow(view);
    }

    /**
     * Stops only the two frame animations. Unlike stopSearchAnimations, it leaves the level image
     * animations running and animationsStopped unchanged.
     */
    public static void stopAnimations(ScanFragment fragment) {
        fragment.stopSpinnerAnimation();
    }

    /**
     * Has an effect only while currentLevel is 0 and the fragment is visible.
     */
    public static void showSpinnerFor(ScanFragment fragment) {
        fragment.showSpinner();
    }

    /**
     * Sets only the flag; the level 1 drawable changes on the next updateLevelImagesFor call.
     */
    public static void setBeepActive(ScanFragment fragment, boolean active) {
        fragment.beepActive = active;
    }

    public static void updateLevelImages(ScanFragment fragment, boolean signalStable) {
        fragment.updateLevelImagesFor(signalStable);
    }

    /** Runs the radar's next step now, unless a step is already under way. */
    public static void requestUpdate(ScanFragment fragment) {
        // updateHandler is null until onCreateView, so requests made before then are dropped;
        // postSearchUpdate also returns when LapaService has no active lapa.
        if (!fragment.updateScheduled && fragment.updateHandler != null) {
            fragment.postSearchUpdate();
        }
    }

    /** The next step after an animation, unless the radar stopped (paused or gone). */
    public static void continueUpdate(ScanFragment fragment, long delayMs) {
        // onDestroyView nulls stateMessage, so an animation that ends after the view is gone
        // cannot reschedule. Removing the pending task first keeps a single queued copy: with a
        // step due in 100 ms and delayMs 500, the step runs once, 500 ms from now, instead of
        // twice.
        if (!fragment.animationsStopped && fragment.updateHandler != null && fragment.stateMessage != null) {
            fragment.updateHandler.removeCallbacks(fragment.updateTask);
            fragment.updateHandler.postDelayed(fragment.updateTask, delayMs);
        }
    }

    /**
     * These getters return the views bound in onCreateView and are null before it runs.
     * onDestroyView nulls the level images, beep image, spinner and state message, but the logo,
     * info button, scan level layout and banner found by setupBanner keep their references.
     */
    public static ImageView getLevel0Image(ScanFragment fragment) {
        return fragment.scanLevel0Image;
    }

    public static ImageView getLevel1Image(ScanFragment fragment) {
        return fragment.scanLevel1Image;
    }

    public static ImageView getLevel2Image(ScanFragment fragment) {
        return fragment.scanLevel2Image;
    }

    public static ImageView getLevel3Image(ScanFragment fragment) {
        return fragment.scanLevel3Image;
    }

    public static ImageView getLevel4Image(ScanFragment fragment) {
        return fragment.scanLevel4Image;
    }

    public static ImageView getBeepImage(ScanFragment fragment) {
        return fragment.beepImage;
    }

    public static TextView getStateMessage(ScanFragment fragment) {
        return fragment.stateMessage;
    }

    /**
     * Null when onCreate ran without a host activity; the same holds for getAnalytics.
     */
    public static Context getAppContext(ScanFragment fragment) {
        return fragment.appContext;
    }

    public static LottieAnimationView getSpinner(ScanFragment fragment) {
        return fragment.searchSpinner;
    }

    public static FirebaseAnalytics getAnalytics(ScanFragment fragment) {
        return fragment.firebaseAnalytics;
    }

    public static ImageView getLogoView(ScanFragment fragment) {
        return fragment.logoImage;
    }

    public static Button getInfoButton(ScanFragment fragment) {
        return fragment.imageInfoButton;
    }

    public static RelativeLayout getScanLevelLayout(ScanFragment fragment) {
        return fragment.scanLevelLayout;
    }

    public static RelativeLayout getBannerLayout(ScanFragment fragment) {
        return fragment.companyBanner;
    }

    /** Location services went off (indefinite notice) or on again (notice dismissed). */
    public static void showLocationState(ScanFragment fragment, boolean available) {
        // A new notice is built only when a root view exists and no notice is already shown or
        // queued, so repeated location-off events show one notice. When location returns, any held
        // notice is dismissed and dropped.
        if (!available && fragment.rootView != null && (fragment.snackbar == null || !fragment.snackbar.isShownOrQueued())) {
            fragment.snackbar = Snackbar.make(fragment.rootView, fragment.getString(R.string.str_enable_locations_denied_info), Snackbar.LENGTH_INDEFINITE);
            fragment.snackbar.show();
        } else if (available && fragment.snackbar != null) {
            fragment.snackbar.dismiss();
            fragment.snackbar = null;
        }
    }

/* ---------- LIFECYCLE ---------- */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only clears the first-setup flag, and only when the fragment is already visible here.
        if (this.isVisible()) {
            if (this.firstVisibleSetup) {
                this.firstVisibleSetup = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        new StringBuilder().append("onClick: ").append(v.getId()).toString();
        // Only the beep image has this fragment as its click listener, set in onCreateView, so
        // every other id falls through.
        switch (v.getId()) {
            case R.id.lapa_detail_beep_image:
                this.onBeepClicked(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a host activity, hostActivity, appContext and the analytics instance stay null.
        if (this.getActivity() != null) {
            hostActivity = this.getActivity();
            this.appContext = hostActivity.getApplicationContext();
            firebaseAnalytics = FirebaseAnalytics.getInstance(this.getContext());
        }

        // Handle intent extra value
        intentExtraValue = ScreenConstants.DEFAULT_SCREEN_RADAR;
        // The value defaults to the radar screen. If the launch intent carries any extras, the
        // detail-screen extra replaces it, and getStringExtra yields null when that key is absent.
        if (hostActivity.getIntent().getExtras() != null) {
            intentExtraValue = hostActivity.getIntent().getStringExtra(ScreenConstants.DEFAULT_DETAIL_SCREEN);
        }
        lastIntentValue = intentExtraValue;

        // The location permission request runs only on API level 21 (Lollipop) and above, with a
        // denial explanation and an allow-button label.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LocationManagerWrapper.getInstance(this.getContext(), null).handlePermissionRequest(
                    this.getActivity(),
                    REQUEST_CODE_LOCATION,
                    getString(R.string.str_permission_locations_denied_info),
                    getString(R.string.str_permission_allow));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_scan, container, false);
        this.scanBackground = this.rootView.findViewById(R.id.scanBackground);
        this.beepContainer = this.rootView.findViewById(R.id.lapa_detail_beep_image_main);
        this.beepImage = this.rootView.findViewById(R.id.lapa_detail_beep_image);
        this.beepImage.setOnClickListener(this);
        this.scanLevel0Image = this.rootView.findViewById(R.id.lapa_detail_scan_level_0_image);
        this.scanLevel1Image = this.rootView.findViewById(R.id.lapa_detail_scan_level_1_image);
        this.scanLevel2Image = this.rootView.findViewById(R.id.lapa_detail_scan_level_2_image);
        this.scanLevel3Image = this.rootView.findViewById(R.id.lapa_detail_scan_level_3_image);
        this.scanLevel4Image = this.rootView.findViewById(R.id.lapa_detail_scan_level_4_image);
        this.stateMessage = this.rootView.findViewById(R.id.lapa_detail_state_message);
        this.stateMessage.setText(this.appContext.getResources().getString(R.string.lapa_detail_keep_moving));
        this.searchSpinner = this.rootView.findViewById(R.id.lapa_detail_search_spinner);
        this.contactOwnerText = this.rootView.findViewById(R.id.textviewContactOwner);
        // The handler must exist before postSearchUpdate below posts the first step to it. It is
        // bound to the main looper so the step can touch views.
        this.updateHandler = new Handler(Looper.getMainLooper());
        // initDialogs must run before the showContactOwner check, because it computes that flag
        // from the active lapa. showSpinner returns at once unless the fragment reports itself
        // visible.
        this.initDialogs();
        this.showSpinner();
        this.postSearchUpdate();
        // setupBanner looks up its views in rootView, so it needs the inflated layout.
        this.setupBanner(this.appContext);
        if (this.showContactOwner) {
            this.setupContactOwner();
        }
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Animations are stopped while the views still exist; the view fields are nulled only
        // afterwards.
        this.stopSearchAnimations();
        // unregisterReceiver removes every filter registered for scanReceiver, so one call undoes
        // all fourteen registrations.
        if (this.receiversRegistered) {
            if (this.getActivity() != null) {
                this.getActivity().unregisterReceiver(this.scanReceiver);
            }
        }
        if (this.updateHandler != null) {
            // Passing null removes every pending callback and message on updateHandler, including
            // any queued updateTask run.
            this.updateHandler.removeCallbacksAndMessages(null);
            this.updateHandler.removeCallbacks(this.updateTask);
        }
        this.receiversRegistered = false;
        this.serviceCheckHandler.removeCallbacks(this.serviceCheckTask);
        // Once the views are nulled, the bridge getters return null and continueUpdate, which
        // checks stateMessage, stops scheduling steps.
        this.beepContainer = null;
        this.beepImage = null;
        this.scanLevel0Image = null;
        this.auxiliaryImage = null;
        this.scanLevel1Image = null;
        this.scanLevel2Image = null;
        this.scanLevel3Image = null;
        this.scanLevel4Image = null;
        this.searchSpinner = null;
        this.stateMessage = null;
        this.contactOwnerText = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing cancels pending steps and animations, unregisters the receiver and resets
        // updateCount. onStop repeats the same steps, so either call leaves the same state.
        if (this.updateHandler != null) {
            this.updateHandler.removeCallbacksAndMessages(null);
            this.updateHandler.removeCallbacks(this.updateTask);
            this.stopSearchAnimations();
        }
        if (this.receiversRegistered) {
            if (this.getActivity() != null) {
                this.getActivity().unregisterReceiver(this.scanReceiver);
            }
        }
        this.receiversRegistered = false;
        this.updateCount = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded by receiversRegistered, so resuming twice without a pause adds no duplicate
        // registration.
        this.registerScanReceivers();
        // A location notice that is still up is dismissed once permissionHelper reports that
        // location is available again.
        if (this.snackbar != null && this.snackbar.isShownOrQueued() && this.permissionHelper.refreshLocationAvailable()) {
            this.snackbar.dismiss();
            this.snackbar = null;
        }
        // Every resume starts the radar from scratch: level 0 with target and previous at 0, no
        // pending step, animations allowed again, and all five level images and the beep image
        // hidden.
        this.animationsStopped = false;
        this.beepState = defaultBeepState;
        this.updateScheduled = false;
        this.searching = false;
        this.currentLevel = 0;
        this.previousLevel = 0;
        this.targetLevel = 0;
        this.levelImagesReset = true;
        this.scanLevel0Image.setVisibility(View.INVISIBLE);
        this.scanLevel1Image.setVisibility(View.INVISIBLE);
        this.scanLevel2Image.setVisibility(View.INVISIBLE);
        this.scanLevel3Image.setVisibility(View.INVISIBLE);
        this.scanLevel4Image.setVisibility(View.INVISIBLE);
        this.beepImage.setVisibility(View.INVISIBLE);
        // Writes is_edited_lapa as false to the private preferences file named default on every
        // resume.
        SharedPreferences settings = this.appContext.getSharedPreferences("default", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("is_edited_lapa", false);
        editor.apply();
        // There are three outcomes, and each ends by posting a step. A ready active connection
        // sets searching and target level 2 without the spinner. An active lapa without a ready
        // connection, or no active lapa at all, shows the spinner instead.
        LapaService lapaService = LapaService.instance;
        if (lapaService != null && lapaService.activeLapa != null) {
            this.userVisibleSearchStarted = true;
            // The search starts before the readiness check, which looks up the connection by the
            // active lapa's key.
            lapaService.startActiveSearch();
            if (lapaService.isActiveConnectionReady(lapaService.activeLapa.key)) {
                AppLogger.logger.log("Lapa - Active startActiveSearch ");
                this.searching = true;
                // Level 2 is also the lowest level at which beep taps act.
                this.targetLevel = 2;
                this.postSearchUpdate();
                return;
            }
            this.showSpinner();
            this.postSearchUpdate();
            return;
        }
        this.showSpinner();
        this.postSearchUpdate();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Same teardown as onPause.
        if (this.updateHandler != null) {
            this.updateHandler.removeCallbacksAndMessages(null);
            this.updateHandler.removeCallbacks(this.updateTask);
            this.stopSearchAnimations();
        }
        if (this.receiversRegistered) {
            if (this.getActivity() != null) {
                this.getActivity().unregisterReceiver(this.scanReceiver);
            }
        }
        this.receiversRegistered = false;
        this.updateCount = 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        LapaService lapaService;
        // Any pending serviceCheckTask is removed on every hint change, whether the fragment is
        // shown or hidden.
        this.serviceCheckHandler.removeCallbacks(this.serviceCheckTask);
        // When the fragment is shown and visible, the search starts once per shown period. Unlike
        // onResume, currentLevel is kept and targetLevel is raised to 2 only from below, so
        // currentLevel 3 leaves it alone. No step is posted while one is pending.
        if (isVisibleToUser && this.isVisible()) {
            if (!this.userVisibleSearchStarted) {
                lapaService = LapaService.instance;
                if (lapaService != null && lapaService.activeLapa != null) {
                    this.userVisibleSearchStarted = true;
                    lapaService.startActiveSearch();
                    if (lapaService.isActiveConnectionReady(lapaService.activeLapa.key)) {
                        this.searching = true;
                        if (this.currentLevel < 2) {
                            this.targetLevel = 2;
                        }
                        if (!this.updateScheduled) {
                            this.postSearchUpdate();
                        }
                        return;
                    }
                    this.showSpinner();
                    if (!this.updateScheduled) {
                        this.postSearchUpdate();
                    }
                    return;
                }
                this.showSpinner();
                if (!this.updateScheduled) {
                    this.postSearchUpdate();
                    return;
                }
                return;
            }
            return;
        }
        // On hide, clearing the flag lets the next show start the search again, and the location
        // notice is dismissed and dropped.
        this.userVisibleSearchStarted = false;
        if (this.snackbar != null && this.snackbar.isShownOrQueued()) {
            this.snackbar.dismiss();
        }
        this.snackbar = null;
    }

    private void animateFadeOut(View rowToAnimate) {
        rowToAnimate.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Fades alpha from 1 to 0 while shrinking to nothing about the view's centre over 550 ms
        // (type 1 is RELATIVE_TO_SELF, pivot 0.5). The set shares one interpolator, and
        // FadeOutAnimationListener receives the fragment and the view for the end.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, 1, 0.5f, 1, 0.5f);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(550L); // 550 ms
        animationSet.setAnimationListener(new FadeOutAnimationListener(this, rowToAnimate));

        rowToAnimate.startAnimation(animationSet);
    }

    private void stopSearchAnimations() {
        // The flag is set before the clearing, so continueUpdate refuses new steps even when a
        // view is already null and the catch below is taken.
        this.animationsStopped = true;
        try {
            this.scanLevel0Image.clearAnimation();
            this.scanLevel1Image.clearAnimation();
            this.scanLevel2Image.clearAnimation();
            this.scanLevel3Image.clearAnimation();
            this.scanLevel4Image.clearAnimation();
            this.stopSpinnerAnimation();
        } catch (NullPointerException e) {
            AppLogger.logger.log(e.getLocalizedMessage());
        }
    }

    private void stopSpinnerAnimation() {
        if (this.secondaryAnimation != null) {
            this.primaryAnimation.stop();
        }
        if (this.secondaryAnimation != null) {
            this.secondaryAnimation.stop();
        }
    }

    /**
     * Needs an active lapa; otherwise progressDialog and permissionHelper stay null and
     * showContactOwner stays false. For example, a lapa with isCompany false and
     * contactOwnerEnabled true shows the link, while a company lapa never does.
     */
    private void initDialogs() {
        if (LapaService.instance != null && LapaService.instance.activeLapa != null) {
            this.searching = false;
            this.showContactOwner = !LapaService.instance.activeLapa.isCompany && LapaService.instance.activeLapa.contactOwnerEnabled;
            this.progressDialog = new ProgressDialog(this.getActivity(), R.style.AlertDialogStyle);
            this.progressDialog.setTitle(this.appContext.getResources().getString(R.string.string_g_loading));
            this.progressDialog.setMessage(this.appContext.getResources().getString(R.string.string_g_wait_a_few_moments));
            // The user cannot dismiss the loading dialog.
            this.progressDialog.setCancelable(false);
            this.permissionHelper = LocationManagerWrapper.getInstance(this.appContext, null);
        }
    }

    private void setupContactOwner() {
        // Each tap flags the detail activity's map for reload and keeps the owner email when the
        // lapa has one. It then shows a one-entry dialog, whose entry 0 calls sendEmail.
        this.contactOwnerText.setVisibility(View.VISIBLE);
        this.contactOwnerText.setOnClickListener((v) -> {
            LapaDetailActivity.mapReloadNeeded = true;
            String email = LapaService.instance.activeLapa.ownerEmail;
            if (email != null) {
                this.ownerEmail = email;
            }
            CharSequence[] items = new CharSequence[]{this.getString(R.string.lapa_detail_contact_owner_by_email)};
            if (items.length >= 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), R.style.AlertDialogStyle);
                builder.setTitle(this.getString(R.string.lapa_detail_dialog_title));
                builder.setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        this.sendEmail();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + null));
                        if (this.getActivity() != null) {
                            this.getActivity().startActivityForResult(intent, REQUEST_CODE_DIAL);
                        }
                    }
                });
                builder.show();
            } else {
                this.sendEmail();
            }

        });
    }

    private void registerScanReceivers() {
        // One receiver handles all fourteen actions, with one filter each. The guard keeps a
        // second resume from registering it again.
        if (!this.receiversRegistered) {
            IntentFilter safetyModeAlarmFilter = new IntentFilter("ACTION_SAFETY_MODE_ALARM");
            IntentFilter addCandidateFilter = new IntentFilter("ACTION_ADD_CANDIDATE_FOUND");

            IntentFilter filter = new IntentFilter("GATT_SERVICES_DISCOVERED");
            IntentFilter filter2 = new IntentFilter("GATT_DISCONNECTED");
            IntentFilter filter3 = new IntentFilter("ACTION_GATT_UNREACHABLE");
            IntentFilter filter4 = new IntentFilter("READY");
            IntentFilter filter5 = new IntentFilter("RSSI");
            IntentFilter filter6 = new IntentFilter("ACTIVATE");
            IntentFilter filter7 = new IntentFilter("BEEP");
            IntentFilter filter8 = new IntentFilter("SILENT");
            IntentFilter filter9 = new IntentFilter("INRANGE");
            IntentFilter filter10 = new IntentFilter("OUTRANGE");
            IntentFilter filter11 = new IntentFilter("CONNECTABLE_CHANGE");
            IntentFilter filter12 = new IntentFilter("ACTION_LOCATION_STATE_CHANGED");

            if (this.getActivity() != null) {
                this.getActivity().registerReceiver(this.scanReceiver, safetyModeAlarmFilter);
                this.getActivity().registerReceiver(this.scanReceiver, addCandidateFilter);

                this.getActivity().registerReceiver(this.scanReceiver, filter);
                this.getActivity().registerReceiver(this.scanReceiver, filter2);
                this.getActivity().registerReceiver(this.scanReceiver, filter3);
                this.getActivity().registerReceiver(this.scanReceiver, filter4);
                this.getActivity().registerReceiver(this.scanReceiver, filter5);
                this.getActivity().registerReceiver(this.scanReceiver, filter6);
                this.getActivity().registerReceiver(this.scanReceiver, filter7);
                this.getActivity().registerReceiver(this.scanReceiver, filter8);
                this.getActivity().registerReceiver(this.scanReceiver, filter9);
                this.getActivity().registerReceiver(this.scanReceiver, filter10);
                this.getActivity().registerReceiver(this.scanReceiver, filter11);
                this.getActivity().registerReceiver(this.scanReceiver, filter12);
            }
        }
        this.receiversRegistered = true;
    }

    /**
     * Requires a non-null active lapa. The owner email saved by the contact-owner tap (empty when
     * no lapa had one) becomes the mailto address, and the subject and body are filled from the
     * lapa name and contact name.
     */
    private void sendEmail() {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", this.ownerEmail, null));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.lapa_detail_send_email_subject, LapaService.instance.activeLapa.name));
        String text = this.getString(R.string.email_contact_owner, LapaService.instance.activeLapa.contactName, LapaService.instance.activeLapa.name);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        if (this.getActivity() != null) {
            this.getActivity().startActivityForResult(Intent.createChooser(sendIntent, this.getString(R.string.send_email)), REQUEST_CODE_EMAIL);
        }
    }


    private void showSpinner() {
        // Acts only at level 0 while the fragment is visible. With an active lapa, a
        // SpinnerTimerTask also runs after 1000 ms on a java.util.Timer, whose own background
        // thread runs the task instead of the main thread.
        if (this.currentLevel != 0 || !this.isVisible()) {
            return;
        }
        this.searchSpinner.setVisibility(View.VISIBLE);
        new StringBuilder().append("showSpinner currLevel: ").append(this.currentLevel).toString();
        LapaService lapaService = LapaService.instance;
        if (lapaService != null && lapaService.activeLapa != null) {
            this.startSpinner();
            new Timer().schedule(new SpinnerTimerTask(this), 1000L);
        }
        this.startSpinner();
    }

    private void startSpinner() {
        // When the spinner is idle, it gets an OverlayAnimatorListener and its progress is set to
        // 0.5, halfway through the Lottie animation.
        if (!this.searchSpinner.isAnimating()) {
            this.searchSpinner.addAnimatorListener(new OverlayAnimatorListener(this));
            this.searchSpinner.setProgress(0.5f);
        }
    }

    private void animateShow(final View viewToAnimate) {
        viewToAnimate.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Alpha goes from 0 to 1 and scale from 0 to 1 about the centre over 550 ms. The set
        // doesn't share interpolators, so only the scale overshoots (tension 1.5) before settling.
        // ShowViewAnimationStart receives the fragment and the view.
        AnimationSet animationSet = new AnimationSet(false); // false to not share interpolators
        AlphaAnimation fadeAnim = new AlphaAnimation(0.f, 1.f);
        ScaleAnimation scaleAnim;

        scaleAnim = new ScaleAnimation(0.f, 1.f, 0.f, 1.f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnim.setInterpolator(new OvershootInterpolator(1.5f));

        animationSet.addAnimation(fadeAnim);
        animationSet.addAnimation(scaleAnim);
        animationSet.setDuration(550L); // ms

        animationSet.setAnimationListener(new ShowViewAnimationStart(this, viewToAnimate));

        viewToAnimate.startAnimation(animationSet);
    }

    private void onBeepClicked(View v) {
        // A tap is logged to analytics as event 28 whenever analytics exists, whatever the radar
        // state.
        FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
        if (firebaseAnalytics != null) {
            AnalyticsLogger.logEvent(
                    firebaseAnalytics,
                    28,
                    "click_beep_lapa",
                    "inside_lapa",
                    AppState.userId
            );
        }
        LapaService lapaService = LapaService.instance;
        // The beep acts only with an active lapa and currentLevel of 2 or more, so a tap at level
        // 1 is ignored. If the beep is active, a tap stops the connection without clearing
        // beepActive here. Otherwise it starts the connection and the location helper, marks the
        // beep active, swaps in the white icon and refreshes the level images so level 1 shows its
        // active drawable.
        if (lapaService != null
                && lapaService.activeLapa != null
                && this.currentLevel >= 2) {
            if (this.beepActive) {
                lapaService.stopActiveConnection();
            } else {
                lapaService.startActiveConnection();
                LocationManagerHelper manager = LocationManagerHelper.getInstance(v.getContext());
                manager.start();
                this.beepActive = true;
                this.beepImage.setImageResource(R.drawable.beep_white);
                this.updateLevelImagesFor(true);
            }
        }
    }

    private void animateFadeIn(final View viewToAnimate) {
        // A null view is ignored. The view becomes visible, then over 833 ms it scales from 0 to 1
        // about its centre on a decelerating curve. Alpha goes from 1 to 0 on an accelerating
        // curve, starting 200 ms in. FadeInAfterDelayAnimation handles the end.
        if (viewToAnimate != null) {
            viewToAnimate.setVisibility(View.VISIBLE);

            viewToAnimate.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            AnimationSet animationSet = new AnimationSet(false); // false to not share interpolators
            AlphaAnimation fadeAnim = new AlphaAnimation(1.f, 0.f);

            fadeAnim.setInterpolator(new AccelerateInterpolator());
            fadeAnim.setStartOffset(200L); // ms - delay

            ScaleAnimation scaleAnim = new ScaleAnimation(0.f, 1.f, 0.f, 1.f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnim.setInterpolator(new DecelerateInterpolator(1.5f));

            animationSet.setDuration(833L); // ms
            animationSet.addAnimation(fadeAnim);
            animationSet.addAnimation(scaleAnim);

            animationSet.setAnimationListener(new FadeInAfterDelayAnimation(this, viewToAnimate));

            viewToAnimate.startAnimation(animationSet);
        }
    }

    private void updateLevelImagesFor(boolean signalStable) {
        // Only level 0 is null-checked, so the other four images must still be bound. Of the five,
        // only level 1 changes with beepActive.
        if (this.scanLevel0Image != null) {
            this.scanLevel0Image.setImageResource(R.drawable.scan_1circle);
        }
        if (this.beepActive) {
            this.scanLevel1Image.setImageResource(R.drawable.scan_1circle_active);
        } else {
            this.scanLevel1Image.setImageResource(R.drawable.scan_1circle);
        }
        this.scanLevel2Image.setImageResource(R.drawable.scan_2circle);
        this.scanLevel3Image.setImageResource(R.drawable.scan_3circle);
        this.scanLevel4Image.setImageResource(R.drawable.scan_4circle);
    }

    private void setupBanner(final Context context) {
        // The banner views are looked up and stored in fields even when some are absent; setup
        // stops if any of the four is absent.
        companyBanner = rootView.findViewById(R.id.companyBannerRelativeLayout);
        this.logoImage = this.rootView.findViewById(R.id.logoImageView);
        this.imageInfoButton = rootView.findViewById(R.id.btnImageInfo);
        this.scanLevelLayout = rootView.findViewById(R.id.lapa_details_scan_level);

        if ((this.companyBanner == null)
                || (this.logoImage == null)
                || (this.imageInfoButton == null)
                || (this.scanLevelLayout == null)
        ){
            return;
        }
        // A company lapa with companyInfo loads its logo, and a company lapa without companyInfo
        // hides the banner. A non-company lapa leaves the banner as the layout defines it.
        if ((LapaService.instance.activeLapa != null)) {
            if (LapaService.instance.activeLapa.companyInfo == null || !LapaService.instance.activeLapa.isCompany) {
                if ((LapaService.instance.activeLapa.companyInfo == null) && LapaService.instance.activeLapa.isCompany) {
                    this.companyBanner.setVisibility(View.INVISIBLE);
                    return;
                }
                return;
            }
            String bannerUrl = LapaService.instance.activeLapa.companyInfo.logoUrl;

            // The logo URL must be non-empty and match Patterns.WEB_URL; otherwise neither the
            // logo nor the info button is set up.
            if (!bannerUrl.isEmpty() && Patterns.WEB_URL.matcher(bannerUrl).matches()) {
                try {
                    // Picasso loads the logo asynchronously, and BannerImageLoadCallback gets the
                    // URL and the context. An IllegalStateException is logged, and the info button
                    // setup still runs.
                    Picasso.get().load(bannerUrl).into(this.logoImage, new BannerImageLoadCallback(this, bannerUrl, context));
                } catch (IllegalStateException e2) {
                    AppLogger.logger.log(e2.getLocalizedMessage());
                }
                String bannerImageInfoUrl = LapaService.instance.activeLapa.companyInfo.websiteUrl;
                // The info button is shown only for a non-empty website URL that matches
                // Patterns.WEB_URL, and hidden otherwise.
                if (bannerImageInfoUrl != null && !bannerImageInfoUrl.isEmpty() && Patterns.WEB_URL.matcher(bannerImageInfoUrl).matches()) {
                    imageInfoButton.setVisibility(View.VISIBLE);
                    imageInfoButton.setOnClickListener((v) -> {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerImageInfoUrl));
                        // The context is the application context passed by onCreateView, and
                        // starting an activity from a non-activity context requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(myIntent);
                    });
                } else {
                    this.imageInfoButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

/* ---------- FUNCTIONAL ---------- */

    private void postSearchUpdate() {
        // Without an active lapa, nothing is posted. Removing before posting keeps at most one
        // updateTask queued, so repeated calls do not run the step several times.
        if (LapaService.instance.activeLapa == null) {
            return;
        }
        updateHandler.removeCallbacks(this.updateTask);
        updateHandler.post(this.updateTask);
    }


    /**
     * Restarts the active search when the service exists and the fragment is visible. Every hint
     * change and onDestroyView remove any pending run.
     */
    public Runnable serviceCheckTask = () -> {
        LapaService lapaService = LapaService.instance;
        if (lapaService != null && this.isVisible()) {
            lapaService.startActiveSearch();
        }
    };
    /**
     * A single shared instance, so removeCallbacks(updateTask) finds every queued run.
     */
    public Runnable updateTask = new ProximityStateUpdater(this);
    /**
     * One receiver instance for all scan actions; registration and unregistration must use this
     * same object.
     */
    public final BroadcastReceiver scanReceiver = new ScanReceiver(this);
}
