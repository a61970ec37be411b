/*
 * Exercises LapaDetailActivity, its scan and map fragments and LapaService's background jobs
 * against the TestApp backend, tags made with LapaTag, and Robolectric shadows for location,
 * notifications and dialogs. Before each test, start brings up the backend, initializes Api for
 * the Robolectric Application, resets TestApp, grants location permissions and turns location
 * providers on. After each test, stop resets, stops and clears Firebase instances. The detail
 * screen reads the lapa that LapaService holds as active, so tests call lapa or active before
 * open. Time moves only by idling the main looper with its clock, and await covers replies that
 * arrive from other threads.
 */
package lanratia.lapaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static lanratia.lapaapp.TestApp.call;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.UI.home.HomeActivity;
import lanratia.lapaapp.UI.lapa_detail.LapaDetailActivity;
import lanratia.lapaapp.UI.new_lapa.EditLapaActivity;
import lanratia.lapaapp.tag.LapaTag;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The lapa detail screen and the location and public-lapa background jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LapaDetailTest {
    /**
     * The Bluetooth name most tests use; its LPA prefix makes it a standard tag under
     * LapaItem.typeOf, as LapaItemTest checks.
     */
    private static final String TAG_NAME = "LPA00A1B2";
    private Application app;
    private Api api;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.startBackend();
        // The backend is already running when Api is initialized, and the instance returned here
        // is the one every call helper in this class goes through.
        api = Api.initialize(app, false);
        TestApp.reset();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Location starts on for every test; the map test switches it off later to reach the
        // snackbar branch.
        location(true);
    }

    @After
    public void stop() {
        TestApp.reset();
        TestApp.stop();
        // publicLostLapaSeenNearbyIsNotifiedAndOpensFromItsTileAndItsNotification initializes the
        // default FirebaseApp, so clearing here keeps the next test from finding one already
        // registered.
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void detailScreenBuildsItsTabsSwitchesFragmentsAndClosesWithoutAnActiveLapa() {
        LapaItem lapa = lapa("A very long name for my keys");
        // Paired, shareable and reportable together give the full set of five tabs checked below.
        lapa.isPaired = lapa.canShare = lapa.canReport = true;
        LapaDetailActivity activity = open();
        // A title longer than 19 characters keeps its first 19 plus an ellipsis: "A very long name
        // for my keys" becomes "A very long name fo...".
        assertEquals("A very long name fo...", ((TextView) activity.findViewById(R.id.titleActivity)).getText().toString());
        BottomNavigationView tabs = activity.findViewById(R.id.bottomNavigationDetail);
        assertEquals(5, tabs.getMenu().size());
        assertTrue(shown(activity) instanceof ScanFragment);
        // Menu item id 1 is the map tab; the one-second idle lets the fragment transaction run
        // before the shown fragment is read.
        tabs.setSelectedItemId(1);
        idle(Duration.ofSeconds(1));
        assertTrue(shown(activity) instanceof MapFragment);

        // unpaired: scan, map and safety only
        lapa.isPaired = false;
        // The same LapaItem is still active, so a new screen rebuilds its tabs from the changed
        // isPaired flag.
        tabs = open().findViewById(R.id.bottomNavigationDetail);
        assertEquals(3, tabs.getMenu().size());
        // Tab ids stay fixed: the unpaired menu drops id 2 but keeps id 3, so an id does not shift
        // with the tab count.
        assertNotNull(tabs.getMenu().findItem(3));
        assertNull(tabs.getMenu().findItem(2));

        // With no active lapa left, a freshly set-up detail activity has nothing to show and must
        // already be finishing when setup returns.
        LapaService.instance.deactivateActive();
        assertTrue(Robolectric.buildActivity(LapaDetailActivity.class).setup().get().isFinishing());
    }

    @Test
    public void radarStepsToFoundItAsTheTagComesNearAndTheBeepRingsIt() {
        // The tag is told to expect the key the app derives from TAG_NAME through the Api helper,
        // the same derivation the app's side uses.
        LapaTag tag = LapaTag.create(TAG_NAME, "C0:FF:EE:00:A1:B2").expectKey(api.getHelper().encryptLapaId(TAG_NAME));
        lapa("Keys");
        LapaDetailActivity activity = open();
        TextView message = activity.findViewById(R.id.lapa_detail_state_message);
        View beep = activity.findViewById(R.id.lapa_detail_beep_image);
        assertEquals(app.getString(R.string.lapa_detail_keep_moving), message.getText().toString());
        beep.performClick();   // no signal yet: the beep does nothing

        // An RSSI of -50 puts the tag close, and 20 seconds of looper time cover scanning and
        // connecting before the state is read.
        tag.near(-50);
        idle(Duration.ofSeconds(20));
        assertTrue(tag.isConnected());
        // Being found and connected does not by itself make the tag beep; only the click below
        // does.
        assertFalse(tag.isBeeping());
        assertEquals(app.getString(R.string.lapa_detail_found_it), message.getText().toString());
        beep.performClick();
        idle(Duration.ofSeconds(2));
        assertTrue(tag.isBeeping());

        tag.far();   // the link drops at once, the tag counts as gone once unseen for 45 s
        // Sixty seconds is past the 45-second unseen limit, so the message must be back at keep
        // moving.
        idle(Duration.ofSeconds(60));
        assertEquals(app.getString(R.string.lapa_detail_keep_moving), message.getText().toString());
    }

    @Test
    public void contactOwnerOpensTheMailComposerOnlyWhenTheOwnerAllowsIt() {
        LapaItem lapa = lapa("Keys");
        // All three fields are needed for the composer's contents: the address becomes the
        // recipient, and the contact name and lapa name fill the body.
        lapa.contactOwnerEnabled = true;
        lapa.ownerEmail = "ana@example.org";
        lapa.contactName = "Bob";
        LapaDetailActivity activity = open();
        TextView contact = activity.findViewById(R.id.textviewContactOwner);
        assertEquals(View.VISIBLE, contact.getVisibility());
        contact.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The contact control opens a list dialog, and its first item leads to the mail composer.
        shadowOf(dialog).clickOnItem(0);
        // The mail intent reaches the test wrapped in a chooser, so the SENDTO intent is read back
        // from its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // For a mailto URI the scheme-specific part is the recipient address.
        assertEquals("ana@example.org", mail.getData().getSchemeSpecificPart());
        assertEquals(app.getString(R.string.lapa_detail_send_email_subject, "Keys"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.email_contact_owner, "Bob", "Keys"), mail.getStringExtra(Intent.EXTRA_TEXT));

        // A company lapa hides the contact control even with contact enabled; the flag is read
        // when the next screen opens.
        lapa.isCompany = true;
        assertEquals(View.GONE, open().findViewById(R.id.textviewContactOwner).getVisibility());
    }

    @Test
    public void contactOwnerWithoutAnOwnerEmailOpensTheComposerFromTheScreensDialog() {
        LapaItem lapa = lapa("Keys");
        lapa.contactOwnerEnabled = true;
        // With no owner email the composer still opens, addressed to nobody, as the empty
        // scheme-specific part below shows.
        lapa.ownerEmail = null;
        LapaDetailActivity activity = open();
        activity.findViewById(R.id.textviewContactOwner).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's context wraps the activity itself, so the dialog is built from the screen
        // rather than from the Application.
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
        shadowOf(dialog).clickOnItem(0);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());
    }

    @Test
    public void mapTabOpenedOnceTheLapaIsNoLongerActiveShowsNoLocation() {
        lapa("Keys");
        LapaDetailActivity activity = open();
        // Deactivating after the screen is already open means the map tab is created with no
        // active lapa to look up.
        LapaService.instance.deactivateActive();
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationDetail)).setSelectedItemId(1);
        idle(Duration.ofSeconds(1));
        assertEquals("", ((TextView) activity.findViewById(R.id.lapa_detail_map_last_view)).getText().toString());
    }

    @Test
    public void companyLapaShowsItsLogoAndALogoThatIsNoUrlIsNotLoaded() throws Exception {
        signIn();
        // The first element of addCompany's reply is read as the new company's id.
        int company = call(l -> api.companyApi.requests.addCompany("Acme", "tags", "", "https://acme.example.org", l)).getInt(0);
        call(l -> api.api.userAgent.addLapa(TAG_NAME, l));
        call(l -> api.companyApi.requests.associateLapasToCompany(company, new String[]{TAG_NAME}, l));
        // The lapa is rebuilt from getMyLapas so that its companyInfo, including the logo URL,
        // comes from the backend rather than being set by hand.
        LapaItem lapa = active(LapaItem.fromJson(call(l -> api.lapaStore.lapaClient.getMyLapas(l)).getJSONObject(0)));
        LapaDetailActivity activity = open();
        ImageView logo = activity.findViewById(R.id.logoImageView);
        // The logo loads asynchronously, so the test waits for a drawable before checking the
        // banner.
        await(() -> logo.getDrawable() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.companyBannerRelativeLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnImageInfo).getVisibility());

        // A logo value that is not a URL leaves the image empty even after two seconds of looper
        // time.
        lapa.companyInfo.logoUrl = "acme logo";
        ImageView noLogo = open().findViewById(R.id.logoImageView);
        idle(Duration.ofSeconds(2));
        assertNull(noLogo.getDrawable());
    }

    @Test
    public void aThemeWithoutColoursLeavesTheDetailAndEditScreensUncoloured() throws Exception {
        // A paired lapa whose theme names no colours, its images downloaded (as Home's tap leaves it).
        JSONObject theme = LapaItemTest.serverTheme(new JSONObject(), new JSONObject());
        // Dropping id_colors leaves the theme with no colours for any state; both screens must
        // still open and show the lapa's name.
        theme.remove("id_colors");
        LapaItem lapa = active(LapaItem.fromJson(LapaItemTest.serverLapa(7, TAG_NAME, "Keys")
                .put("pairing_info", new JSONObject()).put("theme", theme)));
        // The mode is static, so it is reset in finally to keep it from leaking into later tests
        // even when an assertion fails.
        ThemeImageUtils.currentMode = ThemeImageUtils.RESULT_SUCCESS;
        try {
            LapaDetailActivity detail = open();
            assertEquals("Keys", detail.titleText.getText().toString());
            detail.editIcon.performClick();
            // The edit screen is launched from the exact intent the edit icon started, then must
            // stay open.
            EditLapaActivity edit = TestApp.launch(shadowOf(detail).getNextStartedActivityForResult().intent);
            assertFalse(edit.isFinishing());
            assertEquals(lapa.name, edit.nameField.getText().toString());
        } finally {
            ThemeImageUtils.currentMode = 0;
        }
    }

    @Test
    public void mapShowsTheReportedLocationWithItsLastSeenTimeAndAsksForLocationServices() throws Exception {
        signIn();
        call(l -> api.api.userAgent.addLapa(TAG_NAME, l));
        // In this scan row, the second and third values come back as the marker position and the
        // fourth as the circle radius asserted below.
        call(l -> api.scanStore.scans.insertScans(new String[]{TAG_NAME, "41.15", "-8.61", "20", "300", ""}, l));
        LapaTag.create(TAG_NAME, "C0:FF:EE:00:A1:B2");
        lapa("Keys").isPaired = true;
        LapaDetailActivity activity = open();
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationDetail)).setSelectedItemId(1);
        idle(Duration.ofSeconds(1));
        TextView lastSeen = activity.findViewById(R.id.lapa_detail_map_last_view);
        // the first fetch is dropped by the screen's refresh on resume; the look every 45 s fetches again
        idle(Duration.ofSeconds(46));
        await(() -> lastSeen.getText().toString().startsWith("Last seen"));
        // One more second lets the marker, circle and camera catch up with the text before they
        // are read.
        idle(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.lapa_detail_last_seen_min, "5"), lastSeen.getText().toString());
        MapFragment map = (MapFragment) shown(activity);
        // The expected LatLng is built from float literals, and exact equality holds, so the
        // position comes back at float precision.
        assertEquals(new LatLng(41.15f, -8.61f), map.googleMap.getMarkers().get(0).getPosition());
        assertEquals(20.0, map.googleMap.getCircles().get(0).getRadius(), 0.01);
        assertEquals(new LatLng(41.15f, -8.61f), map.googleMap.getCameraPosition().target);
        // With location services on, the map has no snackbar to show.
        assertNull(map.snackbar);

        // location services off: the map asks for them
        location(false);
        idle(Duration.ofSeconds(2));
        // A new screen is needed because the map checks location services when its tab opens, not
        // while it stays open.
        LapaDetailActivity second = open();
        ((BottomNavigationView) second.findViewById(R.id.bottomNavigationDetail)).setSelectedItemId(1);
        idle(Duration.ofSeconds(1));
        map = (MapFragment) shown(second);
        assertTrue(map.snackbar.isShownOrQueued());
        TextView notice = map.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.str_enable_locations_denied_info), notice.getText().toString());
    }

    @Test
    public void locationFixAndCrowdScanReachTheBackend() throws Exception {
        signIn();
        call(l -> api.api.userAgent.addLapa(TAG_NAME, l));
        // RSSI -60 keeps the tag in range for the connection that resetConnections and the
        // five-second idle set up.
        LapaTag.create(TAG_NAME, "C0:FF:EE:00:A1:B2").expectKey(api.getHelper().encryptLapaId(TAG_NAME)).near(-60);
        lapa("Keys");
        LapaService service = LapaService.getOrCreate(app);
        service.resetConnections();
        idle(Duration.ofSeconds(5));

        // The crowd scan is queued first; the GPS fix simulated below is what gives it a position.
        service.crowdScan(TAG_NAME);
        idle(Duration.ofSeconds(1));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.15);
        fix.setLongitude(-8.61);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle(Duration.ofSeconds(2));
        // The fix reaches AppState.lapaLocations within two seconds of looper time.
        assertEquals(41.15, AppState.lapaLocations.get(TAG_NAME).latitude, 0.001);

        JSONArray reports = null;
        // The upload runs in the background, so the test fetches up to 100 times until the backend
        // returns at least one report.
        for (int i = 0; i < 100 && (reports == null || reports.length() == 0); i++) {
            reports = call(l -> api.store.scans.fetch(AppState.scanUrl, l));
        }
        // Each report is an array whose first value is the tag name and whose second is the
        // latitude.
        assertEquals(TAG_NAME, reports.getJSONArray(0).getString(0));
        assertEquals(41.15, reports.getJSONArray(0).getDouble(1), 0.001);
    }

    @Test
    public void publicLostLapaSeenNearbyIsNotifiedAndOpensFromItsTileAndItsNotification() throws Exception {
        // A second user owns the lapa and reports it lost, with both public flags set, so that the
        // signed-in user later sees it only as a finder.
        TestApp.account("Bob", "bob@example.org", "secret2");
        call(l -> api.store.userAgent.login("Bob", "secret2", "1.0", l));
        int lapaId = call(l -> api.api.userAgent.addLapa("LPA00C3D4", l)).getInt(0);
        call(l -> api.lapas.client.updateLapa(lapaId, "Umbrella", "", "other", 0, false, l));
        call(l -> api.services.lapaApi.reportAsLost(lapaId, true, true, l));
        // Signing in again switches to the finder; every call before this runs as the lapa's
        // owner.
        signIn();

        LapaTag.create("LPA00C3D4", "C0:FF:EE:00:C3:D4").near(-70);
        // Resetting connections makes the service scan again, now with the nearby public tag in
        // range.
        LapaService.getOrCreate(app).resetConnections();
        await(() -> AppState.publicLapas.containsKey("LPA00C3D4"));

        assertEquals(lapaId, (int) AppState.publicLapas.get("LPA00C3D4").id);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "PUBLIC_LAPAS_CHANGED".equals(i.getAction())));
        List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification shows that the sighting is announced once, not on every scan.
        assertEquals(1, notes.size());
        // Home's public tab: its tile shows its name, and a tap opens its detail screen, where the finder may write to the owner.
        FirebaseApp.initializeApp(app);
        HomeActivity home = TestApp.launch(new Intent(app, HomeActivity.class));
        HomeFragment tabs = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        await(() -> tabs.tabTitles.contains(app.getString(R.string.str_tab_public_lapas)));
        assertEquals(Arrays.asList("LPA00C3D4"), tabs.publicLapas);
        // The public tab's fragment view is the RecyclerView that holds the tiles.
        RecyclerView grid = (RecyclerView) tabs.tabsAdapter.tabFragments.get(app.getString(R.string.str_tab_public_lapas)).getView();
        await(() -> grid.getChildCount() == 1);
        assertEquals("Umbrella", ((TextView) grid.getChildAt(0).findViewById(R.id.lapa_item_title)).getText().toString());
        grid.getChildAt(0).findViewById(R.id.lapa_item_image).performClick();
        LapaDetailActivity detail = TestApp.launch(shadowOf(home).getNextStartedActivity());
        idle(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.textviewContactOwner).getVisibility());

        // A tap on the notification starts Home, which opens the lapa's radar.
        Intent[] tapped = shadowOf(notes.get(0).contentIntent).getSavedIntents();
        HomeActivity fromNotification = TestApp.launch(tapped[tapped.length - 1]);
        await(() -> shadowOf(fromNotification).peekNextStartedActivity() != null);
        Intent radar = shadowOf(fromNotification).getNextStartedActivity();
        assertEquals(LapaDetailActivity.class.getName(), radar.getComponent().getClassName());
        assertEquals(AppKeys.DEFAULT_SCREEN_RADAR, radar.getStringExtra(AppKeys.DEFAULT_DETAIL_SCREEN));
        // Opening from the notification also makes the public lapa the service's active lapa.
        assertEquals("LPA00C3D4", LapaService.instance.activeLapa.key);
    }

    @Test
    public void lastSeenTextFollowsTheAgeOfTheReport() {
        MapFragment map = new MapFragment();
        map.appContext = app;
        // Seconds are dropped: 5 min 30 s reads as 5 min, whole hours show no minutes (120 min is
        // 2 h), and 150 min is 2 h 30 min.
        assertEquals("Last seen 5 min ago", MapFragment.formatElapsedTime(map, 5 * 60000L + 30000L));
        assertEquals("Last seen 2 h ago", MapFragment.formatElapsedTime(map, 120 * 60000L));
        assertEquals("Last seen 2 h 30 min ago", MapFragment.formatElapsedTime(map, 150 * 60000L));
        assertTrue(MapFragment.formatElapsedTime(map, 36 * 3600000L).startsWith("Last seen yesterday at "));
        // Older reports name the day and a month from R.array.months, indexed by Calendar.MONTH,
        // which counts from 0.
        String[] months = app.getResources().getStringArray(R.array.months);
        java.util.Calendar then = java.util.Calendar.getInstance();
        then.add(java.util.Calendar.DAY_OF_MONTH, -40);
        assertTrue(MapFragment.formatElapsedTime(map, 40 * 24 * 3600000L)
                .startsWith("Last seen " + then.get(java.util.Calendar.DAY_OF_MONTH) + " " + months[then.get(java.util.Calendar.MONTH)]));
    }

    /** A lapa of the user's, active (opened) in the service. */
    private LapaItem lapa(String label) {
        LapaItem lapa = new LapaItem();
        lapa.key = TAG_NAME;
        lapa.id = 7;
        lapa.name = label;
        lapa.firmware = 1;
        // The lapa is only built locally; it is not added to the backend, so no account is needed.
        lapa.isMine = true;
        return active(lapa);
    }

    private LapaItem active(LapaItem lapa) {
        AppState.lapas.put(lapa.key, lapa);
        LapaService service = LapaService.getOrCreate(app);
        idle(Duration.ofSeconds(1));   // the BLE engine starts
        // Resetting connections before selecting means the new active lapa is searched from a
        // clean state.
        service.resetConnections();
        service.selectLapa(lapa.key, null);
        return lapa;
    }

    private LapaDetailActivity open() {
        LapaDetailActivity activity = Robolectric.buildActivity(LapaDetailActivity.class).setup().get();
        // Half a second of looper time lets the screen's first fragment and its views settle
        // before assertions.
        idle(Duration.ofMillis(500));
        return activity;
    }

    private static Fragment shown(LapaDetailActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private void signIn() throws Exception {
        TestApp.account("Ana", "ana@example.org", "secret1");
        AppState.userId = call(l -> api.store.userAgent.login("Ana", "secret1", "1.0", l)).getInt(0);
    }

    private void location(boolean on) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(on);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    private static void idle(Duration duration) {
        // Advancing the main looper's clock runs every task that falls due in that span, including
        // delayed posts and periodic looks.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper (its clock on) until the condition holds: replies come from other threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        TestApp.idleUntil(condition);
        // If idleUntil returns with the condition still false, the test fails here rather than
        // later at a less clear assertion.
        assertTrue(condition.getAsBoolean());
    }
}
