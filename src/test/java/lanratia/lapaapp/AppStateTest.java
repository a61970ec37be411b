package lanratia.lapaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppStateTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void forget() {
        AppState.clearSession(context);
    }

    @Test
    public void savedLapasAndSettingsComeBackAfterARestart() throws Exception {
        assertFalse(AppState.isLoaded(context));
        LapaItem lapa = LapaItem.fromJson(LapaItemTest.serverLapa(7, "LPA00A1", "Rex"));
        lapa.lowBattery = true;
        AppState.lapas.put(lapa.key, lapa);
        AppState.longSafetyModeSound = true;
        AppState.save(context);

        AppState.lapas.clear();
        AppState.longSafetyModeSound = false;
        assertTrue(AppState.isLoaded(context));
        AppState.loadLapas(context);
        AppState.loadSettings(context);

        LapaItem back = AppState.lapas.get("LPA00A1");
        assertEquals("Rex", back.name);
        assertEquals(Integer.valueOf(7), back.id);
        assertTrue(back.lowBattery && back.safetyMode);
        assertEquals("Acme", back.companyInfo.name);
        assertSame(back, AppState.lapas.get("LPA00A1"));
        assertTrue(AppState.longSafetyModeSound);
        assertEquals(AppState.photoFileName("LPA00A1"), AppState.getPhotoName(7));
    }

    @Test
    public void signingOutForgetsTheUserAndTheLapas() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        prefs.edit().putInt("user_id", 3).putString("user_email", "a@b.co").putInt("app_version", 1).apply();
        AppState.userId = 3;
        LapaItem lapa = LapaItem.fromJson(LapaItemTest.serverLapa(7, "LPA00A1", "Rex"));
        AppState.lapas.put(lapa.key, lapa);
        AppState.save(context);

        AppState.clearSession(context);

        assertEquals(-1, AppState.userId);
        assertTrue(AppState.lapas.isEmpty());
        assertFalse(AppState.isLoaded(context));
        assertFalse(prefs.contains("user_id") || prefs.contains("user_email"));
        assertEquals(1, prefs.getInt("app_version", 0));
        assertFalse(AppPreferences.isUserSessionRegistered(context));
    }
}
