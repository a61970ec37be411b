/*
 * Robolectric tests of HomeActivity, its drawer, its notifications and the detail and edit
 * screens, all run against a local BackendServer. Setup registers two accounts through the real
 * API client. It logs in as the first to add two lapas and share them with the second, then as the
 * second (bob) to add one of his own, and makes bob the signed-in user in AppState. Tests build
 * Home and wait for its asynchronous sync. Replies arrive on other threads and are posted to the
 * main looper, so await and idle alternate looper time with short real sleeps. Afterwards the
 * statics are reset, the server is stopped and Firebase's instances are cleared.
 */
package lanratia.lapaapp.UI.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static lanratia.lapaapp.TestApp.call;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import lanratia.lapaapp.AccessToken;
import lanratia.lapaapp.AppKeys;
import lanratia.lapaapp.AppState;
import lanratia.lapaapp.HomeFragment;
import lanratia.lapaapp.LapaItem;
import lanratia.lapaapp.LapaListFragment;
import lanratia.lapaapp.PhotoDownloader;
import lanratia.lapaapp.PublicLapaCallback;
import lanratia.lapaapp.PublicLapaFetchRunnable;
import lanratia.lapaapp.MapFragment;
import lanratia.lapaapp.R;
import lanratia.lapaapp.ReportAsLostFragment;
import lanratia.lapaapp.ScanFragment;
import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.TestApp;
import lanratia.lapaapp.UI.MainActivity;
import lanratia.lapaapp.UI.lapa_detail.LapaDetailActivity;
import lanratia.lapaapp.UI.new_lapa.EditLapaActivity;
import lanratia.lapaapp.WebViewFragment;
import lanratia.lapaapp.backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Home and log out against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private BackendServer server;
    private Application app;
    /**
     * The id register returned for the second account. It is used for per-user API calls and
     * server lookups.
     */
    private int bob;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Only the backend is started, not the app's start-up; Api.initialize builds the client
        // directly on the new URLs.
        server = TestApp.startBackend();
        Api.initialize(app, false);
        TestApp.reset();
        // With access granted, Home does not ask for Do Not Disturb access. The test that checks
        // that request turns it back off.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        // The service is created before any Home, so LapaService.instance exists for the
        // public-lapa callback and for the activeLapa checks.
        LapaService.getOrCreate(app);
        // The phone's Bluetooth is on (Home in front asks for it otherwise).
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Ana shares two of her lapas with Bob, who has one of his own and is the app's user.
        TestApp.account("Ana", "ana@example.org", "secret1");
        bob = TestApp.account("Bob", "bob@example.org", "secret2");
        // Each login switches the client's session, so the lapas added next belong to whoever is
        // logged in.
        call(l -> Api.instance.store.userAgent.login("Ana", "secret1", "1.0", l));
        share(addLapa("LPA00A1B2", "Keys"));
        share(addLapa("LPA00C3D4", "Bag"));
        call(l -> Api.instance.store.userAgent.login("Bob", "secret2", "1.0", l));
        addLapa("LPB00E5F6", "Wallet");
        // Setup stores no preferences, so the user is set directly in AppState. Tests that need a
        // stored user call storeUser.
        AppState.userId = bob;
        AppState.userName = "Bob";
        AppState.userEmail = "bob@example.org";
    }

    @After
    public void stop() {
        TestApp.reset();
        TestApp.stop();
        // Clearing Firebase's instances lets the next test initialize it again in its own
        // application.
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void homeSyncsMyLapasWithTheirPhotosAndAnAcceptedShareJoinsTheFriendsTab() throws Exception {
        // Bob's wallet has a photo in the stand-in's store; Home fetches the store's keys itself.
        storePhoto("LPB00E5F6");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeFragment fragment = homeFragment(home);
        // Only one tab exists until a share is accepted, as the later title assertion checks.
        await(() -> tiles(fragment, R.string.str_tab_my_lapas).equals(Arrays.asList("Wallet")));
        assertEquals(1, fragment.tabTitles.size());
        assertFalse(AppState.needsInitialSync);
        // The downloaded photo is saved under "c_" + key + ".png" in the photo directory.
        await(() -> new File(AppState.photoDirectory, "c_LPB00E5F6.png").isFile());
        // The device's push token and time zone reach the stand-in (updateToken).
        await(() -> !server.pushToken(bob)[0].isEmpty());
        // The server records the token and the time-zone ID as a pair per user.
        assertArrayEquals(new String[] {FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(),
                TimeZone.getDefault().getID()}, server.pushToken(bob));

        // One dialog per invitation: no to the bag, then yes to the keys.
        await(() -> invitations().size() == 2);
        // Slot 0 holds the bag's dialog and slot 1 the keys'. Each is found by its formatted
        // message, since the order in which they show is not fixed.
        AlertDialog[] dialogs = new AlertDialog[2];
        for (AlertDialog dialog : invitations()) {
            String message = shadowOf(dialog).getMessage().toString();
            boolean keys = message.equals(home.getString(R.string.str_share_message, "Ana", "Keys"));
            assertTrue(message, keys || message.equals(home.getString(R.string.str_share_message, "Ana", "Bag")));
            dialogs[keys ? 1 : 0] = dialog;
        }
        dialogs[0].getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The wait for the bag's key marks that the decline was handled before the keys'
        // invitation is accepted.
        await(() -> AppState.lapas.containsKey("LPA00C3D4"));
        dialogs[1].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> tiles(fragment, R.string.str_tab_friends_lapas).equals(Arrays.asList("Keys")));
        assertEquals(home.getString(R.string.str_tab_friends_lapas), fragment.tabTitles.get(1));
        // Reloading from storage checks the saved shared flag, not only the copy in memory.
        AppState.loadLapas(app);
        assertTrue("saved as shared", AppState.lapas.get("LPA00A1B2").isShared);
        // The stand-in agrees: the keys are Bob's to see, the bag's invitation is gone.
        assertEquals(2, call(l -> Api.instance.myLapasStore.myLapasApi.fetchMyLapas(bob, l)).length());
        assertEquals(0, call(l -> Api.instance.sharingStore.service.getSharingInvitations(bob, l)).length());
    }

    @Test
    public void aLeftShareAndALostLapaSeenNearbyTurnTheFriendsTabIntoThePublicTab() throws Exception {
        // Ana's umbrella is reported lost and public; Bob has taken her keys, not her bag.
        call(l -> Api.instance.store.userAgent.login("Ana", "secret1", "1.0", l));
        int umbrella = addLapa("LPA00E7E8", "Umbrella");
        call(l -> Api.instance.services.lapaApi.reportAsLost(umbrella, true, true, l));
        call(l -> Api.instance.store.userAgent.login("Bob", "secret2", "1.0", l));
        JSONArray invited = call(l -> Api.instance.sharingStore.service.getSharingInvitations(bob, l));
        for (int i = 0; i < invited.length(); i++) {
            int id = invited.getJSONObject(i).getInt("id");
            boolean keys = invited.getJSONObject(i).getString("name").equals("Keys");
            // Only the invitation named Keys is accepted; every other one is declined.
            call(l -> Api.instance.sharingStore.service.answerSharingInvitation(bob, id, keys, l));
        }
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeFragment fragment = homeFragment(controller.get());
        await(() -> tiles(fragment, R.string.str_tab_friends_lapas).equals(Arrays.asList("Keys")));

        // Away from Home, Bob leaves the keys' share (as its edit screen does) and the umbrella's
        // tag is seen nearby (the stand-in's answer to the service's question).
        controller.pause();
        AppState.lapas.remove("LPA00A1B2");
        JSONArray found = call(l -> Api.instance.publicLapaApi.calls.getPublicLapa("LPA00E7E8", l));
        // The server's reply is passed to PublicLapaCallback by hand, on the path the service
        // takes when it asks about a tag it has seen.
        new PublicLapaCallback(new PublicLapaFetchRunnable(LapaService.instance), "LPA00E7E8").onSuccess(found);
        controller.resume();
        await(() -> tiles(fragment, R.string.str_tab_public_lapas).equals(Arrays.asList("Umbrella")));
        // Once the friends tab has nothing left to show it is gone, and the public tab takes its
        // place.
        assertEquals(Arrays.asList(app.getString(R.string.str_tab_my_lapas), app.getString(R.string.str_tab_public_lapas)), fragment.tabTitles);
    }

    @Test
    public void scrolledTilesShowThePhotoMaskOnlyOverAPhoto() throws Exception {
        // Bob's tags of the first model (a mask over the photo), more than Home shows at once: his
        // pen has a photo in the stand-in's store, his caps none.
        addLapa("LPA00F1F2", "Pen");
        // %02X names the caps LPA00F300 to LPA00F30B, twelve lapas.
        for (int i = 0; i < 12; i++) addLapa(String.format("LPA00F3%02X", i), "Cap");
        storePhoto("LPA00F1F2");

        HomeFragment fragment = homeFragment(Robolectric.buildActivity(HomeActivity.class).setup().get());
        await(() -> !tiles(fragment, R.string.str_tab_my_lapas).isEmpty() && new File(AppState.photoDirectory, "c_LPA00F1F2.png").isFile());
        // The extra half second lets the pen's tile bind its downloaded photo before scrolling.
        idle(500);
        RecyclerView grid = (RecyclerView) fragment.tabsAdapter.tabFragments.get(fragment.getString(R.string.str_tab_my_lapas)).getView();
        // Scrolled down and up, the grid binds its tiles' views to other lapas.
        for (int dy : new int[] {0, 5000, -5000, 5000}) {
            // Scrolling recycles tile views, so a view that once showed the pen and is later bound
            // to a cap must lose its mask.
            grid.scrollBy(0, dy);
            idle(100);
            for (View tile : tileViews(fragment, R.string.str_tab_my_lapas)) {
                String name = ((TextView) tile.findViewById(R.id.lapa_item_title)).getText().toString();
                if (name.equals("Wallet")) continue;   // the beacon model, which has no mask
                // The mask drawable must be present exactly when the tile is the pen's.
                assertEquals(name, name.equals("Pen"), ((ImageView) tile.findViewById(R.id.imageViewMaskLapa2)).getDrawable() != null);
            }
        }
    }

    @Test
    public void withoutDoNotDisturbAccessHomeAsksForItAndAllowOnAPhoneWithoutItsSettingsKeepsHome() throws Exception {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(false);
        // With no initial sync, the only dialog Home shows is the Do Not Disturb request.
        AppState.needsInitialSync = false;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AlertDialog request = home.dialog;
        assertTrue(request.isShowing());
        assertEquals(home.getString(R.string.str_allow_do_not_disturb_description), shadowOf(request).getMessage().toString());
        // This phone has no screen for the access.
        shadowOf(app).checkActivities(true);
        request.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(request.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void offlineHomeSkipsTheSync() throws Exception {
        TestApp.offline();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Two seconds pass with no network. The sync never runs, so the flag stays set, nothing is
        // loaded and only one tab shows.
        idle(2000);
        assertTrue(AppState.needsInitialSync);
        assertTrue(AppState.lapas.isEmpty());
        assertEquals(1, homeFragment(home).tabTitles.size());
    }

    @Test
    public void theNextStartsSyncBringsTheServersChangesToAStoredLapa() throws Exception {
        // Bob's wallet is stored by a first sync; then it is renamed and reported lost elsewhere.
        TestApp.storeUser(bob, "Bob", "bob@example.org", false);
        // A first Home sync saves the wallet to storage.
        Robolectric.buildActivity(HomeActivity.class).setup();
        await(() -> AppState.lapas.containsKey("LPB00E5F6"));
        int id = AppState.lapas.get("LPB00E5F6").id;
        // The rename and the lost report go through the API directly, without the app knowing.
        call(l -> Api.instance.lapas.client.updateLapa(id, "Purse", "", "other", 0, false, l));
        call(l -> Api.instance.services.lapaApi.reportAsLost(id, true, false, l));

        TestApp.reset();
        // reset clears memory and restart reruns start-up from stored preferences, as a new
        // process would. The 1 s of looper time runs start-up's posted work before Home is built.
        TestApp.restart();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        HomeFragment fragment = homeFragment(Robolectric.buildActivity(HomeActivity.class).setup().get());
        await(() -> tiles(fragment, R.string.str_tab_my_lapas).equals(Arrays.asList("Purse")));
        AppState.loadLapas(app);
        // Reading back from storage checks that the sync saved the server's changes.
        assertEquals("Purse", AppState.lapas.get("LPB00E5F6").name);
        assertTrue(AppState.lapas.get("LPB00E5F6").reportedLost);
    }

    @Test
    public void tappingAThemedTileDownloadsItsThemeAndOpensItsDetailScreenWithItsHeaderIcons() throws Exception {
        // Bob's wallet and purse, both reported lost, are given themes 7 (white header icons) and
        // 1 (black) on the stand-in (its admin path); Home's sync brings them.
        addLapa("LPB00A7A8", "Purse");
        server.theme("LPB00E5F6", 7);
        server.theme("LPB00A7A8", 1);
        JSONArray mine = call(l -> Api.instance.myLapasStore.myLapasApi.fetchMyLapas(bob, l));
        for (int i = 0; i < mine.length(); i++) {
            // Every lapa of bob's is reported lost.
            int id = mine.getJSONObject(i).getInt("id");
            call(l -> Api.instance.services.lapaApi.reportAsLost(id, true, false, l));
        }
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        HomeFragment fragment = homeFragment(home);
        await(() -> tileViews(fragment, R.string.str_tab_my_lapas).size() == 2);
        assertEquals(7, AppState.lapas.get("LPB00E5F6").theme.id);

        // Each row pairs a tile name with its theme id, and silentSpotIcons lines up by index:
        // theme 7 expects the white icon and theme 1 the black one.
        String[][] expected = {{"Wallet", "7"}, {"Purse", "1"}};
        int[] silentSpotIcons = {R.drawable.icon_silent_spots_white, R.drawable.icon_silent_spots};
        for (int i = 0; i < 2; i++) {
            String name = expected[i][0];
            tapTile(fragment, name);
            // The tap opens the detail screen only after the theme is downloaded, which is why the
            // main and ring images are checked next.
            await(() -> shadowOf(home).peekNextStartedActivity() != null);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(LapaDetailActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(Integer.parseInt(expected[i][1]), LapaService.instance.activeLapa.theme.id);
            assertTrue(AppState.themeImages.get("main").isFile());
            assertTrue(AppState.themeImages.get("ring").isFile());

            // Home is paused as the detail screen covers it, and resumed at the end of each round.
            controller.pause();
            LapaDetailActivity detail = TestApp.launch(started);
            assertEquals(name, detail.titleText.getText().toString());
            assertEquals(5, LapaDetailActivity.bottomNavigation.getMenu().size());
            assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ScanFragment);
            assertEquals(silentSpotIcons[i], shadowOf(detail.silentSpotIcon.getDrawable()).getCreatedFromResId());
            detail.editIcon.performClick();
            EditLapaActivity edit = TestApp.launch(shadowOf(detail).getNextStartedActivityForResult().intent);
            assertFalse(edit.isFinishing());
            assertEquals(name, edit.nameField.getText().toString());
            detail.backIcon.performClick();
            assertTrue(detail.isFinishing());
            // Clearing the recorded starts lets the next round's wait see only its own detail
            // screen.
            shadowOf(app).clearNextStartedActivities();
            controller.resume();   // back on Home
        }
    }

    @Test
    public void aThemeThatNamesNoImagesShowsItsTileAndOpensItsDetailScreen() throws Exception {
        // The wallet as an earlier sync kept it, its theme naming no images and no colours.
        JSONObject wallet = call(l -> Api.instance.myLapasStore.myLapasApi.fetchMyLapas(bob, l)).getJSONObject(0);
        // The theme has only id, name and version, with no images or colours, and is put in
        // AppState before Home opens.
        wallet.put("theme", new JSONObject().put("id", 5).put("name", "plain").put("version", 1));
        AppState.lapas.put("LPB00E5F6", LapaItem.fromJson(wallet));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tapTile(homeFragment(home), "Wallet");
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        LapaDetailActivity detail = TestApp.launch(shadowOf(home).getNextStartedActivity());
        assertEquals("Wallet", detail.titleText.getText().toString());
        assertEquals(5, LapaDetailActivity.bottomNavigation.getMenu().size());
    }

    @Test
    public void lapasInRangeAreNotifiedAsTheStandInSaysAndATapOpensTheRadarOrTheMap() throws Exception {
        // Bob reports his wallet lost through the app; the stand-in tells of his purse in the short form.
        addLapa("LPB00A7A8", "Purse");
        TestApp.storeUser(bob, "Bob", "bob@example.org", false);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeFragment fragment = homeFragment(controller.get());
        tapTile(fragment, "Wallet");
        controller.pause();
        LapaDetailActivity detail = TestApp.launch(shadowOf(controller.get()).getNextStartedActivity());
        // Item 4 selects the report-as-lost tab. Items 0 and 1 are the radar and map tabs that are
        // checked later.
        LapaDetailActivity.bottomNavigation.setSelectedItemId(4);
        idle(500);
        ReportAsLostFragment.reportButton.performClick();
        idle(1000);
        detail.getSupportFragmentManager().findFragmentByTag("fragmentLostSocial").getView().findViewById(R.id.bt_accept).performClick();
        await(() -> LapaService.instance.activeLapa.reportedLost);
        // The server is told to notify about the purse in the short form.
        server.compactNotification("LPB00A7A8", true);

        // The app's next start loads the stored lapas and syncs them, then their tags come in range.
        TestApp.reset();
        TestApp.restart();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The wait ends once both lapas are loaded and the wallet is marked to notify when in
        // range.
        await(() -> AppState.lapas.size() == 2 && AppState.lapas.get("LPB00E5F6").notifyInRange);
        LapaItem wallet = AppState.lapas.get("LPB00E5F6"), purse = AppState.lapas.get("LPB00A7A8");
        // The phone's location is on and allowed (the map tab asks for it otherwise).
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        String[] screens = {AppKeys.DEFAULT_SCREEN_RADAR, AppKeys.DEFAULT_SCREEN_MAP};
        // The wallet, reported lost, expects a tagged notification that opens the radar. The purse
        // expects an untagged location notification that opens the map.
        String[] tags = {AppKeys.TAG_NEAR_MY_LOST, null};
        String[] titles = {app.getString(R.string.lost_lapa_notification_title, "Wallet"), app.getString(R.string.str_location_updated_title)};
        LapaItem[] lapas = {wallet, purse};
        for (int i = 0; i < 2; i++) {
            TestApp.connectedTag(lapas[i].key);
            // Notifications are looked up by tag and the lapa's id.
            Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(tags[i], lapas[i].id);
            assertEquals(titles[i], notice.extras.getString(Notification.EXTRA_TITLE));
            Intent[] tapped = shadowOf(notice.contentIntent).getSavedIntents();
            // The last saved intent of the notification's PendingIntent is the one launched as
            // Home.
            HomeActivity opened = TestApp.launch(tapped[tapped.length - 1]);
            await(() -> shadowOf(opened).peekNextStartedActivity() != null);
            Intent started = shadowOf(opened).getNextStartedActivity();
            assertEquals(screens[i], started.getStringExtra(AppKeys.DEFAULT_DETAIL_SCREEN));
            assertEquals(lapas[i].key, LapaService.instance.activeLapa.key);
            // Home's intent no longer carries EXTRA_TAG once it has routed to the detail screen.
            assertFalse(opened.getIntent().hasExtra(AppKeys.EXTRA_TAG));
            detail = TestApp.launch(started);
            idle(500);
            Object tab = detail.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            assertEquals(i == 0 ? ScanFragment.class : MapFragment.class, tab.getClass());
            // The selected bottom item's id equals the index: 0 is the radar and 1 is the map.
            assertEquals(i, LapaDetailActivity.bottomNavigation.getSelectedItemId());
            shadowOf(app).clearNextStartedActivities();
        }
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lapa_details_map).getVisibility());
    }

    @Test
    public void drawerShowsTheUserAndSwitchesScreens() throws Exception {
        AppState.needsInitialSync = false;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        com.google.android.material.navigation.NavigationView drawer = home.findViewById(R.id.nav_view);
        assertEquals("Bob", ((TextView) drawer.getHeaderView(0).findViewById(R.id.textViewNameUser)).getText().toString());
        assertEquals("bob@example.org", ((TextView) drawer.getHeaderView(0).findViewById(R.id.textViewEmail)).getText().toString());

        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_walk_through));
        idle(100);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WebViewFragment);
        assertEquals(home.getString(R.string.menu_walk_through), title(home));
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_home));
        idle(100);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertEquals(home.getString(R.string.STRING_LAPA_APP), title(home));
    }

    @Test
    public void logOutAsksThenSignsOutEverywhereAndReturnsToWelcome() throws Exception {
        // The account is marked as a Facebook one and has a current access token, so logging out
        // must also clear that token.
        app.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean("is_facebook_account", true).apply();
        AccessToken.setCurrentAccessToken(new AccessToken("token", "42", new ArrayList<>(), new ArrayList<>()));
        AppState.needsInitialSync = false;
        // An empty item is placed in AppState.lapas, so the assertion that it ends up empty shows
        // that logout clears it.
        AppState.lapas.put("LPB00E5F6", new LapaItem());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        com.google.android.material.navigation.NavigationView drawer = home.findViewById(R.id.nav_view);

        // The session token before logout is kept to compare with the one that follows.
        String session = Api.token;
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_logout));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.logout_dialog_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals(-1, AppState.userId);
        assertTrue(AppState.lapas.isEmpty());
        assertNull(AccessToken.getCurrentAccessToken());
        // The stand-in retired the session: the next request gets a new token.
        idle(1000);
        // A request after logout must obtain a new token.
        call(l -> Api.instance.sharingStore.service.getSharingInvitations(bob, l));
        assertFalse(session.equals(Api.token));
    }

    private static HomeFragment homeFragment(HomeActivity home) {
        return (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String title(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.action_bar_title)).getText().toString();
    }

    /**
     * Collects every AlertDialog still showing; any other dialog open at that moment would be
     * counted too.
     */
    private static List<AlertDialog> invitations() {
        List<AlertDialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) dialogs.add((AlertDialog) dialog);
        }
        return dialogs;
    }

    /** The tiles the tab with this title shows. */
    private static List<View> tileViews(HomeFragment fragment, int title) {
        List<View> tiles = new ArrayList<>();
        LapaListFragment tab = fragment.tabsAdapter.tabFragments.get(fragment.getString(title));
        // A tab that is missing gives an empty list. A RecyclerView's children are only the tiles
        // currently laid out, not every lapa.
        RecyclerView grid = tab == null ? null : (RecyclerView) tab.getView();
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) tiles.add(grid.getChildAt(i));
        return tiles;
    }

    private static List<String> tiles(HomeFragment fragment, int title) {
        List<String> names = new ArrayList<>();
        for (View tile : tileViews(fragment, title)) {
            names.add(((TextView) tile.findViewById(R.id.lapa_item_title)).getText().toString());
        }
        return names;
    }

    /** A tap on the image of the my-lapas tile with this name, once Home shows it. */
    private static void tapTile(HomeFragment fragment, String name) throws InterruptedException {
        await(() -> tiles(fragment, R.string.str_tab_my_lapas).contains(name));
        // Names and views come from the same children in the same order, so a name's index picks
        // out its tile.
        tileViews(fragment, R.string.str_tab_my_lapas).get(tiles(fragment, R.string.str_tab_my_lapas).indexOf(name))
                .findViewById(R.id.lapa_item_image).performClick();
    }

    private int addLapa(String address, String name) throws Exception {
        // The reply's first element is the new lapa's id. The name is then set by a separate
        // update.
        int id = call(l -> Api.instance.api.userAgent.addLapa(address, l)).getInt(0);
        call(l -> Api.instance.lapas.client.updateLapa(id, name, "", "other", 0, false, l));
        return id;
    }

    private void share(int lapaId) throws Exception {
        call(l -> Api.instance.services.socialApi.shareByEmail(lapaId, "bob@example.org", l));
    }

    /** Volley, S3 and the theme download answer on other threads; the main looper runs the rest. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms of looper time, about 10 s, with a real sleep in each round.
        // The final assertion fails if the condition still doesn't hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) idle(20);
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void idle(long millis) throws InterruptedException {
        // The looper moves in 20 ms steps with 10 ms real sleeps, so idle(500) runs 25 steps.
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Puts a photo for the lapa into the stand-in's store, with the keys Home fetches itself. */
    private static void storePhoto(String key) throws Exception {
        // subscribe returns the access key, the secret key and the bucket. The keys are set only
        // for the upload and cleared after it, so Home must fetch them itself.
        JSONArray store = call(l -> Api.instance.storage.client.subscribe(l));
        AppState.s3AccessKey = store.getString(0);
        AppState.s3SecretKey = store.getString(1);
        File photo = File.createTempFile(key, ".png");
        // A 40 × 40 RGB image, all black, is written as a PNG for the upload.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
        PhotoDownloader.s3Client().putObject(store.getString(2), key + ".png", photo);
        AppState.s3AccessKey = AppState.s3SecretKey = null;
    }
}
