package lanratia.lapaapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaApplication;
import lanratia.lapaapp.backend.BackendServer;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * How tests (and the start) set up the app: the backend stand-in with the app pointed at it, users
 * stored as a login leaves them, and the app's own start-up (LapaApplication.startApp) run again
 * on what is stored, as a new process runs it.
 */
public final class TestApp {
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

    /** Starts the backend stand-in and points the app at it; the API client starts afresh. */
    public static BackendServer startBackend() throws IOException {
        server = BackendServer.start(0);
        System.setProperty("lapa.api.url", server.apiUrl());
        Api.instance = null;
        Api.token = "";
        Api.ready = false;
        Api.initLatch = new CountDownLatch(1);
        return server;
    }

    /** The app's start-up again, on the preferences as they are now. */
    public static void restart() {
        LapaApplication.started = false;
        app().startApp();
    }

    public static void stop() {
        Api.requestQueue.stop();
        server.stop();
    }

    /** A confirmed e-mail account in the backend stand-in, made through the app's API client. */
    public static int account(String name, String email, String password) throws Exception {
        JSONArray reply = call(listener -> Api.instance.store.userAgent.register(name, email, password, listener));
        server.confirm(email);
        return reply.getInt(0);
    }

    /** Stores a signed-in user as a login leaves it (preferences "default"), walk-through seen. */
    public static void storeUser(int id, String name, String email, boolean facebook) {
        app().getSharedPreferences("default", Context.MODE_PRIVATE).edit().putInt("user_id", id)
                .putString("user_name", name).putString("user_email", email)
                .putBoolean("is_facebook_account", facebook).apply();
        AppPreferences.saveFirstTime(app(), "isFirstTime", false);
    }

    public static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Creates an activity and, unless it finished in onCreate (as Android does), shows it. */
    public static <T extends Activity> T launch(Intent intent) {
        @SuppressWarnings("unchecked")
        ActivityController<T> controller = (ActivityController<T>) Robolectric.buildActivity(activityClass(intent), intent).create();
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * Runs the main looper (where API replies arrive), its clock on with the real one, until the
     * condition holds; 10 s at most.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** The next activity the app started, waiting for it as long as idleUntil does. */
    public static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static JSONArray call(Consumer<Api.ResponseListener> request) throws InterruptedException {
        Object[] reply = new Object[1];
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
        if (!(reply[0] instanceof JSONArray)) throw new AssertionError(reply[0]);
        return (JSONArray) reply[0];
    }
}
