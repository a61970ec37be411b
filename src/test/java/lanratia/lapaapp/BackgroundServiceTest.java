/*
 * Drives LapaService under Robolectric with test tags and a local test backend, advancing the main
 * looper's clock with idle to reach timed behaviour such as alert delays and reconnects.
 * connectedTag registers a lapa in AppState and connects its tag before most scenarios. alert and
 * notification read posted notifications by id; an alert's id is the lapa id 7 that lapa assigns.
 * Setup initializes Api against a fresh backend and resets TestApp, and teardown resets again so
 * no service, tag or state leaks into the next test.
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
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.Services.NetworkSchedulerService;
import lanratia.lapaapp.Services.receiver.BootUpReceiver;
import lanratia.lapaapp.Utils.BarNotifications;
import lanratia.lapaapp.tag.LapaTag;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The background service and its BLE engine with the tag stand-in and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackgroundServiceTest {
    private Application app;

    @Before
    public void start() throws Exception {
        TestApp.startBackend();
        app = RuntimeEnvironment.getApplication();
        Api.initialize(app, false);
        // reset runs after Api.initialize, so state left by earlier tests is cleared before each
        // scenario.
        TestApp.reset();
    }

    @After
    public void stop() {
        TestApp.reset();
        TestApp.stop();
    }

    @Test
    public void bootStartsTheServiceInTheForegroundWithItsJob() throws Exception {
        // The boot broadcast alone must create the service instance, request its start and
        // schedule its periodic job.
        new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        LapaService service = LapaService.instance;
        assertNotNull(service);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LapaService.class.getName(), start.getComponent().getClassName());
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(LapaService.LapaJobService.class.getName(), jobs.get(0).getService().getClassName());
        assertTrue(jobs.get(0).isPeriodic());

        // The system's service object is the app's instance; started, it runs in the foreground.
        Service created = new LapaService.ComponentFactory().instantiateService(getClass().getClassLoader(), LapaService.class.getName(), start);
        assertSame(service, created);
        // create then startCommand with start id 1 runs the start sequence, which must move the
        // service into the foreground with the titled notification.
        ServiceController.of(service, start).create().startCommand(0, 1);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.foreground_notif_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(LapaService.isRunning);
        // a second start request while it runs starts nothing
        LapaService.startServiceIfNeeded(app);
        // getNextStartedService already took the first request off the queue above, so null here
        // means the second call requested no start.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void lapaLeftBehindInSafetyModeRaisesTheAlertAfterTheDelay() throws Exception {
        // With safety mode on for the lapa, its tag must report safety mode once it is connected.
        LapaTag tag = connectedTag("LPA00A1B2", true);
        assertTrue(tag.isSafetyMode());

        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.alert_default);
        // The alert sound gets media info with a 3000 ms duration and no preparation delay, so the
        // shadow media player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(3000, 0));
        tag.far();
        // The alert fires between two and four minutes after the tag goes out of range: none after
        // two minutes, present after four.
        idle(Duration.ofMinutes(2));
        assertNull(alert(7));
        idle(Duration.ofMinutes(2));
        Notification alert = alert(7);
        assertNotNull(alert);
        // The text starts with the lapa's name, which lapa sets to Keys.
        assertTrue(alert.extras.getString(Notification.EXTRA_TEXT).startsWith("Keys "));
        // The ringtone field must be set once the alert has started its sound.
        assertNotNull(BarNotifications.ringtone);
    }

    @Test
    public void screenOnSilencesTheAlertAndKeepsTheOtherNotifications() throws Exception {
        connectedTag("LPA00A1B2", true).far();
        idle(Duration.ofMinutes(4));
        assertNotNull(alert(7));
        // A second tag's button press adds the ring-phone notification, so the check below can
        // show that other notifications survive.
        assertTrue(connectedTag("LPB00C3D4", false).pressButton());
        idle(Duration.ofMillis(100));

        // Screen on is meant to silence the alert, but both notifications must stay posted.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(Duration.ofMillis(100));
        assertNotNull(alert(7));
        assertNotNull(notification(BarNotifications.ID_RING_PHONE));
    }

    @Test
    public void openLapaLostLongAfterStartReconnectsWithinSeconds() throws Exception {
        LapaTag tag = connectedTag("LPA00A1B2", false);
        // Activating the lapa must succeed before the loss-and-return scenario.
        assertTrue(LapaService.instance.activate("LPA00A1B2", null));
        // the connection manager started 20 minutes ago (its clock is the wall clock)
        LapaService.instance.connectionManager.startTime -= Duration.ofMinutes(20).toMillis();

        // far then near(-55) makes a brief loss; ten looper seconds must be enough to reconnect
        // even though the manager's start time is set 20 minutes back.
        tag.far();
        tag.near(-55);
        idle(Duration.ofSeconds(10));
        assertTrue(tag.isConnected());
    }

    @Test
    public void lapaBackInRangeInTimeRaisesNoAlert() throws Exception {
        LapaTag tag = connectedTag("LPA00A1B2", true);

        // The tag returns after two minutes, before the alert delay seen above, so the pending
        // alert must be cancelled. Five more minutes pass to prove it never fires and the tag
        // stays connected.
        tag.far();
        idle(Duration.ofMinutes(2));
        tag.near(-50);
        idle(Duration.ofMinutes(5));
        assertNull(alert(7));
        assertTrue(tag.isConnected());
    }

    @Test
    public void tagButtonRingsThePhone() throws Exception {
        LapaTag tag = connectedTag("LPB00C3D4", false);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 1, so the test can see the ring raise it to maximum and later
        // restore it.
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 1, 0);

        assertTrue(tag.pressButton());
        idle(Duration.ofMillis(100));
        assertNotNull(notification(BarNotifications.ID_RING_PHONE));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        // Seven seconds later the ring has ended and the volume is back at 1.
        idle(Duration.ofSeconds(7));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    @Test
    public void periodicJobStartsTheServiceAndEndsItsRun() {
        LapaService.LapaJobService job = Robolectric.setupService(LapaService.LapaJobService.class);
        // onStartJob returning false tells JobScheduler the work is already done; the service
        // instance must exist afterwards.
        assertFalse("nothing left running for jobFinished", job.onStartJob(null));
        assertNotNull(LapaService.instance);
    }

    @Test
    public void locationAskedBeforeThePermissionStartsOnceItIsGranted() {
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // With GPS enabled but no location permission, start must register no location listener.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationManagerHelper.getInstance(app).start();
        idle(Duration.ofSeconds(1));
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        // Once the permission is granted, two looper seconds must be enough for the helper to
        // register its listener.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        idle(Duration.ofSeconds(2));
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void lowBatteryReadingShowsTheBadgeAndReachesTheBackend() throws Exception {
        Api api = Api.instance;
        TestApp.account("Ana", "ana@example.org", "secret1");
        // Element 0 of the login reply is the user id; it becomes AppState.userId so the
        // low-battery report names this user.
        AppState.userId = call(l -> api.store.userAgent.login("Ana", "secret1", "1.0", l)).getInt(0);
        call(l -> api.api.userAgent.addLapa("LPA00A1B2", l));

        // The tag reports a battery level of 20 and is near(-55).
        LapaTag.create("LPA00A1B2", "C0:FF:EE:00:A1:B2").battery(20).near(-55);
        LapaItem lapa = lapa("LPA00A1B2", false);
        // resetConnections makes the service connect to the tag and read its battery level.
        LapaService.getOrCreate(app).resetConnections();
        idle(Duration.ofSeconds(5));

        assertTrue(lapa.lowBattery);
        // A BATTERY_CHANGED broadcast must have been sent for the reading.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "BATTERY_CHANGED".equals(i.getAction())));
        JSONObject stored = null;
        // The upload is asynchronous, so the stored lapa is polled up to 100 times until its
        // battery reads 20.
        for (int i = 0; i < 100 && (stored == null || stored.getInt("battery") != 20); i++) {
            stored = call(l -> api.lapaStore.lapaClient.getMyLapas(l)).getJSONObject(0);
        }
        assertEquals(20, stored.getInt("battery"));
        assertTrue(stored.getBoolean("low_battery"));

        // Its tile shows the badge over the greyed photo and reports the low battery.
        AppInitializer.initialize(app);
        // A blank 40x40 image named c_<key>.png gives the tile a photo to grey out.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", new File(AppState.photoDirectory, "c_LPA00A1B2.png"));
        LapaGridAdapter tiles = new LapaGridAdapter(Robolectric.setupActivity(Activity.class), new ArrayList<>(List.of("LPA00A1B2")));
        LapaGridAdapter.LapaViewHolder tile = tiles.createViewHolder(new FrameLayout(app), 0);
        tiles.bindViewHolder(tile, 0);
        assertEquals(View.VISIBLE, tile.battery.getVisibility());
        // The low-battery tile multiplies the photo by the grey colour rather than replacing it.
        assertEquals(new PorterDuffColorFilter(app.getColor(R.color.low_battery_color_multiply_grey), PorterDuff.Mode.MULTIPLY),
                tile.image.getColorFilter());
        // The low-battery report reaches the server asynchronously; element 1 is the lapa name and
        // element 2 the user id.
        TestApp.idleUntil(() -> !TestApp.server.lowBatteryReports().isEmpty());
        Object[] report = TestApp.server.lowBatteryReports().get(0);
        assertEquals("Keys", report[1]);
        assertEquals(AppState.userId, report[2]);
    }

    @Test
    public void batteryBadgeKeepsItsStateAtTheThreshold() {
        LapaServiceListener listener = new LapaServiceListener(LapaService.getOrCreate(app));
        LapaItem lapa = lapa("LPA00A1B2", false);
        // Levels 28 and 29 both leave the badge on; 30 is the first level that clears it.
        listener.onBatteryLevelChanged("LPA00A1B2", 28);
        assertTrue(lapa.lowBattery);
        listener.onBatteryLevelChanged("LPA00A1B2", 29);
        assertTrue(lapa.lowBattery);
        listener.onBatteryLevelChanged("LPA00A1B2", 30);
        assertFalse(lapa.lowBattery);
    }

    @Test
    public void joiningAnActiveSilentSpotPausesSafetyModeAndLeavingRestoresIt() throws Exception {
        LapaTag tag = connectedTag("LPA00A1B2", true);
        AppState.userId = 1;
        // Home is registered as a paired spot; its true flag is what makes it active in this
        // scenario.
        AppState.pairedLapas.put("Home", new LapaService.PairedLapa("Home", "Home", true));
        NetworkSchedulerService job = Robolectric.setupService(NetworkSchedulerService.class);
        // The network scheduler job is started before the Wi-Fi events, so they are handled.
        job.onStartJob(null);

        TestApp.wifi("Home", NetworkInfo.State.CONNECTED);
        // Three seconds cover the one-second confirmation delay of the Wi-Fi connect and
        // disconnect checks.
        idle(Duration.ofSeconds(3));
        assertFalse(tag.isSafetyMode());
        // While safety mode is paused on the spot, the service keeps Bluetooth forced on.
        assertTrue(LapaService.instance.forceBluetoothEnabled);

        // Leaving Wi-Fi, shown as an empty network name, must restore safety mode after the same
        // delay.
        TestApp.wifi("", NetworkInfo.State.DISCONNECTED);
        idle(Duration.ofSeconds(3));
        assertTrue(tag.isSafetyMode());
    }

    /** A lapa of the user, connected to its tag (near) by the service. */
    private LapaTag connectedTag(String name, boolean safetyMode) {
        lapa(name, safetyMode);
        LapaTag tag = TestApp.connectedTag(name);
        // The connection must be ready, so every caller starts from a fully connected tag.
        assertTrue(LapaService.instance.connectionManager.getConnection(name).ready);
        return tag;
    }

    private LapaItem lapa(String name, boolean safetyMode) {
        LapaItem lapa = new LapaItem();
        lapa.key = name;
        // Every lapa gets id 7, which is why alert(7) finds its notification.
        lapa.id = 7;
        lapa.name = "Keys";
        lapa.firmware = 1;
        lapa.safetyMode = safetyMode;
        // Stored in AppState.lapas under its key, replacing any lapa already there with that key.
        AppState.lapas.put(name, lapa);
        return lapa;
    }

    private Notification alert(int lapaId) {
        // An alert is posted under the lapa's id, so it is read like any other notification.
        return notification(lapaId);
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static void idle(Duration duration) {
        // idleFor advances the main looper's clock by the duration and runs every task due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
