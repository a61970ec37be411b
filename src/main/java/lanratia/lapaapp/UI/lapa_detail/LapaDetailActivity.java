/*
 * Shows the detail screen for the item held in LapaService.instance.activeLapa, and closes at once
 * when that field is null. onCreate inflates the layout, binds the header views and builds the
 * bottom navigation from the item's isPaired, canShare and canReport flags. Each tab selection
 * logs an analytics event and swaps the matching fragment into R.id.frame_container. The header
 * title and icons follow the same item plus the current theme mode. The activity also opens the
 * edit screen for a result, clears its flags on every resume, and handles permission results for
 * location and network under its two public request codes.
 */
package lanratia.lapaapp.UI.lapa_detail;

import androidx.fragment.app.FragmentTransaction;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import lanratia.lapaapp.AnalyticsLogger;
import lanratia.lapaapp.AppLogger;
import lanratia.lapaapp.AppState;
import lanratia.lapaapp.BaseActivity;
import lanratia.lapaapp.BaseFragment;
import lanratia.lapaapp.FontLoader;
import lanratia.lapaapp.LapaItem;
import lanratia.lapaapp.LocationManagerWrapper;
import lanratia.lapaapp.MapFragment;
import lanratia.lapaapp.R;
import lanratia.lapaapp.ReportAsLostFragment;
import lanratia.lapaapp.SafetyModeFragment;
import lanratia.lapaapp.ScanFragment;
import lanratia.lapaapp.ScreenConstants;
import lanratia.lapaapp.ShareFragment;
import lanratia.lapaapp.ThemeImageUtils;
import lanratia.lapaapp.Services.LapaApplication;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.UI.new_lapa.EditLapaActivity;

/**
 * Hosts the tab fragments and acts as the click listener for the header icons that bindViews wires
 * to it.
 */
public class LapaDetailActivity extends BaseActivity implements View.OnClickListener {


    public TabLayout tabLayout = null;
    public Context appContext;
    public ImageView backIcon;
    public ImageView editIcon;
    public ImageView silentSpotIcon;
    public TextView titleText;
    public FirebaseAnalytics analytics;

    /**
     * Static, so each onCreate overwrites it through bindViews with the navigation view of the
     * newest detail screen; setupBottomNavigation reads it right after.
     */
    public static BottomNavigationView bottomNavigation;

    /**
     * Also used for the retry request in onRequestPermissionsResult, so a repeated denial comes
     * back to the same branch.
     */
    public static final int REQUEST_CODE_LOCATION = 1001;
    public static final int REQUEST_CODE_NETWORK = 1004;

    /**
     * Static, so its value is shared by every instance; this file only ever resets it to false, in
     * onResume and after the email or dial results.
     */
    public static boolean mapReloadNeeded = false;
    /**
     * These three flags are cleared together on every onResume; only editRequested is set in this
     * file, just before the edit screen opens.
     */
    public boolean hasPendingResult = false;
    public boolean editRequested = false;
    public boolean needsRefresh = false;

    public static final String TAG = "LapaDetailActivity";
    public Toolbar toolbar;

    @Override
    public void
    onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Everything later reads fields of activeLapa, so with no item the screen closes before
        // any layout is inflated.
        if (LapaService.instance.activeLapa == null) {
            finish();
            return;
        }

        // Must come before bindViews, which looks up its views with findViewById.
        setContentView(R.layout.activity_detail_tab_bar_controller);
        appContext = getApplicationContext();
        // Assigned before bindViews so tab and edit clicks can log; trackTabSelected and onClick
        // still skip logging when it is null.
        analytics = FirebaseAnalytics.getInstance(this);

        // A failure while binding views or building navigation is logged and shown as a toast
        // instead of crashing, leaving the screen open with whatever was set up before the throw.
        try {

            // Order matters: setupBottomNavigation uses the static bottomNavigation that bindViews
            // assigns.
            bindViews();
            setupBottomNavigation();

            // On API 21 and up, the status bar stops being translucent and the window draws the
            // system bar background itself.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window w = getWindow(); // in Activity's onCreate() for instance
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } catch (Exception e) {
            AppLogger.logger.log(e.getLocalizedMessage());
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void updateHeaderIcons() {

        // Reads the shared active item; titleText and the three icon views must already be bound,
        // so this is only safe after bindViews has found them.
        LapaItem activeLapa = LapaService.instance.activeLapa;
        if (activeLapa != null) {
            //Seteaza numele lapei in antet
            String lapaName = activeLapa.name;
            // Names longer than 19 characters are cut: a 25-character name shows its first 19
            // characters plus "...", 22 in all, while a name of exactly 19 is shown whole.
            if (lapaName != null && lapaName.length() > 19) {
                String str = lapaName.substring(0, 19) + "...";
                titleText.setText(str);
            } else
                titleText.setText(lapaName);

            //Seteaza icon-urile din antet
            boolean isBlack = ThemeImageUtils.isOptionEnabled("is_header_icon_black");
            // Unpaired items get the info icon and paired ones the edit icon. When neither
            // condition in a branch holds, that is the item has lostInfo and currentMode is not 3,
            // no icon is set and the views keep their previous images.
            if (!LapaService.instance.activeLapa.isPaired) {
                if ((LapaService.instance.activeLapa.lostInfo == null && (LapaService.instance.activeLapa.canReport || LapaService.instance.activeLapa.canShare))
                        || //sau lapa e pierduta
                        (LapaService.instance.activeLapa.lostInfo != null && !isBlack && ThemeImageUtils.currentMode == 3)) {
                    editIcon.setImageResource(R.drawable.ic_info_blue);
                    backIcon.setImageResource(R.drawable.ic_back_blue);
                    silentSpotIcon.setImageResource(R.drawable.icon_silent_spots_white);
                }
                else if ((LapaService.instance.activeLapa.lostInfo == null) //lapa nu e pierduta
                        || //sau
                        (isBlack && ThemeImageUtils.currentMode == 3)) //e tema intunecata
                {
                    silentSpotIcon.setImageResource(R.drawable.icon_silent_spots);
                    backIcon.setImageResource(R.drawable.ic_back_blue);
                    editIcon.setImageResource(R.drawable.ic_info_blue);
                }
            }
            else {
                if ((LapaService.instance.activeLapa.lostInfo == null && (LapaService.instance.activeLapa.canReport || LapaService.instance.activeLapa.canShare))
                        || //sau lapa e pierduta
                        (LapaService.instance.activeLapa.lostInfo != null && !isBlack && ThemeImageUtils.currentMode == 3)) {
                    backIcon.setImageResource(R.drawable.ic_back_blue);
                    editIcon.setImageResource(R.drawable.ic_edit_blue);
                    silentSpotIcon.setImageResource(R.drawable.icon_silent_spots_white);
                }
                else if ((LapaService.instance.activeLapa.lostInfo == null) //lapa nu e pierduta
                        || //sau
                        (isBlack && ThemeImageUtils.currentMode == 3)) //e tema intunecata
                {
                    backIcon.setImageResource(R.drawable.ic_back_blue);
                    silentSpotIcon.setImageResource(R.drawable.icon_silent_spots);
                    editIcon.setImageResource(R.drawable.ic_edit_blue);
                }
            }
        }
    }

    /**
     * Helper to build bottom navigation from current state of LAPA
     */
    public static void setupNavigationMenu(Context context, BottomNavigationView navigation) {
        // Items are added to whatever the menu already holds. Ids 0 to 4 are the same ids that
        // setupBottomNavigation and trackTabSelected switch on.
        Menu menu = navigation.getMenu();
        // A null tint list lets each drawable show its own colours instead of the view's tint.
        navigation.setItemIconTintList(null);
        LapaItem activeLapa = LapaService.instance.activeLapa;
        if (activeLapa != null) {

            // An unpaired item gets only three tabs, ids 0, 1 and 3, with no share or report tab.
            // Every paired item gets all five; the flags choose only the safety and report icons.
            if (!activeLapa.isPaired) {
                menu.add(Menu.NONE, 0, 0, context.getString(R.string.item_scan)).setIcon(R.drawable.theme_scan_navigation);
                menu.add(Menu.NONE, 1, 0, context.getString(R.string.item_map)).setIcon(R.drawable.theme_map_navigation);
                menu.add(Menu.NONE, 3, 0, context.getString(R.string.item_safety)).setIcon(R.drawable.theme_safety_navigation);
            } else if (activeLapa.canShare && activeLapa.canReport) {
                menu.add(Menu.NONE, 0, 0, context.getString(R.string.item_scan)).setIcon(R.drawable.theme_scan_navigation);
                menu.add(Menu.NONE, 1, 0, context.getString(R.string.item_map)).setIcon(R.drawable.theme_map_navigation);
                menu.add(Menu.NONE, 2, 0, context.getString(R.string.item_share)).setIcon(R.drawable.theme_share_navigation);
                menu.add(Menu.NONE, 3, 0, context.getString(R.string.item_safety)).setIcon(R.drawable.ic_safety_active);
                menu.add(Menu.NONE, 4, 0, context.getString(R.string.item_report)).setIcon(R.drawable.ic_report_active);
            } else {
                // For example, a paired item with canShare but not canReport gets ic_report_active
                // on the report tab and the themed safety icon.
                if (LapaService.instance.activeLapa.canShare) {
                    menu.add(Menu.NONE, 0, 0, context.getString(R.string.item_scan)).setIcon(R.drawable.theme_scan_navigation);
                    menu.add(Menu.NONE, 1, 0, context.getString(R.string.item_map)).setIcon(R.drawable.theme_map_navigation);
                    menu.add(Menu.NONE, 2, 0, context.getString(R.string.item_share)).setIcon(R.drawable.theme_share_navigation);
                    menu.add(Menu.NONE, 3, 0, context.getString(R.string.item_safety)).setIcon(R.drawable.theme_safety_navigation);
                    menu.add(Menu.NONE, 4, 0, context.getString(R.string.item_report)).setIcon(R.drawable.ic_report_active);
                } else if (LapaService.instance.activeLapa.canReport) {
                    menu.add(Menu.NONE, 0, 0, context.getString(R.string.item_scan)).setIcon(R.drawable.theme_scan_navigation);
                    menu.add(Menu.NONE, 1, 0, context.getString(R.string.item_map)).setIcon(R.drawable.theme_map_navigation);
                    menu.add(Menu.NONE, 2, 0, context.getString(R.string.item_share)).setIcon(R.drawable.theme_share_navigation);
                    menu.add(Menu.NONE, 3, 0, context.getString(R.string.item_safety)).setIcon(R.drawable.ic_safety_active);
                    menu.add(Menu.NONE, 4, 0, context.getString(R.string.item_report)).setIcon(R.drawable.theme_report_navigation);
                } else {
                    menu.add(Menu.NONE, 0, 0, context.getString(R.string.item_scan)).setIcon(R.drawable.theme_scan_navigation);
                    menu.add(Menu.NONE, 1, 0, context.getString(R.string.item_map)).setIcon(R.drawable.theme_map_navigation);
                    menu.add(Menu.NONE, 2, 0, context.getString(R.string.item_share)).setIcon(R.drawable.theme_share_navigation);
                    menu.add(Menu.NONE, 3, 0, context.getString(R.string.item_safety)).setIcon(R.drawable.theme_safety_navigation);
                    menu.add(Menu.NONE, 4, 0, context.getString(R.string.item_report)).setIcon(R.drawable.theme_report_navigation);
                }
            }
        }
    }

    /**
     * Replaces the current fragment without adding to the back stack, so tab switches are not
     * undone by Back. The fade runs on both the entering and the leaving fragment.
     */
    private void showFragment(@NonNull BaseFragment fragment) {
        FragmentTransaction transactionWrapper = getSupportFragmentManager().beginTransaction();
        transactionWrapper.setCustomAnimations(R.anim.fade_in_detail, R.anim.fade_out_detail);
        transactionWrapper.replace(R.id.frame_container, fragment);
        transactionWrapper.commit();
    }


    /**
     * Logs one analytics event per known tab id with a fixed event number and the current
     * AppState.userId. Ids outside 0 to 4 are written to the app log even when analytics is null.
     */
    private void trackTabSelected(int id){
        switch (id){
            case 0: // scan
                if (analytics != null) {
                    AnalyticsLogger.logEvent(analytics, 27, "click_in_scan_tab", "inside_lapa", AppState.userId);
                }
                break;
            case 1: // map
                if (analytics != null) {
                    AnalyticsLogger.logEvent(analytics, 31, "click_in_map_tab", "inside_lapa", AppState.userId);
                }
                break;
            case 2: // share
                if (analytics != null) {
                    AnalyticsLogger.logEvent(analytics, 34, "click_in_share_tab", "inside_lapa", AppState.userId);
                }
                break;
            case 3: // safety
                if (analytics != null) {
                    AnalyticsLogger.logEvent(analytics, 37, "click_in_safety_mode_tab", "inside_lapa", AppState.userId);
                }
                break;
            case 4: // report lost
                if (analytics != null) {
                    AnalyticsLogger.logEvent(analytics, 44, "click_report_lost_tab", "inside_lapa", AppState.userId);
                }
                break;
            default:
                AppLogger.logger.log("Unknown index: %d", id);
                break;
        }
    }

    /**
     * Needs appContext set first for the font lookup. It updates the header before attaching the
     * listeners, and finishes by building the navigation menu on the static field.
     */
    private void bindViews(){
        backIcon          = findViewById(R.id.iconBack);
        editIcon          = findViewById(R.id.iconEdit);
        silentSpotIcon    = findViewById(R.id.iconSilentSpot);
        titleText         = findViewById(R.id.titleActivity);

        Typeface font = FontLoader.getFont(appContext, R.font.montserrat_semibold);
        titleText.setTypeface(font);

        toolbar = findViewById(R.id.toolbar);

        tabLayout             = findViewById(R.id.tabs);
        updateHeaderIcons();
        backIcon.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        silentSpotIcon.setOnClickListener(this);

        bottomNavigation = findViewById(R.id.bottomNavigationDetail);
        setupNavigationMenu(this, bottomNavigation);
    }


    /**
     * Shows ScanFragment first so the container is never empty, then routes each tab to its
     * fragment. The listener returns true to mark the tab selected, and false for an id outside 0
     * to 4, which leaves the selection unchanged.
     */
    @SuppressLint("RestrictedApi")
    private void setupBottomNavigation() {
        showFragment(new ScanFragment());
        bottomNavigation.setOnNavigationItemSelectedListener(
                (@NonNull MenuItem item) -> {
                    trackTabSelected(item.getItemId());

                    switch (item.getItemId()) {
                        case 0: // scan
                            showFragment(new ScanFragment());
                            return true;
                        case 1: // map
                            showFragment(MapFragment.newInstance());
                            return true;
                        case 2: // share
                            showFragment(new ShareFragment());
                            return true;
                        case 3: // safety
                            showFragment(new SafetyModeFragment());
                            return true;
                        case 4: // report lost
                            showFragment(new ReportAsLostFragment());
                            return true;
                    }
                    return false;
                });
        // A notification's tap may name the map as the screen to open on (ScanFragment reads the same extra).
        if (ScreenConstants.DEFAULT_SCREEN_MAP.equals(getIntent().getStringExtra(ScreenConstants.DEFAULT_DETAIL_SCREEN)))
            bottomNavigation.setSelectedItemId(1);
    }

    private void openEditScreen() {
        Intent intent = new Intent(this, EditLapaActivity.class);
        // Uses request code 1, which onActivityResult only logs, because it acts just on
        // ScanFragment's email and dial codes.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // The super call passes results on to fragments that started requests through this
        // activity. Here only the shared map flag is reset afterwards.
        super.onActivityResult(requestCode, resultCode, data);

        AppLogger.logger.log("Lapa - Map onActivityResult %s", requestCode);

        if (requestCode == ScanFragment.REQUEST_CODE_EMAIL
                || requestCode == ScanFragment.REQUEST_CODE_DIAL) {
            mapReloadNeeded = false;
        }
    }

    @Override
    public void onBackPressed() {
        // With exactly one support back-stack entry the screen closes. The slide-out transition
        // below is applied after whichever branch runs.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1){
            finish();
        } else if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    @Override
    public void onClick(View v) {
        // Only the back and edit icons have cases; the silent-spot icon also sends its clicks
        // here.
        switch (v.getId()) {
            case R.id.iconBack:
                onBackPressed();
                break;
            case R.id.iconEdit:

                if (analytics != null) {
                    AnalyticsLogger.logEvent(analytics, 51, "click_open_edit_lapa", "edit_lapa", AppState.userId);
                }
                // Set just before the edit screen starts, and cleared again by the onResume that
                // follows its return.
                editRequested = true;
                openEditScreen();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AppLogger.logger.log("Lapa - onResume");

        // Runs on every return to the screen, including after EditLapaActivity, so the flags never
        // survive a pause and resume.
        hasPendingResult = false;
        editRequested = false;
        needsRefresh = false;
        mapReloadNeeded = false;
        // Both the service instance and its connection manager are checked first.
        // forceEnableBluetooth(0) is then always followed by clearForcedEnabling, in that order.
        if(LapaService.instance != null &&
                LapaService.instance.connectionManager != null ) {

            LapaService.instance.connectionManager.forceEnableBluetooth(0);
            LapaService.instance.connectionManager.clearForcedEnabling();
        }
    }

    /**
     * Inspect the result code and check if we received the location result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // A grant must contain exactly one result: a granted location permission leads to the
        // location-settings dialog under request 2001, and any other outcome asks again.
        if (requestCode == REQUEST_CODE_LOCATION) {
            // Received permission result for location permission.
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Location permission has been granted, continue as usual
                LocationManagerWrapper.getInstance(appContext, null)
                        .showLocationSettingsDialog(this, 2001,
                                getString(R.string.str_enable_locations_denied_info),
                                getString(R.string.str_enable_locations_denied_button));
            } else {
                // The retry asks again under REQUEST_CODE_LOCATION, so its outcome comes back to
                // this method.
                LocationManagerWrapper.getInstance(appContext, null).handlePermissionRequest(this, REQUEST_CODE_LOCATION,
                        getString(R.string.str_permission_locations_denied_info),
                        getString(R.string.str_permission_allow));
            }
        } else if (requestCode == REQUEST_CODE_NETWORK) {

            // Runs for any network result, granted or not. API 24 and up cancels the application's
            // network jobs, while older versions unregister the static wifi receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LapaApplication.cancelNetworkJobs();
            } else {
                if (LapaApplication.wifiReceiver != null) {
                    unregisterReceiver(LapaApplication.wifiReceiver);
                    // Nulled after unregistering because Android throws if the same receiver is
                    // unregistered twice; the null check above then skips it.
                    LapaApplication.wifiReceiver = null;
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Only the UI-hidden trim level is logged; every other level just goes to the super call.
        if (Application.TRIM_MEMORY_UI_HIDDEN == level) {
            AppLogger.logger.log("TRIM_MEMORY_UI_HIDDEN");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
