/*
 * Starts AppMonitor with a listener that records F for foreground and B for background, then
 * stores a user so HomeActivity can open. The test drives HomeActivity through setup, pause and
 * stop, and idles the main looper after each step so lifecycle-driven state changes land before
 * the asserts.
 */
package lanratia.lapaapp;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import lanratia.lapaapp.SDK.UtilsSDK.AppMonitor;
import lanratia.lapaapp.UI.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The app's foreground/background state follows its screens (the manifest's lifecycle provider). */
@RunWith(RobolectricTestRunner.class)
public class AppMonitorTest {
    /**
     * Records the notifications in order, one letter each, so duplicates would show up as extra
     * letters.
     */
    private final StringBuilder calls = new StringBuilder();

    @Test
    public void homeShownIsForegroundStoppedIsBackgroundAndEachChangeIsHeardOnce() throws Exception {
        TestApp.reset();
        TestApp.start();
        AppMonitor.start(TestApp.app(), new AppMonitor.Listener() {
            @Override public void onForeground() { calls.append("F"); }
            @Override public void onBackground() { calls.append("B"); }
        });
        TestApp.storeUser(TestApp.account("Ana", "ana@example.org", "secret1"), "Ana", "ana@example.org", false);
        TestApp.restart();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(AppMonitor.STATE_FOREGROUND, AppMonitor.state);

        home.pause().stop();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(AppMonitor.STATE_BACKGROUND, AppMonitor.state);
        // Forcing background while already in the background must not notify again, so the log
        // stays at exactly "FB".
        AppMonitor.forceBackground(AppMonitor.getInstance());
        assertEquals("FB", calls.toString());
        // The session is cleared so later tests start logged out.
        TestApp.stop();
        AppState.clearSession(TestApp.app());
    }
}
