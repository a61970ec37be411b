package lanratia.lapaapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import java.util.concurrent.TimeUnit;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import lanratia.lapaapp.SDK.UtilsSDK.AppMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** J43: the app's foreground/background state follows its activities. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppMonitorTest {
    private final StringBuilder calls = new StringBuilder();

    @Test
    public void listenersHearEachChangeOnce() {
        // the host starts the manifest's lifecycle-process provider (Robolectric leaves it out)
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        AppMonitor.start(RuntimeEnvironment.getApplication(), new AppMonitor.Listener() {
            @Override public void onForeground() { calls.append("F"); }
            @Override public void onBackground() { calls.append("B"); }
        });
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(AppMonitor.STATE_FOREGROUND, AppMonitor.state);

        screen.pause().stop();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(AppMonitor.STATE_BACKGROUND, AppMonitor.state);
        AppMonitor.forceBackground(AppMonitor.getInstance());
        assertEquals("FB", calls.toString());
    }
}
