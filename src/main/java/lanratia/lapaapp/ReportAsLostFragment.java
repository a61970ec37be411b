/*
 * A tab that lets the user mark the active LapaItem as reported lost or cancel that report. A
 * button click checks connectivity, then either opens the LostSocialFragment share panel over a
 * fading background or asks that panel to clear the lost flag, logging an analytics event in both
 * cases. updateReportButton restyles the button and the fifth bottom-navigation icon from the
 * item's reportedLost flag. It is static and depends on the static activity and reportButton set
 * in onCreateView. Tapping the dimmed background closes the panel.
 */
package lanratia.lapaapp;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.UI.lapa_detail.LapaDetailActivity;

public class ReportAsLostFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "FragmentReportAsLost";
    /**
     * Mirrors the last setUserVisibleHint value; together with firstShow it is read only in
     * onActivityCreated.
     */
    public boolean visibleToUser = false;
    public boolean firstShow = true;

    public Context context;

    // UI Views
    public RelativeLayout shareFrame;
    public RelativeLayout backgroundView;
    public ConstraintLayout background;
    public ImageView mainImage;
    /**
     * Static so updateReportButton can reach it without an instance; it points at the button of
     * the most recently created view.
     */
    public static TextView reportButton;
    public TextView reportTextView;

    public Snackbar snackbar;
    public AlertDialog dialog;

    // Others
    public static LapaDetailActivity activity;
    /**
     * Created in each onCreateView with this fragment as its owner, and added to
     * frameLayoutShareSocial by toggleShareFragment under the tag fragmentLostSocial.
     */
    public LostSocialFragment shareFragment = null;
    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Event ids passed to AnalyticsLogger for the report click and the cancel click.
     */
    private final static int AL_ENABLE_SAFETY_MODE_SUCCESS_EVENT = 45;
    private final static int AL_DISABLE_SAFETY_MODE_SUCCESS_EVENT = 46;

    public static BaseFragment newInstance() {
        return new ReportAsLostFragment();
    }

    public ReportAsLostFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Load Views and data
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_report_as_lost, container, false);

        // Main Views
        mainImage = view.findViewById(R.id.reportLostImageMain);
        // This fragment is the click listener, and onClick tells the button from the background by
        // view id.
        reportButton = view.findViewById(R.id.button_report_lost);
        reportButton.setOnClickListener(this);

        // SocialShare
        shareFrame = view.findViewById(R.id.frameLayoutShareSocial);
        backgroundView = view.findViewById(R.id.viewBackground);
        backgroundView.setOnClickListener(this);
        reportTextView = view.findViewById(R.id.reportLostTextView);
        background = view.findViewById(R.id.reportLostBackground);

        // Set Instances
        context = getContext();
        activity = (LapaDetailActivity) getActivity();
        if(context != null) mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // requireNonNull throws if the fragment has no activity at this point.
        shareFragment = new LostSocialFragment((LapaDetailActivity) Objects.requireNonNull(getActivity()), this);
        // The button is styled at once so it matches the current lost state before the first
        // resume.
        updateReportButton(getContext());
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restyled on each resume, since the lost flag may have changed while the screen was away.
        updateReportButton(getContext());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Check if UI visible to user for first time
        if(visibleToUser) if(firstShow) {
            firstShow = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Set visibility
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;

        // Bottom Tab - Hide Snackbar
        if(!isVisibleToUser){
            if(snackbar != null && snackbar.isShown()) {
                snackbar.dismiss();
            }
        }
    }

    private void loadReportStatus() {
        Api.instance.client.lapaEndpoint.fetch(LapaService.instance.activeLapa.id, new ReportStatusCallback(this));
    }

    /**
     * Global Click Listener
     * @param v
     */
    @Override
    public void onClick(View v) {
        StringUtils.builder("onClick").append(v.getId()).toString();

        if(v.getId() == reportButton.getId()) {

            // Offline, only a snackbar with a wifi action is shown and neither branch below runs.
            // The snackbar is kept so setUserVisibleHint can dismiss it.
            if(!NetworkUtils.isConnected(v.getContext()) && getActivity() != null){
                snackbar = new SnackbarNotification(v.getContext(), v, getActivity().getResources().getString(R.string.string_warning_internet_require), SnackbarNotification.NotificationKind.NOTIFICATION_ACTION_WIFI).getSnackbar();
            } else {
                LapaItem lapa = LapaService.instance.activeLapa;
                // With no active item, the click does nothing.
                if(lapa != null) {
                    // Not yet reported: log the report event and open the share panel. Already
                    // reported: log the cancel event and have the panel set the lost flag to false
                    // without opening it.
                    if (!lapa.reportedLost) {
                        logAnalyticsEvent(AL_ENABLE_SAFETY_MODE_SUCCESS_EVENT, "click_report_lost_lapa", "inside_lapa");
                        toggleShareFragment(true);
                    } else {
                        logAnalyticsEvent(AL_DISABLE_SAFETY_MODE_SUCCESS_EVENT, "click_cancel_report_lapa", "inside_lapa");
                        shareFragment.setLapaAsLost(v.getContext(), false, false);
                    }
                }
            }
        } else if(v.getId() == R.id.viewBackground) {
            toggleShareFragment(false);
        }
    }

    private void showDisableDialog() {
        if(context != null) {
            dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).create();
            dialog.setTitle(context.getString(R.string.app_name));
            dialog.setMessage(context.getString(R.string.str_safety_mode_disable_automatically));

            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.string_g_cancel), (dc, which) -> dialog.dismiss());

            // Yes checks connectivity again. Offline, it shows the wifi snackbar and closes the
            // dialog; online, it shows a waiting dialog on the detail activity's window.
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.string_g_yes), (dc, which) -> {
                if(!NetworkUtils.isConnected(context) && getActivity() != null){
                    snackbar = new SnackbarNotification(context, getView(), getActivity().getResources().getString(R.string.string_warning_internet_require), SnackbarNotification.NotificationKind.NOTIFICATION_ACTION_WIFI).getSnackbar();
                    dialog.dismiss();
                } else {
                    if(activity != null) {
                        DownloadDialogs.show(true, false, false, false, context.getResources().getString(R.string.str_safety_mode_disable), context.getResources().getString(R.string.string_g_wait_a_few_moments), "", activity.getWindow().getContext());
                    }}
            });
        }
        dialog.show();
    }

    /**
     * Update report button text and color
     * @param context
     */
    public static void updateReportButton(Context context) {
        // The work runs on the UI thread, so the method can be called from any thread; context
        // supplies only drawables and strings.
        activity.runOnUiThread(() -> {
            LapaItem lapa = LapaService.instance.activeLapa;
            if(lapa != null) {
                // Reported: item index 4 takes the active report icon, and the button gets a
                // lost-colored fill with white text. Not reported: the theme icon, the rounded
                // drawable as background, and black text.
                if (lapa.reportedLost) {
                    LapaDetailActivity.bottomNavigation.getMenu().getItem(4)
                            .setIcon(context.getResources().getDrawable(R.drawable.ic_report_active));
                    reportButton.setBackgroundColor(ColorResolver.getColor(activity, R.color.lapa_color_lost));
                    reportButton.setTextColor(ColorResolver.getColor(activity, R.color.white));
                    reportButton.setText(context.getString(R.string.str_bt_disabled_reported_as_lost));
                } else {
                    LapaDetailActivity.bottomNavigation.getMenu().getItem(4)
                            .setIcon(context.getResources().getDrawable(R.drawable.theme_report_navigation));
                    // setBackground replaces the plain color set by the reported branch, so
                    // switching back restores the rounded shape.
                    reportButton.setBackground(ColorResolver.getDrawable(activity.getApplicationContext(), R.drawable.a_drawable_button_small_rounded));
                    reportButton.setTextColor(ColorResolver.getColor(activity, R.color.lapa_black));
                    reportButton.setText(context.getString(R.string.str_bt_enabled_report_as_lost));
                }
            }
        });
    }

    /**
     * Toggle Social Fragment
     */
    public void toggleShareFragment(boolean show) {
        if (getFragmentManager() != null) {
            // The tag lookup keeps the panel from being added twice. A show while the panel is
            // present is ignored, and a hide does nothing while it is absent.
            BaseFragment newFragment = (BaseFragment) getFragmentManager().findFragmentByTag("fragmentLostSocial");
            if (show) {
                if (newFragment == null) {
                    Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                    // fillAfter keeps the background faded in after the 400 ms animation ends, and
                    // making it clickable lets its taps reach onClick.
                    fadeIn.setFillAfter(true);
                    fadeIn.setDuration(400);
                    backgroundView.startAnimation(fadeIn);
                    backgroundView.setClickable(true);
                    // The panel goes on the back stack, so the system back key also removes it,
                    // and hiding pops that same entry.
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.anim_translate_up_bottom_screen, R.anim.anim_translate_down_bottom_screen)
                            .add(R.id.frameLayoutShareSocial, shareFragment, "fragmentLostSocial")
                            .addToBackStack(null)
                            .commit();
                }
            } else {
                if(newFragment != null) {
                    getFragmentManager().popBackStack();
                    // Update UI
                    if(backgroundView != null){
                        // The background stops taking clicks first, then fades out after a 100 ms
                        // start offset.
                        backgroundView.setClickable(false);
                        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                        fadeIn.setStartOffset(100);
                        backgroundView.startAnimation(fadeIn);
                    }
                }
            }
        }
    }

    private void logAnalyticsEvent(int eventId, String eventname, String detail) {
        // Events are dropped while analytics is unset, which happens when onCreateView found no
        // context.
        if (mFirebaseAnalytics != null)
            AnalyticsLogger.logEvent(mFirebaseAnalytics, eventId, eventname, detail, AppState.userId);
    }

}
