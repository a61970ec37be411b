/*
 * Keeps the process-wide app state in static fields that screens and the service read and write
 * directly, and mirrors parts of it to one private preferences file. Load methods replace the
 * in-memory collections wholesale from stored JSON or booleans; save methods write them back with
 * apply, which returns before the write reaches disk. clearState and clearSession reset memory and
 * remove stored entries, so after them isLoaded reports false until the next save.
 */
package lanratia.lapaapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import lanratia.lapaapp.Services.LapaService;

/**
 * The app's state in one place: the signed-in user, the lapas, the settings and the flags the
 * screens and the service share. It lives in static fields for the whole process and is saved to
 * the "default" preferences (lapas as JSON through Gson, settings as plain values).
 */
public class AppState {
    /**
     * Every method here reads and writes this one private file, so all keys share one namespace:
     * the lapas live under KEY_LAPAS, everything else under literal keys.
     */
    private static final String PREFS = "default";
    private static final String KEY_LAPAS = "lapas";

    // The signed-in user: -1 and empty strings mean nobody.
    public static int userId = -1;
    public static String userEmail = "";
    public static String userName = "";
    public static int guestUserId = -1;
    public static String accountToken = "";
    public static String s3AccessKey;
    public static String s3SecretKey;
    public static boolean isLoggedIn;
    public static boolean lapasLoaded;
    public static boolean loadingLapas;
    public static boolean updateLapas;
    public static boolean needsInitialSync = true;

    /** The user's lapas (own and shared with the user) by Bluetooth name. */
    public static final LinkedHashMap<String, LapaItem> lapas = new LinkedHashMap<>();
    /** Public (lost) lapas of other users seen nearby, by Bluetooth name. */
    public static final LinkedHashMap<String, LapaItem> publicLapas = new LinkedHashMap<>();
    public static final ArrayList<String> requestedPublicLapas = new ArrayList<>();
    public static final HashSet<String> skippedNames = new HashSet<>();
    /** The path of the map's location reports (Api.instance.store.scans.fetch). */
    public static String scanUrl = DataStore.Keys.shared.scansKey;

    // Photos: one directory, set by AppInitializer.
    public static String photoDirectory;
    public static final HashMap<String, Boolean> downloadedPhotos = new HashMap<>();
    public static final HashMap<String, File> themeImages = new HashMap<>();
    public static final HashMap<String, File> cachedFiles = new HashMap<>();
    public static boolean refreshPhotos;
    public static boolean photosChanged;

    // Settings.
    public static boolean communityTrack = true;
    public static boolean autoStart = true;
    public static boolean startOnBoot = true;
    /** The long safety-mode alarm (Settings): the left-behind alert plays alert_large longer. */
    public static boolean longSafetyModeSound;

    // What the process is doing.
    public static boolean isAppVisible;
    public static boolean appResumed;
    public static boolean mapVisible;
    public static boolean serviceActive;
    public static boolean serviceBound;
    public static boolean serviceConnected;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True when a previous run saved the lapas. */
    public static boolean isLoaded(Context context) {
        // Only the key's presence counts, so even a saved empty map gives true; clearState removes
        // the key and turns this false.
        return prefs(context).contains(KEY_LAPAS);
    }

    public static void loadLapas(Context context) {
        // With nothing saved, json is null and the map ends up empty instead of keeping old
        // entries, because the clear always runs.
        String json = prefs(context).getString(KEY_LAPAS, null);
        // Parsed with the Type from LapaMapCache, the same one saveLapas writes with, so stored
        // and loaded maps agree on their entry type.
        LinkedHashMap<String, LapaItem> stored = json == null ? null
                : new Gson().<LinkedHashMap<String, LapaItem>>fromJson(json, new LapaMapCache().getType());
        lapas.clear();
        if (stored != null) lapas.putAll(stored);
    }

    public static void saveLapas(Context context) {
        // The whole map is written every time, in insertion order; apply only queues the write, so
        // the file can briefly lag behind memory.
        prefs(context).edit().putString(KEY_LAPAS, new Gson().toJson(lapas, new LapaMapCache().getType())).apply();
    }

    public static void loadSettings(Context context) {
        SharedPreferences sp = prefs(context);
        // Missing keys fall back to the same defaults as the field initializers (true, true, true,
        // false); the literal keys equal the values of AppKeys' COMMUNITY_TRACK, AUTO_START and
        // LONG_SAFETY_MODE_SOUND.
        communityTrack = sp.getBoolean("community_track", true);
        autoStart = sp.getBoolean("auto_start", true);
        startOnBoot = sp.getBoolean("start_on_boot", true);
        longSafetyModeSound = sp.getBoolean("long_safety_mode_sound", false);
    }

    private static void saveSettings(Context context) {
        prefs(context).edit()
                .putBoolean("community_track", communityTrack)
                .putBoolean("auto_start", autoStart)
                .putBoolean("start_on_boot", startOnBoot)
                .putBoolean("long_safety_mode_sound", longSafetyModeSound)
                .apply();
    }

    /** Saves the lapas and the settings. */
    public static void save(Context context) {
        // Also writes the invitation table through saveContacts, as three separate apply edits.
        saveLapas(context);
        saveSettings(context);
        saveContacts(context);
    }

    /** Invitations sent, by lapa key, then by e-mail (the share tab's list). */
    public static final Hashtable<String, Hashtable<String, Invite>> sharesByLapa = new Hashtable<>();

    public static void saveContacts(Context context) {
        // Serialized without an explicit Type; loadContacts supplies the nested Hashtable type so
        // the Invite objects come back typed.
        prefs(context).edit().putString("shares", new Gson().toJson(sharesByLapa)).apply();
    }

    public static void loadContacts(Context context) {
        // With no stored "shares" the string is null, Gson returns null, and the table is simply
        // left cleared.
        Hashtable<String, Hashtable<String, Invite>> shares = new Gson().fromJson(prefs(context).getString("shares", null),
                new TypeToken<Hashtable<String, Hashtable<String, Invite>>>() { }.getType());
        sharesByLapa.clear();
        if (shares != null) sharesByLapa.putAll(shares);
    }

    /**
     * Forgets the user's lapas and flags, in memory and saved; the user in memory too, so that an
     * incomplete stored user counts as signed out.
     */
    public static void clearState(Context context) {
        // Settings, guestUserId, accountToken, needsInitialSync, pairedLapas and lapaLocations
        // stay untouched; in storage only the lapas and shares keys are removed, and the stored
        // user entries are left to clearSession.
        userId = -1;
        userEmail = "";
        userName = "";
        lapas.clear();
        publicLapas.clear();
        sharesByLapa.clear();
        requestedPublicLapas.clear();
        skippedNames.clear();
        downloadedPhotos.clear();
        themeImages.clear();
        cachedFiles.clear();
        s3AccessKey = null;
        s3SecretKey = null;
        isLoggedIn = false;
        lapasLoaded = false;
        loadingLapas = false;
        prefs(context).edit().remove(KEY_LAPAS).remove("shares").apply();
    }

    /** Signs out: forgets the user, the session and the user's lapas. */
    public static void clearSession(Context context) {
        clearState(context);
        // The six literal keys equal values defined in AppKeys; this edit and the one in
        // clearState are separate apply calls.
        prefs(context).edit().remove("user_id").remove("user_email").remove("user_name")
                .remove("is_facebook_account").remove("s3_access_key").remove("s3_secret_key").apply();
        AppPreferences.saveUserSessionRegistered(context, false);
    }

    /** Position of a lapa in the user's list; a new one comes last. */
    public static int getLapaIndex(String name) {
        // Walks the keys in insertion order; a missing name returns the count, which is the index
        // it would get if appended. With keys A, B, C, "B" gives 1 and "Z" gives 3.
        int index = 0;
        for (String key : lapas.keySet()) {
            if (key.equals(name)) return index;
            index++;
        }
        return index;
    }

    /** The photo file name of a lapa, from its Bluetooth name; c_ and t_ prefixes mark copies. */
    public static String photoFileName(String bluetoothId) {
        // Only colons are stripped: "AA:BB:CC" becomes "AABBCC.png", and any prefix in the id
        // stays in the file name.
        return bluetoothId.replace(":", "") + ".png";
    }

    /**
     * The photo file name of the stored lapa with this server id, "" when it has no photo: none
     * stored (hasPhoto) and none saved in photoDirectory (the edit screen's pick).
     */
    public static String getPhotoName(Integer id) {
        // Linear scan where the first entry whose id equals the argument wins; the file name comes
        // from that entry's map key, not from the id.
        for (Map.Entry<String, LapaItem> entry : lapas.entrySet()) {
            if (entry.getValue().id.equals(id)) {
                String name = photoFileName(entry.getKey());
                return entry.getValue().hasPhoto || new File(photoDirectory, name).isFile() ? name : "";
            }
        }
        return "";
    }

    /** The picture of a lapa without a photo, by model. */
    public static Drawable defaultLapaImage(Context context, String bluetoothId) {
        // Any model other than MODEL_WITHOUT_MASK, including one not recognized, gets
        // lapa_default_model1.
        return ContextCompat.getDrawable(context, LapaItem.getModel(bluetoothId) == LapaItem.MODEL_WITHOUT_MASK
                ? R.drawable.lapa_default_model2 : R.drawable.lapa_default_model1);
    }

    // The service's state: the Wi-Fi networks joined (an active one is a silent spot) and the
    // last location of each tag, saved with the lapas.
    public static final LinkedHashMap<String, LapaService.PairedLapa> pairedLapas = new LinkedHashMap<>();
    public static final HashMap<String, LapaService.LocationEntry> lapaLocations = new HashMap<>();

    public static void savePairedLapas(Context context) {
        // save does not call this or saveLocations, so callers must save the networks and
        // locations themselves.
        prefs(context).edit().putString("paired_lapas", new Gson().toJson(pairedLapas)).apply();
    }

    public static void saveLocations(Context context) {
        prefs(context).edit().putString("lapa_locations", new Gson().toJson(lapaLocations)).apply();
    }

    /** Loads the tags' locations and the Wi-Fi networks. */
    public static void loadDevices(Context context) {
        // A missing key reads as "{}", so both maps come back empty instead of keeping earlier
        // entries.
        Map<String, LapaService.PairedLapa> networks = new Gson().fromJson(prefs(context).getString("paired_lapas", "{}"),
                new TypeToken<LinkedHashMap<String, LapaService.PairedLapa>>() { }.getType());
        Map<String, LapaService.LocationEntry> locations = new Gson().fromJson(prefs(context).getString("lapa_locations", "{}"),
                new TypeToken<HashMap<String, LapaService.LocationEntry>>() { }.getType());
        // The final maps are emptied and refilled in place, so existing references to them see the
        // loaded data.
        pairedLapas.clear();
        pairedLapas.putAll(networks);
        lapaLocations.clear();
        lapaLocations.putAll(locations);
    }
}
