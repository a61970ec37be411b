/*
 * Two preference values drive the prompt: the time the current wait began and whether the user
 * answered. showIfDue reads both on each call, while rate, dismiss and remindLater only write them
 * through apply, so later reads in the same process already see the new value.
 */
package lanratia.lapaapp;

import android.content.Context;
import android.content.SharedPreferences;

import lanratia.lapaapp.Utils.BarNotifications;

/**
 * When the app asks to be rated (BarNotifications' rate notification, answered through
 * NotificationRateApp): a week after the app first came to the front, and a week after each
 * "not now"; once the user rated the app or said no, never again. Kept in the "default"
 * preferences, so it holds across restarts.
 */
public class RateAppPrompt {
    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    public static final long PROMPT_DELAY_MS = 7L * 24 * 60 * 60 * 1000;
    public static final String KEY_SINCE = "rate_app_since";
    public static final String KEY_ANSWERED = "rate_app_answered";

    public final Context context;
    public final SharedPreferences prefs;

    private RateAppPrompt(Context context) {
        this.context = context;
        // Every instance opens the same "default" file, which is why getInstance can return a new
        // object on each call.
        prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
    }

    /** The prompt's state lives in the preferences, so any instance sees the same. */
    public static RateAppPrompt getInstance(Context context) {
        // The application context is stored rather than the caller's, so the instance is not tied
        // to the activity that asked for it.
        return new RateAppPrompt(context.getApplicationContext());
    }

    /** The app came to the front: starts the wait the first time, and asks once the wait is over. */
    public void showIfDue() {
        if (prefs.getBoolean(KEY_ANSWERED, false)) return;
        // Zero is the default for an unwritten key, so it means the wait has not begun.
        long since = prefs.getLong(KEY_SINCE, 0);
        if (since == 0) {
            remindLater();
        } else if (System.currentTimeMillis() - since >= PROMPT_DELAY_MS) {
            BarNotifications.showRateAppNotification(context);
            // The notification stays until answered: the next one waits another delay.
            remindLater();
        }
    }

    /** The user went to the store page. */
    public void rate() {
        prefs.edit().putBoolean(KEY_ANSWERED, true).apply();
    }

    /** The user does not want to rate the app. */
    public void dismiss() {
        prefs.edit().putBoolean(KEY_ANSWERED, true).apply();
    }

    /** Not now: asks again after the delay. */
    public void remindLater() {
        prefs.edit().putLong(KEY_SINCE, System.currentTimeMillis()).apply();
    }
}
