package lanratia.lapaapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sessionFlagReadsWhatWasSaved() {
        assertFalse(AppPreferences.isUserSessionRegistered(context));
        AppPreferences.saveUserSessionRegistered(context, true);
        assertTrue(AppPreferences.isUserSessionRegistered(context));
    }

    @Test
    public void firstTimeIsKeptPerProfile() {
        assertTrue(AppPreferences.isFirstTime(context, "walkthrough"));
        AppPreferences.saveFirstTime(context, "walkthrough", false);
        assertFalse(AppPreferences.isFirstTime(context, "walkthrough"));
        assertTrue(AppPreferences.isFirstTime(context, "other"));
    }
}
