/*
 * Main signed-in screen: a navigation drawer whose entries swap fragments into one container and
 * retitle the toolbar, with logout behind a confirmation dialog that clears the session and
 * returns to MainActivity. onCreate loads the home fragment, starts location and app monitoring,
 * and may ask for Do Not Disturb access, holding that prompt in the dialog field. Each onStart
 * refetches pending sharing invitations; onSharingInvitationsLoaded puts them in the invitations
 * map and shows one yes/cancel dialog per entry, and onInvitationAnswered later reads the same map
 * by Lapa id. The share-invite receiver is registered in onResume and unregistered in onPause,
 * tracked by receiverRegistered.
 */
package lanratia.lapaapp.UI.home;

import androidx.fragment.app.FragmentManager;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import lanratia.lapaapp.SnackbarNotification;
import lanratia.lapaapp.FacebookLoginManager;
import lanratia.lapaapp.HomeFragment;
import lanratia.lapaapp.FontLoader;
import androidx.annotation.NonNull;
import lanratia.lapaapp.LapaItem;
import lanratia.lapaapp.SilentSpotsFragment;
import lanratia.lapaapp.WebViewFragment;
import lanratia.lapaapp.R;
import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.SDK.UtilsSDK.AppMonitor;
import lanratia.lapaapp.Services.LapaApplication;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.SettingsFragment;
import lanratia.lapaapp.UI.MainActivity;
import lanratia.lapaapp.Utils.BarNotifications;
import lanratia.lapaapp.LocationManagerWrapper;
import lanratia.lapaapp.DrawerToggle;
import lanratia.lapaapp.AnalyticsLogger;
import lanratia.lapaapp.HomeDrawerToggle;
import lanratia.lapaapp.AppMonitorCallback;
import lanratia.lapaapp.SharingInvitationsCallback;
import lanratia.lapaapp.LogoutCallback;
import lanratia.lapaapp.HomeRunnable;
import lanratia.lapaapp.AppState;
import lanratia.lapaapp.BaseActivity;
import lanratia.lapaapp.ShareInviteReceiver;
import lanratia.lapaapp.InviteAcceptCallback;
import lanratia.lapaapp.AppLogger;
import lanratia.lapaapp.AcceptShareInvitationCallback;
import lanratia.lapaapp.AppPreferences;
import lanratia.lapaapp.DownloadDialogs;
import lanratia.lapaapp.LocationManagerHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Intent action that the share-invite receiver is registered for in onResume.
     */
    public static final String SHARE_INVITE_ACTION = "share_invite";
    /**
     * Compared in onActivityResult, where a RESULT_OK for it is only logged.
     */
    public static final int locationRequestCode = 2000;
    public FirebaseAnalytics analytics;
    /**
     * True after registerReceiver succeeded in onResume and until onPause resets it, so the
     * receiver is registered at most once at a time.
     */
    public boolean receiverRegistered = false;
    public Context appContext;
    /**
     * Resource id of the drawer entry last opened; onNavigationItemSelected uses it to skip
     * reloading the fragment already shown. onCreate sets it to nav_home.
     */
    public int selectedMenuItemId = 0;
    public final String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    public Snackbar snackbar = null;
    /**
     * Set when the Bluetooth request returns with any result, and cleared on every pause.
     */
    public boolean bluetoothRequested = false;
    public View coordinatorLayout;
    public boolean firstLaunch = true;
    /**
     * Main-thread handler that posts the delayed invitation dialogs.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pending invitations keyed by Lapa id, cleared before each fetch in onStart; a repeated id
     * replaces the older entry, so each id shows at most one dialog per load.
     */
    public HashMap<Integer, LapaItem> invitations = new HashMap<>();
    /**
     * Request code compared in onActivityResult; any result for it sets bluetoothRequested.
     */
    public int bluetoothRequestCode = 1;
    /**
     * The Do Not Disturb prompt while it is referenced; dismissDialog sets it back to null, and
     * onResume tests it.
     */
    public AlertDialog dialog = null;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Runnable pendingRunnable = new HomeRunnable(this);
    /**
     * Registered for SHARE_INVITE_ACTION in onResume and unregistered in onPause.
     */
    public BroadcastReceiver shareInviteReceiver = new ShareInviteReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Stores false under isFirstTime each time this screen is created.
        AppPreferences.saveFirstTime(getApplicationContext(), "isFirstTime", false);

        // Application context, used for fonts, location, preferences and notification lookups
        // throughout the class.
        appContext = getApplicationContext();

        // Set custom font to the ActionBar title
        Toolbar toolbar = findViewById(R.id.toolbar);
        Typeface boldTypeface = FontLoader.getFont(appContext, R.font.montserrat_semibold);
        TextView title = (TextView) toolbar.findViewById(R.id.action_bar_title);
        title.setTypeface(boldTypeface);
        // The toolbar's built-in title is turned off below, so this TextView is the only visible
        // title; setToolbarTitle changes it later.
        title.setText(getString(R.string.STRING_LAPA_APP));
        title.setVisibility(View.VISIBLE);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        DrawerToggle toggle = new HomeDrawerToggle(this, this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);

        if (drawer != null) {
            // The listener keeps the toggle icon in step with the drawer as it slides.
            drawer.addDrawerListener(toggle);
        }
        toggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.lapa_blue));

        // Called after the listener is added, so the icon matches the drawer's current open or
        // closed state.
        toggle.syncState();

        // Load HomeFragment on Activity start
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Marks the first menu entry as checked for the starting screen.
        navigationView.getMenu().getItem(0).setChecked(true);
        navigationView.setNavigationItemSelectedListener(this);
        // Styles each top-level item and each item of its submenu.
        styleMenuItems(navigationView);

        selectedMenuItemId = R.id.nav_home;

        coordinatorLayout = findViewById(R.id.myCoordinatorLayout);

        // Starts the shared location helper, built with the application context.
        LocationManagerHelper.getInstance(appContext).start();

        // The header shows the email and name held in AppState at creation; nothing shown here
        // refreshes it later.
        updateDrawerHeader(navigationView);

        // Later event logging checks this field for null before use.
        analytics = FirebaseAnalytics.getInstance(this);

        // Start to monitor
        AppMonitor.start((Application) getApplicationContext(), new AppMonitorCallback(this));

        // Notification policy access exists only from API 23 (M), so older versions skip the
        // prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The prompt appears only while access is missing; with setCancelable(false) it closes
            // only through a button or dismissDialog.
            if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                // Closes any earlier prompt, so the field refers to at most one dialog.
                dismissDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                builder.setTitle(getString(R.string.str_allow_do_not_disturb))
                        .setMessage(getString(R.string.str_allow_do_not_disturb_description))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.str_permission_allow), (dialog1, which) -> {
                            // Clears the stored prompt before leaving for the system settings
                            // screen.
                            dismissDialog();
                            try {
                                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                // Needed because some devices lack this settings screen.
                                // ActivityNotFoundException, SecurityException and
                                // NullPointerException are swallowed, so the tap then does nothing.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (ActivityNotFoundException | SecurityException | NullPointerException ignored) {
                            }
                        })

                        .setNegativeButton(android.R.string.cancel, null);

                // Stored so onResume or a later prompt can dismiss it. Cancel closes the dialog
                // but leaves this field set until dismissDialog runs.
                dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * Sets the toolbar TextView from the chosen menu id and reapplies the bold font each time.
     * Home, logout and any unlisted id fall back to the app name; for example nav_settings gives
     * menu_settings.
     */
    private void setToolbarTitle(int menuItemId) {
        Typeface boldTypeface = FontLoader.getFont(appContext, R.font.montserrat_semibold);
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setTypeface(boldTypeface);
        title.setVisibility(View.VISIBLE);
        if (menuItemId == R.id.nav_silent_spot) {
            title.setText(getString(R.string.menu_silent_spots));
        } else if (menuItemId == R.id.nav_settings) {
            title.setText(getString(R.string.menu_settings));
        } else if (menuItemId == R.id.nav_walk_through) {
            title.setText(getString(R.string.menu_walk_through));
        } else if (menuItemId == R.id.nav_buy) {
            title.setText(getString(R.string.menu_buy));
        } else {
            title.setText(getString(R.string.STRING_LAPA_APP));
        }
    }

    /**
     * Closes and forgets the stored prompt. It does nothing when no prompt is stored, so repeated
     * calls are harmless.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.hide();
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // Called with every flag false before the superclass tears the activity down.
        DownloadDialogs.show(false, false, false, false, "", "", "", this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent comes first, so getIntent below reads this new intent rather than the one that
        // started the activity.
        setIntent(intent);
        super.onNewIntent(intent);

        String enabledSafetyModeWithSuccess = null;

        if (getIntent().getExtras() != null)
            enabledSafetyModeWithSuccess = getIntent().getExtras().getString("enabledSafetyModeWithSuccess");

        // Only the exact string "0" shows the safety-mode message; a missing extra or any other
        // value does nothing.
        if (enabledSafetyModeWithSuccess != null && enabledSafetyModeWithSuccess.equals("0")) {
            // The snackbar is anchored to the content root here, not to coordinatorLayout.
            View view = findViewById(android.R.id.content);
            new SnackbarNotification(appContext, view, getString(R.string.lapa_safety_mode_reached), SnackbarNotification.NotificationKind.NOTIFICATION_MSG);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; the activity goes back only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches only log on RESULT_OK, but the Bluetooth branch marks the request as
        // answered whatever the result.
        if (requestCode == locationRequestCode) {
            if (resultCode == RESULT_OK) {
                Object[] logMessage = {};
                AppLogger.logger.debug("HOME_LOCATION_ENABLE_REQUEST_CODE ON", logMessage);
            }
        } else if (requestCode == bluetoothRequestCode) {
            if (resultCode == RESULT_OK) {
                Object[] logMessage = {};
                AppLogger.logger.debug("REQUEST_ENABLE_BT ON", logMessage);
            }
            bluetoothRequested = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The fetch is skipped when there is no API instance or AppState.userId is -1.
        if (Api.instance != null && AppState.userId != -1) {
            // Cleared before each fetch, so invitations from an earlier start do not carry over.
            invitations.clear();
            Api.instance.sharingStore.service.getSharingInvitations(AppState.userId, new SharingInvitationsCallback(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The Do Not Disturb request closes once its access has been granted.
        if (dialog != null && ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted())
            dismissDialog();

        try {
            // When a slider notification id and slider are held, a screen-on intent is handed
            // straight to the slider receiver's onReceive; any exception is logged, not thrown.
            if ((BarNotifications.sliderId != -1) && BarNotifications.slider != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SCREEN_ON);
                (new BarNotifications.SafetyModeSliderBroadcast()).onReceive(this, intent);
            }
        } catch (Exception e) {
            AppLogger.logger.error(e);
        }

        try {
            // The flag is set only after registerReceiver returns without throwing, so a failed
            // attempt is retried on the next resume.
            if (!receiverRegistered)
                registerReceiver(shareInviteReceiver, new IntentFilter(SHARE_INVITE_ACTION));
            receiverRegistered = true;
        } catch (RuntimeException e) {
            String msg = e.getLocalizedMessage();
            Object[] logMessage = {};
            AppLogger.logger.debug(msg, logMessage);
        }

        // Ends the running service's add-Lapa mode each time this screen resumes.
        if (LapaService.instance != null) {
            LapaService.instance.endAddLapaMode();
        }

        Object[] logMessage = {};
        AppLogger.logger.debug("Lapa - Permissions onResume HOME_LOCATION_PERMISSION_REQUEST_CODE", logMessage);
    }

    @Override
    public void onPause() {
        // Unregisters only when onResume registered. The flag is reset even if unregister throws,
        // so the next onResume registers again.
        try {
            if (receiverRegistered)
                unregisterReceiver(shareInviteReceiver);
        } catch (RuntimeException e) {
            String msg = e.getLocalizedMessage();
            Object[] logMessage = {};
            AppLogger.logger.debug(msg, logMessage);
        }
        receiverRegistered = false;
        Object[] logMessage = {};
        AppLogger.logger.debug("Lapa - onPause", logMessage);

        bluetoothRequested = false;
        // Closes any snackbar still showing, so it does not stay up after the screen is paused.
        if (snackbar != null)
            snackbar.dismiss();
        super.onPause();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Picking the entry already shown only closes the drawer; for example nav_home while home
        // is shown returns without a new HomeFragment. Logout is exempt, so it can be chosen again
        // after a cancelled confirmation.
        if (selectedMenuItemId == id && id != R.id.nav_logout) {
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }

        // Stored before the branches run, so after logout is picked the id stays nav_logout;
        // picking logout again still reaches the dialog through the exemption above.
        selectedMenuItemId = id;

        // For logout, like any unlisted id, the title resets to the app name.
        setToolbarTitle(id);

        FragmentManager fm = getSupportFragmentManager();
        if (id == R.id.nav_home) {
            // Each branch logs an analytics event only when analytics was created in onCreate,
            // then replaces the fragment in the container.
            if(analytics != null)
                AnalyticsLogger.logEvent(analytics, 11, "click_menu_home", "menu", AppState.userId);
            fm.beginTransaction().replace(R.id.container, new HomeFragment()).commit();
        } else if (id == R.id.nav_silent_spot) {
            if(analytics != null)
                AnalyticsLogger.logEvent(analytics, 12, "click_menu_spots", "menu", AppState.userId);
            fm.beginTransaction().replace(R.id.container, new SilentSpotsFragment()).commit();
        } else if (id == R.id.nav_buy) {
            if(analytics != null)
                AnalyticsLogger.logEvent(analytics, 13, "click_menu_buy_lapa", "menu", AppState.userId);
            // Buy and walk-through both reuse WebViewFragment, each with its own URL resource.
            fm.beginTransaction().replace(R.id.container, WebViewFragment.newInstance(getString(R.string.str_url_lapa_buy))).commit();
        } else if (id == R.id.nav_walk_through) {
            if(analytics != null)
                AnalyticsLogger.logEvent(analytics, 14, "click_menu_walk_through", "menu", AppState.userId);
            fm.beginTransaction().replace(R.id.container, WebViewFragment.newInstance(getString(R.string.str_url_lapa_instructions))).commit();
        } else if (id == R.id.nav_settings) {
            if(analytics != null)
                AnalyticsLogger.logEvent(analytics, 15, "click_menu_settings", "menu", AppState.userId);
            fm.beginTransaction().replace(R.id.container, new SettingsFragment()).commit();
        } else if (id == R.id.nav_logout) {

            if(analytics != null)
                AnalyticsLogger.logEvent(analytics, 16, "click_menu_settings", "menu", AppState.userId);
            // Ask for confirmation before logging out
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                dialog.dismiss();
                Object[] logMessage = {"user_id"};
                AppLogger.logger.info("Lapa - Current User Id %s performed logout", logMessage);
                logout();
            };

            DialogInterface.OnClickListener negativeDialog = (dialog, which) -> dialog.dismiss();

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            AlertDialog alertDialog = builder.setTitle(R.string.string_g_logout)
                    .setMessage(R.string.logout_dialog_message)
                    .setPositiveButton(R.string.string_g_yes, dialogClickListener)
                    .setNegativeButton(R.string.string_g_cancel, negativeDialog)
                    .create();

            alertDialog.show();

        }

        // The drawer closes at once, while the logout confirmation stays open above it.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Fills the email and name views of the first header view from AppState.
     */
    private void updateDrawerHeader(NavigationView navigationView) {
        View headerLayout = navigationView.getHeaderView(0);
        TextView userEmailTextView = headerLayout.findViewById(R.id.textViewEmail);
        TextView userNameTextView = headerLayout.findViewById(R.id.textViewNameUser);
        userEmailTextView.setText(AppState.userEmail);
        userNameTextView.setText(AppState.userName);
    }

    /**
     * Walks the menu one level deep: each submenu's items are styled before their parent item, and
     * deeper nesting is not reached.
     */
    private void styleMenuItems(NavigationView navigationView) {
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);

            SubMenu subMenu = mi.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    DownloadDialogs.styleMenuItem(subMenuItem, getApplicationContext());
                }
            }
            DownloadDialogs.styleMenuItem(mi, getApplicationContext());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The location helper is fetched with a null second argument before the result is checked.
        LocationManagerWrapper locationHelper = LocationManagerWrapper.getInstance(appContext, null);

        // Any result other than exactly one grant returns early; for example {DENIED} and
        // {GRANTED, GRANTED} both return without acting.
        if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // After a grant for request 1004, location enabling is requested with code 2004 and the
        // network work is stopped; request 1001 maps to 2001 with no other step, and any other
        // code does nothing.
        if (requestCode == 1004) {
            locationHelper.enableLocation(this, 2004, getString(R.string.str_enable_locations_denied_info), getString(R.string.str_enable_locations_denied_button));

            // Turn off the application's receiver
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 (N) the jobs are cancelled; older versions unregister the stored
                // Wi-Fi receiver and set it to null, so it is not unregistered twice.
                LapaApplication.cancelNetworkJobs();
            } else {
                if (LapaApplication.wifiReceiver != null) {
                    try {
                        unregisterReceiver(LapaApplication.wifiReceiver);
                        LapaApplication.wifiReceiver = null;
                    } catch (RuntimeException ignored) {
                    }
                }
            }
        } else if (requestCode == 1001) {
            locationHelper.enableLocation(this, 2001, getString(R.string.str_enable_locations_denied_info), getString(R.string.str_enable_locations_denied_button));
        }
    }

    /**
     * Shows one yes/cancel dialog per entry in invitations, 250 ms later on the main thread.
     */
    private void showInvitationDialogs() {

        // Checked inside the delayed task, so no dialog is built for an activity that is gone or
        // finishing.
        WeakReference<Activity> weakContextReference = new WeakReference<Activity>(this);

        handler.postDelayed(() -> {
            // Skip when the activity is gone or finishing
            if (weakContextReference.get() == null || weakContextReference.get().isFinishing()) return;

            // Reads the map as it is when the task runs, not when it was posted. The dialogs
            // stack, and answering one does not remove its entry here.
            for (Map.Entry<Integer, LapaItem> item : invitations.entrySet()) {
                LapaItem value = item.getValue();
                AlertDialog.Builder builder = new AlertDialog.Builder(weakContextReference.get(), R.style.AlertDialogStyle);
                builder.setTitle(getString(R.string.str_share_invite));
                // The message is formatted with the owner's name and the Lapa's name.
                builder.setMessage(getString(R.string.str_share_message, value.ownerName, value.name))
                        .setPositiveButton(R.string.string_g_yes, (dialog, which) -> {
                            // Yes answers true through InviteAcceptCallback and cancel answers
                            // false through AcceptShareInvitationCallback; each callback gets the
                            // dialog, which is dismissed right after the request is sent, not when
                            // the reply arrives.
                            Api.instance.sharingStore.service.answerSharingInvitation(AppState.userId, value.id, true, new InviteAcceptCallback(HomeActivity.this, dialog));
                            dialog.dismiss();
                        })
                        .setNegativeButton(R.string.string_g_cancel, (dialog, which) -> {
                            Api.instance.sharingStore.service.answerSharingInvitation(AppState.userId, value.id, false, new AcceptShareInvitationCallback(HomeActivity.this, dialog));
                            dialog.dismiss();
                        });

                AlertDialog dialog = builder.create();
                dialog.show();

            }
        }, 250);
    }

    /**
     * Sends the logout request and, without waiting for its reply, signs out of Facebook when the
     * stored flag says so, clears the session, resets the service, opens MainActivity and finishes
     * this screen.
     */
    private void logout() {
        Api.instance.profileStore.service.logout(new LogoutCallback(this));

        // Reads is_facebook_account from the "default" preferences; a missing key counts as false.
        if (appContext.getSharedPreferences("default", Context.MODE_PRIVATE).getBoolean("is_facebook_account", false)) {
            FacebookLoginManager.getInstance().logOut();
        }

        // Reset the app state
        AppState.clearSession(getApplicationContext());
        if (LapaService.instance != null)
            LapaService.instance.resetAll(true);

        Intent nextScreen = new Intent(this, MainActivity.class);
        startActivity(nextScreen);
        finish();
    }

    /**
     * Handles the fetched list: it clears share notifications, puts each JSON object into
     * invitations under its id, then schedules the dialogs.
     */
    public void onSharingInvitationsLoaded(JSONArray responseArray) {

        Object[] logMessage = {responseArray.length()};
        AppLogger.logger.debug("Lapa - Login get_sharing_invitations_callback %s", logMessage);

        BarNotifications.cancelShareNotifications(appContext);

        try {
            for (int i = 0; i < responseArray.length(); i++) {
                // A JSONException on any element stops the loop and skips the dialogs, but entries
                // already added stay in the map.
                LapaItem item = responseArray.getJSONObject(i) != null ? LapaItem.fromJson(responseArray.getJSONObject(i)) : null;
                invitations.put(item.id, item);
            }

            showInvitationDialogs();

        } catch (JSONException e) {
            Object[] logMessage2 = {e.getLocalizedMessage()};
            AppLogger.logger.debug("onGetSharingInvitation: error %s", logMessage2);
            e.printStackTrace();
        }
    }

    public void onInvitationAnswered(JSONArray responseArray) {

        // The response is expected to be an array of Lapa id followed by the accepted flag.
        Object[] logMessage = {responseArray};
        AppLogger.logger.debug("LAPA - Receive the callback %s", logMessage);

        // Update the answered Lapa with its new status
        if (responseArray.length() > 0) {

            int lapaID = responseArray.optInt(0);
            // optInt gives 0 for a missing index, so an array holding only an id counts as
            // declined.
            int isAccepted = responseArray.optInt(1);

            // Only ids still in invitations are handled; an unknown id changes nothing and sends
            // no broadcast.
            LapaItem lapaItem = invitations.get(lapaID);

            if (lapaItem != null) {
                // Stored under the item's key and saved before the answer is applied to the item.
                AppState.lapas.put(lapaItem.key, lapaItem);
                AppState.save(appContext);

                // Accepting marks the Lapa as shared and not owned, then resets the service
                // connections; declining only clears isShared.
                if (isAccepted == 1) {
                    Object[] logMessage2 = {lapaItem.name};
                    AppLogger.logger.debug("You accepted the Lapa %s", logMessage2);

                    lapaItem.isMine = false;
                    lapaItem.isShared = true;

                    Object[] logMessage3 = {};
                    AppLogger.logger.debug("Lapa - HomeActivity onAcceptShareApp resetConnections", logMessage3);
                    if (LapaService.instance != null)
                        LapaService.instance.resetConnections();

                } else {
                    Object[] logMessage2 = {lapaItem.name};
                    AppLogger.logger.debug("You declined the Lapa %s", logMessage2);
                    lapaItem.isShared = false;
                }
                // Saved again with the answer, so the lapa keeps its tab after a restart.
                AppState.save(appContext);

                // Notify that the shared Lapas changed
                sendBroadcast((new Intent()).setAction("SHARED_LAPAS_CHANGED"));
            }
        }
    }

    /**
     * Can be called from any thread, since runOnUiThread moves the work to the UI thread. It falls
     * back to a long toast when the coordinator layout was not found in onCreate.
     */
    private void displaySnackbar(String message) {
        runOnUiThread(() -> {
            if (coordinatorLayout == null) {
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
            } else {
                new SnackbarNotification(appContext, coordinatorLayout, message, SnackbarNotification.NotificationKind.NOTIFICATION_MSG);
            }
        });
    }

    /** Shows a message on this screen: a snackbar, or a toast without the coordinator layout. */
    public static void showMessage(HomeActivity activity, String message) {
        activity.displaySnackbar(message);
    }
}
