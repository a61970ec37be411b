/*
 * Shared fixture for the Robolectric tests. It starts BackendServer, points the app's API and
 * photo URLs at it through system properties, and clears the API client's static fields. It then
 * reruns LapaApplication.startApp on the stored preferences, as a new process would. It also
 * returns process-wide static state to its initial values between tests, stores a signed-in user
 * the way a login does, and simulates going offline, Wi-Fi changes and a connected tag. It runs
 * the main looper against real time until an asynchronous reply or started activity appears.
 * startBackend must come before restart or Api.initialize, because that is where the URLs are set
 * and the client's fields are cleared. stop ends each test.
 */
package lanratia.lapaapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.SDK.UtilsSDK.AppMonitor;
import lanratia.lapaapp.Services.LapaApplication;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.Utils.BarNotifications;
import lanratia.lapaapp.backend.BackendServer;
import lanratia.lapaapp.tag.LapaTag;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * How tests (and the start) set up the app: the backend stand-in with the app pointed at it, users
 * stored as a login leaves them, and the app's own start-up (LapaApplication.startApp) run again
 * on what is stored, as a new process runs it.
 */
public final class TestApp {
    /**
     * Replaced by every startBackend. stop and account use it, so both need a backend started in
     * the current test.
     */
    public static BackendServer server;

    public static LapaApplication app() {
        return (LapaApplication) RuntimeEnvironment.getApplication();
    }

    /** Starts the backend stand-in, points the app at it (lapa.api.url) and starts the app. */
    public static BackendServer start() throws IOException {
        startBackend();
        restart();
        return server;
    }

    /**
     * Starts the backend stand-in and points the app at it (API and photo store); the API client
     * starts afresh. The manifest's content providers are created first, as the system does at a
     * process's start (Robolectric leaves them out).
     */
    public static BackendServer startBackend() throws IOException {
        createProviders();
        server = BackendServer.start(0);
        // The properties are set before any API client is initialized, so requests and photo
        // transfers go to this server.
        System.setProperty("lapa.api.url", server.apiUrl());
        System.setProperty("lapa.s3.url", server.s3Url());
        // Clearing the instance, token and ready flag and creating a new one-count latch makes the
        // next initialization build a new client. Otherwise the client from the previous test,
        // whose server is stopped, would be reused.
        Api.instance = null;
        Api.token = "";
        Api.ready = false;
        Api.initLatch = new CountDownLatch(1);
        return server;
    }

    @SuppressWarnings("unchecked")
    private static void createProviders() {
        try {
            // lifecycle-process keeps one owner per process: a new process starts with no screen started
            LifecycleOwner owner = ProcessLifecycleOwner.get();
            // Counters are set to zero, both sent flags to true and a new LifecycleRegistry is
            // installed, so screens from an earlier test don't leave the process counted as
            // started. The field names are private members of the lifecycle-process library: a
            // missing one throws NoSuchFieldException, which is rethrown as IllegalStateException.
            Object[][] fresh = {{"mStartedCounter", 0}, {"mResumedCounter", 0}, {"mPauseSent", true}, {"mStopSent", true},
                    {"mRegistry", new LifecycleRegistry(owner)}};
            for (Object[] value : fresh) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField((String) value[0]);
                field.setAccessible(true);
                field.set(owner, value[1]);
            }
            Context context = RuntimeEnvironment.getApplication();
            // The providers come from the package's manifest (GET_PROVIDERS), and each is created
            // under its declared authority.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's start-up again, on the preferences as they are now. */
    public static void restart() {
        // started is cleared before each call, so every restart runs start-up again rather than as
        // a repeat within the same process.
        LapaApplication.started = false;
        app().startApp();
    }

    public static void stop() {
        // The request queue is stopped before the server, so no queued request is still being sent
        // when the server goes away.
        Api.requestQueue.stop();
        server.stop();
    }

    /** The process-wide state a test leaves behind: the service, the monitors, the user and the lapas. */
    public static void reset() {
        // Robolectric keeps static fields between tests, so each one goes back to its initial
        // value. Singletons become null, listener lists are emptied, states return to background
        // and scanning, and the lapa caches are cleared. needsInitialSync is turned back on and
        // userId is set to -1, meaning no user.
        LapaService.instance = null;
        LapaService.isRunning = false;
        AppMonitor.instance = null;
        AppMonitor.state = AppMonitor.STATE_BACKGROUND;
        WifiMonitor.instance = null;
        WifiMonitor.listeners.clear();
        WifiMonitor.connectionState = WifiMonitor.STATE_SCANNING;
        LocationManagerWrapper.instance = null;
        LocationManagerWrapper.listeners.clear();
        LocationManagerWrapper.requestingUpdates = false;
        LocationManagerWrapper.updatesActive = false;
        BarNotifications.notificationManager = null;
        BarNotifications.ringtone = null;
        BarNotifications.pushReceiver = BarNotifications.screenReceiver = null;
        HomeFragment.refreshScheduled = false;
        AppState.lapas.clear();
        AppState.pairedLapas.clear();
        AppState.sharesByLapa.clear();
        AppState.publicLapas.clear();
        AppState.requestedPublicLapas.clear();
        AppState.lapaLocations.clear();
        AppState.downloadedPhotos.clear();
        AppState.needsInitialSync = true;
        AppState.userId = -1;
        AppState.s3AccessKey = AppState.s3SecretKey = null;
        clearSnackbars();
    }

    /**
     * Material's SnackbarManager is process-wide: the snackbar a test left showing stays its
     * current one (the timeout went with that test's looper), and the next test's first snackbar
     * waits for that one's view, gone with its screen, to be hidden.
     */
    private static void clearSnackbars() {
        try {
            // SnackbarManager's getInstance and its record fields are private and reached by
            // reflection. Nulling both records lets the next test's first snackbar show at once.
            Class<?> manager = Class.forName("com.google.android.material.snackbar.SnackbarManager");
            Method instance = manager.getDeclaredMethod("getInstance");
            instance.setAccessible(true);
            Object snackbars = instance.invoke(null);
            for (String name : new String[]{"currentSnackbar", "nextSnackbar"}) {
                Field record = manager.getDeclaredField(name);
                record.setAccessible(true);
                record.set(snackbars, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A confirmed e-mail account in the backend stand-in, made through the app's API client. */
    public static int account(String name, String email, String password) throws Exception {
        // call waits for the register reply and fails on an error. The reply's first element is
        // returned as the new user's id, and the server then marks the e-mail confirmed.
        JSONArray reply = call(listener -> Api.instance.store.userAgent.register(name, email, password, listener));
        server.confirm(email);
        return reply.getInt(0);
    }

    /** Stores a signed-in user as a login leaves it (preferences "default"), walk-through seen. */
    public static void storeUser(int id, String name, String email, boolean facebook) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a following restart already reads these values.
        app().getSharedPreferences("default", Context.MODE_PRIVATE).edit().putInt("user_id", id)
                .putString("user_name", name).putString("user_email", email)
                .putBoolean("is_facebook_account", facebook).apply();
        // Saving isFirstTime as false keeps the walk-through from showing for this user.
        AppPreferences.saveFirstTime(app(), "isFirstTime", false);
    }

    public static void offline() {
        // A null active network is how Robolectric's ConnectivityManager reports that no
        // connection exists.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The phone joins (CONNECTED) or leaves a Wi-Fi network, as the system tells the app. */
    public static void wifi(String ssid, NetworkInfo.State state) {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // An empty SSID stands for leaving the network and gets a null BSSID; any other SSID gets
        // the same fixed BSSID. The signal is set to -50.
        shadowOf(info).setBSSID(ssid.length() > 0 ? "02:00:00:00:00:01" : null);
        shadowOf(info).setRssi(-50);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // CONNECTED maps to a connected detailed state and every other state to DISCONNECTED. The
        // info travels in the same broadcast and extra that the system uses for network state
        // changes.
        NetworkInfo network = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
    }

    /** The tag of a lapa the app holds (name LPxxxxxxx), near and connected by the service. */
    public static LapaTag connectedTag(String name) {
        // name must have at least 9 characters: characters 5–6 and 7–8 become the last two address
        // bytes, so "LPA00A1B2" ends in ":A1:B2". The expected key comes from the API helper, so
        // Api.instance must already be initialized.
        LapaTag tag = LapaTag.create(name, "C0:FF:EE:00:" + name.substring(5, 7) + ":" + name.substring(7, 9))
                .expectKey(Api.instance.getHelper().encryptLapaId(name)).near(-55);
        // Resetting the service's connections and then giving the looper 5 s lets the service find
        // the tag near it and connect. If it hasn't connected by then, an AssertionError names the
        // tag.
        LapaService.getOrCreate(RuntimeEnvironment.getApplication()).resetConnections();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        if (!tag.isConnected()) throw new AssertionError(name + " not connected");
        return tag;
    }

    /** Creates an activity and, unless it finished in onCreate (as Android does), shows it. */
    public static <T extends Activity> T launch(Intent intent) {
        @SuppressWarnings("unchecked")
        ActivityController<T> controller = (ActivityController<T>) Robolectric.buildActivity(activityClass(intent), intent).create();
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        // Work posted during the lifecycle runs before the activity is returned.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * Runs the main looper (where API replies arrive), its clock on with the real one, until the
     * condition holds; 30 s of real time at most (a loaded machine runs the stand-ins slowly).
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the looper clock 10 ms and sleeps 10 ms of real time. Replies from
        // background threads, posted to the main looper, are handled, and the looper clock keeps
        // pace with real time. On timeout it returns quietly, so callers check the condition
        // themselves.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** The next activity the app started, waiting for it as long as idleUntil does. */
    public static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one-element array keeps the
        // intent the condition consumed.
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must be explicit. A null component throws NullPointerException here, and
            // an unknown class throws IllegalArgumentException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static JSONArray call(Consumer<Api.ResponseListener> request) throws InterruptedException {
        Object[] reply = new Object[1];
        // Success and error both write the shared slot, success as a JSONArray and error as its
        // message. That lets a single wait cover both outcomes.
        request.accept(new Api.ResponseListener() {
            @Override
            public void onSuccess(JSONArray response) {
                reply[0] = response;
            }

            @Override
            public void onError(String message) {
                reply[0] = message;
            }
        });
        idleUntil(() -> reply[0] != null);
        // An error message becomes the AssertionError's text. If nothing arrives within 30 s the
        // slot is still null and fails this check too.
        if (!(reply[0] instanceof JSONArray)) throw new AssertionError(reply[0]);
        return (JSONArray) reply[0];
    }
}
