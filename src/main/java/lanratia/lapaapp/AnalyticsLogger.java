package lanratia.lapaapp;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends a user action to Firebase Analytics: the event name, with its number, the screen it
 * happened on and a value (the user's id).
 */
public class AnalyticsLogger {
    public static void logEvent(FirebaseAnalytics analytics, int id, String name, String screen, int value) {
        Bundle params = new Bundle();
        params.putInt("event_id", id);
        params.putString("screen", screen);
        params.putInt(FirebaseAnalytics.Param.VALUE, value);
        analytics.logEvent(name, params);
    }
}
