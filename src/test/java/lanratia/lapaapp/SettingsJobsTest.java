/*
 * Drives the settings screen, account deletion, the buy and walk-through web pages, incoming push
 * messages, notification taps and the rate prompt through Robolectric activities and services. It
 * then checks what reached shared preferences, the shadow notification manager, the started
 * intents and the backend server. Each test signs in or sets AppState.userId itself. start() runs
 * the server through TestApp and clears the static notification fields, and stop() undoes the
 * static AppState and AppMonitor changes the tests make. The helpers at the end send pushes, open
 * drawer items, find started intents and read the vibration pattern of the left-behind alarm.
 */
package lanratia.lapaapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.SDK.UtilsSDK.AppMonitor;
import lanratia.lapaapp.Services.LapaApplication;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.Services.receiver.BootUpReceiver;
import lanratia.lapaapp.Services.receiver.FirebaseNotificationsReceiver;
import lanratia.lapaapp.UI.MainActivity;
import lanratia.lapaapp.UI.home.BuyLapaActivity;
import lanratia.lapaapp.UI.home.HomeActivity;
import lanratia.lapaapp.UI.lapa_detail.LapaDetailActivity;
import lanratia.lapaapp.Utils.BarNotifications;
import lanratia.lapaapp.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Settings, delete account, the buy and walk-through pages, push messages, a tapped lost
 * notification and the rate prompt, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private final LapaApplication app = TestApp.app();
    /**
     * The preference file the settings screen writes its choices to. The tests read, remove and
     * rewrite keys in it directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("default", Context.MODE_PRIVATE);
    /**
     * Robolectric's shadow of the notification manager keeps every posted notification, so tests
     * can list them or fetch one by id.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private BackendServer server;

    @Before
    public void start() throws Exception {
        // Kept so the push test can read the receipts the server recorded.
        server = TestApp.start();
        // Access is granted on the shadow, so any check the code makes before notifying passes.
        notifications.setNotificationPolicyAccessGranted(true);
        // These static fields are cleared so no manager or receiver left from an earlier test is
        // reused.
        BarNotifications.notificationManager = null;
        BarNotifications.pushReceiver = null;
        // In the background a share push posts a notification. The push test switches to
        // foreground on purpose to see the other path.
        AppMonitor.state = AppMonitor.STATE_BACKGROUND;
    }

    @After
    public void stop() {
        TestApp.stop();
        // Resets every static the tests change, so the next test starts from the defaults whatever
        // order JUnit runs them in.
        AppState.clearSession(app);
        AppState.startOnBoot = true;
        AppState.longSafetyModeSound = false;
        AppMonitor.state = AppMonitor.STATE_BACKGROUND;
        BarNotifications.notificationManager = null;
    }

    @Test
    public void settingsSyncTheBootReceiverKeepTheLongAlarmAndOpenTheLinks() throws Exception {
        signIn("Ana", "ana@example.org");
        // Boot start is turned off before Settings opens. The check below expects the boot
        // receiver component to be disabled to match.
        AppState.startOnBoot = false;
        AppState.longSafetyModeSound = false;
        HomeActivity home = openDrawerItem(R.id.nav_settings);
        SettingsFragment settings = (SettingsFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootUpReceiver.class)));
        // The footer is the version format string filled with the installed package's versionName.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(app.getString(R.string.lapa_app_version_and_copy, version),
                ((TextView) settings.getView().findViewById(R.id.lapa_app_version)).getText().toString());

        settings.safetyModeOnButton.performClick();
        assertTrue(prefs.getBoolean("long_safety_mode_sound", false));
        // Clearing the in-memory flag and reloading shows the choice came back from preferences,
        // not from the field the click set.
        AppState.longSafetyModeSound = false;
        AppState.loadSettings(app);
        assertTrue("kept across a restart", AppState.longSafetyModeSound);
        // With the key removed, a second tap on the already selected option must not write it
        // again.
        prefs.edit().remove("long_safety_mode_sound").commit();
        settings.safetyModeOnButton.performClick();
        assertFalse("the selected option writes nothing", prefs.contains("long_safety_mode_sound"));
        // The left-behind alarm vibrates 11 times with the long sound, 3 times without.
        assertEquals(22, alarmPattern().length);
        settings.safetyModeOffButton.performClick();
        assertFalse(prefs.getBoolean("long_safety_mode_sound", true));
        assertEquals(7, alarmPattern().length);

        int[] labels = {R.id.privacy_policy_label, R.id.lapa_website_label, R.id.facebook_page_label, R.id.rate_page_label};
        int[] urls = {R.string.privacy_policy_url, R.string.lapa_website_url, R.string.facebook_page_url, R.string.rate_url};
        // Each label is paired by position with its URL string. A tap must start an ACTION_VIEW
        // intent for exactly that address; other started activities are skipped.
        for (int i = 0; i < labels.length; i++) {
            settings.getView().findViewById(labels[i]).performClick();
            Intent link = startedActivity(home, Intent.ACTION_VIEW);
            assertEquals(app.getString(urls[i]), link.getDataString());
        }
        settings.contactUsLabel.performClick();
        // The mail is wrapped in a chooser. The SEND intent is its EXTRA_INTENT, addressed to the
        // support address with the support subject.
        Intent mail = startedActivity(home, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{app.getString(R.string.support_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(app.getString(R.string.support_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void deleteAccountRemovesTheUserAndItsLapasThenShowsTheWelcomeScreen() throws Exception {
        signIn("Ana", "ana@example.org");
        // The first element of the reply is a positive id, and the tag is now tied to this
        // account.
        assertTrue(TestApp.call(l -> Api.instance.api.userAgent.addLapa("LAPA-0008", l)).getInt(0) > 0);
        HomeActivity home = openDrawerItem(R.id.nav_settings);
        ((SettingsFragment) home.getSupportFragmentManager().findFragmentById(R.id.container)).deleteAccountLabel.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent[] welcome = new Intent[1];
        // Polls the started activities until one is MainActivity. Other started intents are
        // consumed and dropped along the way.
        TestApp.idleUntil(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(MainActivity.class.getName())) welcome[0] = next;
            return welcome[0] != null;
        });
        assertNotNull("back to the welcome screen", welcome[0]);
        assertTrue(home.isFinishing());
        // After deletion the session user id is -1. Logging in again with the old name and
        // password answers -2 instead of a user id.
        assertEquals(-1, AppState.userId);
        assertEquals(-2, TestApp.call(l -> Api.instance.store.userAgent.login("Ana", "secret1", "1.0", l)).getInt(0));
        // The tag went with the account: another user may add it now.
        signIn("Bob", "bob@example.org");
        assertTrue(TestApp.call(l -> Api.instance.api.userAgent.addLapa("LAPA-0008", l)).getInt(0) > 0);
    }

    @Test
    public void buyAndWalkThroughShowTheirPagesInTheWebView() throws Exception {
        signIn("Ana", "ana@example.org");
        HomeActivity home = openDrawerItem(R.id.nav_buy);
        // The buy page loads in the WebViewFragment placed in Home's container. Picking the
        // walk-through item reloads that container with the instructions URL.
        assertEquals(app.getString(R.string.str_url_lapa_buy), loadedUrl(home, R.id.container));
        select(home, R.id.nav_walk_through);
        assertEquals(app.getString(R.string.str_url_lapa_instructions), loadedUrl(home, R.id.container));
        // BuyLapaActivity shows the same buy page on its own, in frameContainer.
        BuyLapaActivity buy = Robolectric.buildActivity(BuyLapaActivity.class).setup().get();
        assertEquals(app.getString(R.string.str_url_lapa_buy), loadedUrl(buy, R.id.frameContainer));
    }

    @Test
    public void pushesPostTheirNotificationsOrRefreshHomeAndAreRegistered() throws Exception {
        // Only a user id is set here, with no sign-in. The receipts the server records carry it as
        // their first value.
        AppState.userId = 42;
        // The service is only created. push() calls its handleIntent directly, with no message
        // delivery involved.
        FirebaseNotificationsReceiver receiver = Robolectric.buildService(FirebaseNotificationsReceiver.class).create().get();
        // One share, one lost and one dynamic message, each with its own n_u_id, all while the app
        // is in the background.
        push(receiver, "n_method_id", "typeShareNotification", "n_user_name", "Bob", "n_lapa_name", "Keys", "n_u_id", "s1");
        push(receiver, "n_method_id", "typeLostNotification", "n_lapa_id", "9", "n_lapa_name", "Bag", "n_u_id", "l1");
        push(receiver, "n_method_id", "typeDynamicNotification", "n_title", "News", "n_message", "New tags",
                "n_url", "https://lapa.example/news", "n_u_id", "d1");
        List<String> titles = new ArrayList<>();
        for (Notification note : notifications.getAllNotifications()) {
            titles.add(note.extras.getString(Notification.EXTRA_TITLE));
        }
        // Three messages give three notifications. The lost title is built from the lapa name; the
        // dynamic one uses n_title as sent.
        assertEquals(3, titles.size());
        assertTrue(titles.toString(), titles.contains(app.getString(R.string.lost_lapa_notification_title, "Bag")));
        assertTrue(titles.contains("News"));

        // A lapa id that is no number drops the message.
        push(receiver, "n_method_id", "typeLostNotification", "n_lapa_id", "nine", "n_lapa_name", "Bag", "n_u_id", "l2");
        // In front, a share refreshes Home instead of notifying.
        AppMonitor.state = AppMonitor.STATE_FOREGROUND;
        push(receiver, "n_method_id", "typeShareNotification", "n_user_name", "Bob", "n_lapa_name", "Keys", "n_u_id", "s2");
        // Still three: the non-numeric lost message and the foreground share posted nothing. The
        // share went out as a share_invite broadcast instead.
        assertEquals(3, notifications.size());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "share_invite".equals(i.getAction())));

        // Receipts come back through other threads in no fixed order, so they are compared as a
        // sorted set of their printed forms.
        TreeSet<String> receipts = new TreeSet<>();
        TestApp.idleUntil(() -> {
            receipts.clear();
            for (Object[] r : server.receipts()) receipts.add(Arrays.toString(r));
            return receipts.size() >= 4;
        });
        // Each receipt reads user 42, a type number (2 share, 6 lost, 5 dynamic), the message's
        // n_u_id, then true and false. The dropped l2 message has no receipt, while the foreground
        // share s2 still has one.
        assertEquals(new TreeSet<>(Arrays.asList("[42, 2, s1, true, false]", "[42, 6, l1, true, false]",
                "[42, 5, d1, true, false]", "[42, 2, s2, true, false]")), receipts);
    }

    @Test
    public void tappingAPushOpensItsLinkOnce() throws Exception {
        AppState.userId = 42;
        FirebaseNotificationsReceiver receiver = Robolectric.buildService(FirebaseNotificationsReceiver.class).create().get();
        push(receiver, "n_method_id", "typeDynamicNotification", "n_title", "News", "n_message", "New tags",
                "n_url", "https://lapa.example/news", "n_u_id", "d1");
        push(receiver, "n_method_id", "typeDynamicNotification", "n_title", "Sale", "n_message", "Two for one",
                "n_url", "https://lapa.example/sale", "n_u_id", "d2");

        // Only the Sale notification's content intent is sent, so the started link must be its
        // URL, not the News one.
        for (Notification note : notifications.getAllNotifications()) {
            if ("Sale".equals(note.extras.getString(Notification.EXTRA_TITLE))) note.contentIntent.send();
        }
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        // The URL comes wrapped in the navigate scheme shown. The next check finds no second
        // start, so the tap opens it exactly once.
        assertEquals("googlechrome://navigate?url=https://lapa.example/sale", shadowOf(app).getNextStartedActivity().getDataString());
        assertNull("opened once", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tappingALostNotificationOpensThatLapasRadar() throws Exception {
        signIn("Ana", "ana@example.org");
        // The tag is added on the server, read back and put in AppState.lapas under its key, with
        // the initial sync marked as done.
        TestApp.call(l -> Api.instance.api.userAgent.addLapa("LAPA-0009", l));
        LapaItem bag = LapaItem.fromJson(TestApp.call(l -> Api.instance.lapaStore.lapaClient.getMyLapas(l)).getJSONObject(0));
        AppState.lapas.put(bag.key, bag);
        AppState.needsInitialSync = false;
        push(Robolectric.buildService(FirebaseNotificationsReceiver.class).create().get(), "n_method_id", "typeLostNotification",
                "n_lapa_id", String.valueOf(bag.id), "n_lapa_name", "Bag", "n_u_id", "l1");

        // The tap starts Home (on top of the detail screen's parents), which opens the lapa.
        Intent[] tapped = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntents();
        // The saved intents are the pending intent's stack in order. The last one is the Home
        // intent, launched here as the tap would launch it.
        HomeActivity home = TestApp.launch(tapped[tapped.length - 1]);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent detail = startedActivity(home, LapaDetailActivity.class);
        // Home starts the detail screen on its radar tab and makes the tapped lapa LapaService's
        // active one.
        assertEquals(AppKeys.DEFAULT_SCREEN_RADAR, detail.getStringExtra(AppKeys.DEFAULT_DETAIL_SCREEN));
        assertEquals(bag.key, LapaService.instance.activeLapa.key);
    }

    @Test
    public void ratePromptComesAfterAWeekAndEachAnswerIsKept() throws Exception {
        // The prompt's notification is looked up by id 13 throughout; a null lookup means no
        // prompt is showing.
        RateAppPrompt prompt = RateAppPrompt.getInstance(app);
        // KEY_SINCE has not been moved back yet, so the delay has not passed and nothing is
        // posted.
        prompt.showIfDue();
        assertNull("not on the first day", notifications.getNotification(13));
        Notification note = promptAfterAWeek(prompt);
        note.deleteIntent.send();                      // swiped away: not now
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertNull(notifications.getNotification(13));
        // Swiping away is not a final answer: nothing is posted right away, but promptAfterAWeek
        // below posts the prompt again.
        prompt.showIfDue();
        assertNull("not again right away", notifications.getNotification(13));

        promptAfterAWeek(prompt).actions[0].actionIntent.send();   // Cancel: no
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        // Declining is final: even with another week passed, nothing is posted.
        weekPassed();
        prompt.showIfDue();
        assertNull("never after no", notifications.getNotification(13));

        // The answer key is cleared so the prompt can be shown again to try the other action.
        prefs.edit().remove(RateAppPrompt.KEY_ANSWERED).commit();
        promptAfterAWeek(prompt).actions[1].actionIntent.send();   // OK: the store page
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        // The OK action starts ACTION_VIEW on rate_url and removes the notification.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(app.getString(R.string.rate_url), store.getDataString());
        assertNull(notifications.getNotification(13));
        weekPassed();
        prompt.showIfDue();
        assertNull("never after rating", notifications.getNotification(13));
    }

    /**
     * Moves the start time back past the delay, calls showIfDue and fails unless notification 13
     * was posted. It returns that notification for the caller to act on.
     */
    private Notification promptAfterAWeek(RateAppPrompt prompt) {
        weekPassed();
        prompt.showIfDue();
        Notification note = notifications.getNotification(13);
        assertNotNull(note);
        return note;
    }

    private void weekPassed() {
        // KEY_SINCE is set to now minus PROMPT_DELAY_MS minus 1 ms, so the delay has just passed.
        prefs.edit().putLong(RateAppPrompt.KEY_SINCE, System.currentTimeMillis() - RateAppPrompt.PROMPT_DELAY_MS - 1).commit();
    }

    private long[] alarmPattern() {
        // The alarm's sounds play (the media player knows them).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Posts the alarm for lapa 7 with false as its last argument and returns the shadow
        // vibrator's latest pattern. Its length depends on the long-sound setting.
        BarNotifications.showLapaNotification(app, 7, "LAPA-0007", "Home", false);
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    private static void push(FirebaseNotificationsReceiver receiver, String... keysAndValues) {
        // The action is the one push delivery uses. Extras come as key, value pairs, so an odd
        // count throws ArrayIndexOutOfBoundsException at the last key.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < keysAndValues.length; i += 2) intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        // handleIntent is called directly, then the main looper runs 10 ms so posted work finishes
        // before the caller checks.
        receiver.handleIntent(intent);
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    private HomeActivity openDrawerItem(int item) {
        // Opens Home through TestApp.launch, then picks one drawer entry.
        HomeActivity home = TestApp.launch(new Intent(app, HomeActivity.class));
        select(home, item);
        return home;
    }

    private static void select(HomeActivity home, int item) {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // The listener is called directly with the menu item. Pending fragment transactions run at
        // once, so the new fragment is in the container when the caller looks.
        home.onNavigationItemSelected(drawer.getMenu().findItem(item));
        home.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    private static String loadedUrl(FragmentActivity activity, int container) {
        WebViewFragment page = (WebViewFragment) activity.getSupportFragmentManager().findFragmentById(container);
        // The shadow WebView reports the last URL passed to loadUrl.
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    /** The next activity started of this class (the screens may start others before it). */
    private static Intent startedActivity(FragmentActivity activity, Class<?> screen) {
        // Each call consumes one started intent, so non-matching ones are dropped. When none are
        // left, the AssertionError names the missing screen.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) return next;
        }
        throw new AssertionError("no " + screen.getSimpleName());
    }

    /** The next activity started with this action (the screens may start others before it). */
    private static Intent startedActivity(FragmentActivity activity, String action) {
        // Same consuming search as above, matched on the intent action instead of the component
        // class.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (action.equals(next.getAction())) return next;
        }
        throw new AssertionError("no " + action);
    }

    private void signIn(String name, String email) throws Exception {
        // Creates the account through TestApp, then logs the store's user agent in with the same
        // password so later API calls run as this user. Name and email are copied into AppState
        // for the screens.
        AppState.userId = TestApp.account(name, email, "secret1");
        TestApp.call(l -> Api.instance.store.userAgent.login(name, "secret1", "1.0", l));
        AppState.userName = name;
        AppState.userEmail = email;
    }
}
