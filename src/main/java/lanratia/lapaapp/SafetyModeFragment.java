/*
 * Lets the user switch safety mode on or off for the active lapa and open the silent-spot screen.
 * Toggling flips the lapa's flag locally, drops its connection, saves app state and repaints the
 * buttons. Only then does it report to the API through a SafetyModeCallback. refreshButtons
 * highlights whichever on/off button matches the flag and swaps the safety icon in the detail
 * activity's bottom navigation. The button fields and appContext are set in onCreateView, so
 * refreshButtons and toggleSafetyMode depend on it having run with an activity attached.
 */
package lanratia.lapaapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.UI.lapa_detail.LapaDetailActivity;
import lanratia.lapaapp.UI.new_lapa.ContainerFragmentOnActivity;

public class SafetyModeFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "FragmentSafetyMode";
    public AlertDialog confirmDialog;

    public Handler mainHandler;
    public View fragmentView = null;

    /**
     * Set in onCreateView only when an activity is attached; refreshButtons does nothing while it
     * is null.
     */
    public Context appContext = null;

    public TextView statusText;
    public Button addSilentSpotButton;
    public ProgressDialog progressDialog = null;
    public Button safetyOnButton;
    public Button safetyOffButton;

    public ConstraintLayout rootView;

    /**
     * Updated by setUserVisibleHint and read in onActivityCreated.
     */
    public boolean userVisible = false;
    public boolean firstVisit = true;
    public FirebaseAnalytics analytics;

    public static AlertDialog getConfirmDialog(SafetyModeFragment fragment) {
        return fragment.confirmDialog;
    }

    private void showDisableDialog() {
        Activity activity = getActivity();
        Context context = activity != null ? activity.getApplicationContext() : null;
        confirmDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).create();
        if (context != null) {
            confirmDialog.setTitle(context.getString(R.string.app_name));
            confirmDialog.setMessage(context.getString(R.string.str_report_lost_mode_disable_automatically));
            confirmDialog.setButton(-2, context.getResources().getString(R.string.string_g_cancel), (dialog, id) -> {
                confirmDialog.dismiss();
                confirmDialog = null;
            });
            confirmDialog.setButton(-1, context.getResources().getString(R.string.string_g_yes), (dialog, id) -> {
                confirmDialog.dismiss();
                Activity activity1 = getActivity();
                if (activity1 != null) {
                    DownloadDialogs.show(true, false, false, false, appContext.getResources().getString(R.string.str_report_lost_disabling), appContext.getResources().getString(R.string.string_g_wait_a_few_moments), "", activity1.getWindow().getContext());
                }
                Api.instance.services.lapaApi.reportAsLost(LapaService.instance.activeLapa.id, false, false, new DisableReportCallback(SafetyModeFragment.this, activity1));
            });
        }
        confirmDialog.show();
    }

    public static BaseFragment newInstance() {
        return new SafetyModeFragment();
    }

    public SafetyModeFragment() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Needs the lapa service, an active lapa and appContext. When safety mode is on, ON gets white
     * text on blue and OFF gets black on white; when it is off, the colours are swapped.
     */
    public void refreshButtons() {
        if (LapaService.instance != null && LapaService.instance.activeLapa != null && appContext != null) {
            if (LapaService.instance.activeLapa.safetyMode) {
                safetyOnButton.setTextColor(ColorResolver.getColor(appContext, R.color.white));
                safetyOnButton.setBackgroundColor(ColorResolver.getColor(appContext, R.color.lapa_blue));
                safetyOffButton.setTextColor(ColorResolver.getColor(appContext, R.color.lapa_black));
                safetyOffButton.setBackgroundColor(ColorResolver.getColor(appContext, R.color.white));
                // With the extra tab, the safety item is at index 3 of the bottom navigation menu
                // instead of 2.
                if (!LapaService.instance.activeLapa.hasExtraTab) {
                    LapaDetailActivity.bottomNavigation.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.ic_safety_active));
                } else {
                    LapaDetailActivity.bottomNavigation.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.ic_safety_active));
                }
                // Returning here skips the off-state styling below.
                return;
            }
            safetyOnButton.setTextColor(ColorResolver.getColor(appContext, R.color.lapa_black));
            safetyOnButton.setBackgroundColor(ColorResolver.getColor(appContext, R.color.white));
            safetyOffButton.setTextColor(ColorResolver.getColor(appContext, R.color.white));
            safetyOffButton.setBackgroundColor(ColorResolver.getColor(appContext, R.color.lapa_blue));
            if (!LapaService.instance.activeLapa.hasExtraTab) {
                LapaDetailActivity.bottomNavigation.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.theme_safety_navigation));
            } else {
                LapaDetailActivity.bottomNavigation.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.theme_safety_navigation));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // firstVisit is cleared only if the fragment is visible to the user at this point.
        if (userVisible && firstVisit) {
            firstVisit = false;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_safety_mode_on) {
            logAnalyticsEvent(38, "click_safety_mode_ON", "inside_lapa");
            // When policy access is missing, the helper opens the settings screen for it. It
            // returns the true passed in, so toggleSafetyMode runs either way.
            boolean noModificationPermission = requestNotificationPolicyAccess(fragmentView.getContext(), true);
            if (noModificationPermission) {
                toggleSafetyMode();
            }
        }
        if (view.getId() == R.id.button_safety_mode_off) {
            logAnalyticsEvent(39, "click_safety_mode_OFF", "inside_lapa");
            // The off button toggles without the permission check.
            toggleSafetyMode();
        }
        if (view.getId() == R.id.buttonAddSilentSpot) {
            logAnalyticsEvent(40, "click_open_add_silent_spot", "inside_lapa");
            if (getActivity() != null) {
                ((LapaDetailActivity) getActivity()).needsRefresh = true;
            }
            startActivity(new Intent(getActivity(), ContainerFragmentOnActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() != null) {
            // analytics stays null without a context, and logAnalyticsEvent then does nothing.
            this.analytics = FirebaseAnalytics.getInstance(getContext());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.fragment_safety_mode, container, false);
        if (getActivity() != null) {
            // Buttons and appContext are set only with an attached activity; the other views are
            // looked up either way.
            safetyOnButton = (Button) returnView.findViewById(R.id.button_safety_mode_on);
            safetyOnButton.setText(getActivity().getResources().getString(R.string.string_g_on));
            safetyOnButton.setOnClickListener(this);
            safetyOffButton = (Button) returnView.findViewById(R.id.button_safety_mode_off);
            safetyOffButton.setText(getActivity().getResources().getString(R.string.string_g_off));
            safetyOffButton.setOnClickListener(this);
            appContext = getActivity().getApplicationContext();
        }
        statusText = returnView.findViewById(R.id.safetyModeTextView);
        addSilentSpotButton = (Button) returnView.findViewById(R.id.buttonAddSilentSpot);
        rootView = (ConstraintLayout) returnView.findViewById(R.id.safety_mode_root_view);
        Button addSilentSpotButton = (Button) returnView.findViewById(R.id.buttonAddSilentSpot);
        addSilentSpotButton.setOnClickListener(this);
        // Runs before fragmentView is assigned; it uses only the button fields and appContext.
        refreshButtons();
        // onClick uses this view's context for the notification-policy check.
        fragmentView = returnView;
        return returnView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    private Boolean requestNotificationPolicyAccess(Context context, Boolean noModificationPermission) {
        NotificationManager notificationManager = null;
        // The manager is looked up from the passed context, but only when the fragment has a
        // context of its own.
        if (getContext() != null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // On API 23 and above, if policy access is not granted, the system settings screen for it
        // is opened; a SecurityException or NullPointerException from the launch is ignored.
        if (Build.VERSION.SDK_INT >= 23 && notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
            try {
                Intent intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
                intent.setFlags(268435456);
                startActivity(intent);
            } catch (SecurityException | NullPointerException ignored) {
            }
        }
        return noModificationPermission;
    }

    public void toggleSafetyMode() {
        // Flips safetyMode on the active lapa before the API call, so the buttons show the new
        // state at once. The lapa's connection is removed and app state saved first.
        if (!(LapaService.instance == null || LapaService.instance.activeLapa == null)) {
            LapaItem lapaItem = LapaService.instance.activeLapa;
            lapaItem.safetyMode = !lapaItem.safetyMode;
            LapaService.instance.removeConnection(lapaItem.key);
            AppState.save(appContext);
            refreshButtons();
            // The request carries only the lapa id; the callback is given this fragment.
            Api.instance.services.lapaApi.changeSafetyMode(LapaService.instance.activeLapa.id, new SafetyModeCallback(this));
        }
    }

    /**
     * Does nothing without analytics; source is passed in by each caller.
     */
    private void logAnalyticsEvent(int id, String item, String source) {
        if (analytics != null) {
            AnalyticsLogger.logEvent(analytics, id, item, source, AppState.userId);
        }
    }
}
