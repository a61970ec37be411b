/*
 * Static helpers that read and write boolean flags in private SharedPreferences files. First-time
 * flags live in their own file, keyed by connection profile. The session flag lives in its own
 * file, and the first-download flag lives in the file named "default". Writes use apply(), which
 * updates the in-memory values at once and saves to disk in the background.
 */
package lanratia.lapaapp;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    public static final String PREF_FIRST_TIME = "Application.sharePreference.isFirstTime";
    public static final String PREF_REGISTER_USER_SESSION = "Application.sharePreference.registerUserSession";
    public static final String PREF_FIRST_TIME_DOWNLOADING = "Application.sharePreference.isFirstTimeDownloading";
    public static final String KEY_FIRST_TIME = "isFirstTime";

    /**
     * The connection profile is the key, so each profile keeps its own flag in the PREF_FIRST_TIME
     * file.
     */
    public static void saveFirstTime(Context context, String connectionProfile, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FIRST_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(connectionProfile, value);
        editor.apply();
    }

    public static void saveUserSessionRegistered(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_REGISTER_USER_SESSION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_REGISTER_USER_SESSION, value);
        editor.apply();
    }

    /**
     * Defaults to true, so a profile never saved counts as a first time until saveFirstTime stores
     * false for it.
     */
    public static boolean isFirstTime(Context context, String connectionProfile) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FIRST_TIME, Context.MODE_PRIVATE);
        return pref.getBoolean(connectionProfile, true);
    }

    /**
     * Defaults to false: a session counts as registered only after
     * saveUserSessionRegistered(context, true).
     */
    public static boolean isUserSessionRegistered(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_REGISTER_USER_SESSION, Context.MODE_PRIVATE);
        return pref.getBoolean(PREF_REGISTER_USER_SESSION, false);
    }

    /**
     * Stored in the "default" file, not in a file named after the key like the two flags above, so
     * the read below must use the same file name.
     */
    public static void saveFirstTimeDownloading(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_FIRST_TIME_DOWNLOADING, value);
        editor.apply();
    }

    /**
     * Defaults to true until saveFirstTimeDownloading stores a value.
     */
    public static boolean isFirstTimeDownloading(Context context) {
        SharedPreferences pref = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        return pref.getBoolean(PREF_FIRST_TIME_DOWNLOADING, true);
    }

}
