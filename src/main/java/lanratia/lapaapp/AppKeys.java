/*
 * Collects the literal strings the app matches on: lowercase keys for stored values and extras,
 * and uppercase action and event names compared as whole strings. Nothing is computed here, and
 * only the final fields are compile-time constants. Several of these keys are also spelled out as
 * literals in AppState's preference reads and removals, so both places must keep the same
 * spelling.
 */
package lanratia.lapaapp;

/**
 * String keys and action names shared across the app. Changing a value stops any code or stored
 * data that uses the old string from matching it.
 */
public class AppKeys {
	
	/**
	 * Being static final literals, these are compile-time constants: they can serve as switch case
	 * labels and are inlined into the code that uses them.
	 */
	public static final String IS_BIND = "is_bind";
	public static final String IS_EDITED_LAPA = "is_edited_lapa";
	public static final String IS_STARTED = "is_started";
	
	public static final String NUM_GATT_PROBLEMS = "num_gatt_problems";
	
	/**
	 * AppState.clearSession removes these same two strings from its preferences, written there as
	 * literals rather than through these constants.
	 */
	public static final String S3_ACCESS_KEY = "s3_access_key";
	public static final String S3_SECRET_KEY = "s3_secret_key";
	
	/**
	 * AppState.clearSession also removes this key by its literal string.
	 */
	public static final String IS_FACEBOOK_ACCOUNT = "is_facebook_account";
	
	public static final String IMAGES_METADATA = "images_metadata";
	public static final String APP_VERSION = "app_version";

	public static final String PROTECTED_APPS = "protected_apps";
	public static final String HASH_LOCATIONS = "hash_locations";

	/**
	 * Each of these values is spelled exactly like its constant's name. Code comparing against the
	 * string must use the same spelling.
	 */
	public static final String BLE_SERV_BIND = "BLE_SERV_BIND";
    public static final String BLE_SERV_UNBIND = "BLE_SERV_UNBIND";
	public static final String RSSI = "RSSI";
	public static final String GATT_DISCONNECTED = "GATT_DISCONNECTED";
	public static final String ACTION_GATT_UNREACHABLE = "ACTION_GATT_UNREACHABLE";
	public static final String ACTION_SAFETY_MODE_ALARM = "ACTION_SAFETY_MODE_ALARM";
	public static final String GATT_SERVICES_DISCOVERED = "GATT_SERVICES_DISCOVERED";

	public static final String INRANGE = "INRANGE";
	public static final String OUTRANGE = "OUTRANGE";
	public static final String CONNECTABLE_CHANGE = "CONNECTABLE_CHANGE";

	public static final String ACTION_ADD_CANDIDATE_FOUND = "ACTION_ADD_CANDIDATE_FOUND";
	public static final String ACTION_ADD_PRE_CANDIDATE_FOUND = "ACTION_ADD_PRE_CANDIDATE_FOUND";
	public static final String ACTION_ADD_CANDIDATE_FOUND_ERROR = "ACTION_ADD_CANDIDATE_FOUND_ERROR";

	public static final String READY = "READY";

	public static final String ACTIVATE = "ACTIVATE";

	/**
	 * Timeout in milliseconds. Any code using it must treat it as milliseconds, not seconds.
	 */
	public static final long TIMEOUT_MS = 3500; //3.5sec

	public static final String BEEP = "BEEP";
	/**
	 * The TAG_ and EXTRA_ fields are not final. Code can reassign them at runtime, and they cannot
	 * be used as switch case labels.
	 */
	public static String TAG_NEAR_MY_LOST = "tag_near_my_lost";

	public static final String SILENT = "SILENT";
	public static String TAG_NEAR_SHARED_LOST = "tag_near_shared_lost";
	public static final String LOCATION_CHANGED = "LOCATION_CHANGED";

	public static String TAG_NEAR_PUBLIC = "tag_near_public";
	public static final String ACTION_LOCATION_START = "ACTION_LOCATION_START";
	public static String TAG_SAFETY_MODE = "tag_safety_mode";
	public static final String ACTION_LOCATION_STATE_CHANGED = "ACTION_LOCATION_STATE_CHANGED";

	public static String TAG_LOCATION_UPDATE = "tag_location_update";
	public static final String CROWDSCAN = "CROWDSCAN";

	public static String TAG_LOST_LOCATION_UPDATE = "tag_lost_location_update";

	public static final String PUBLIC_LAPAS_CHANGED = "PUBLIC_LAPAS_CHANGED";

	public static String EXTRA_TAG = "extra_tag";

	public static final String SHARED_LAPAS_CHANGED = "SHARED_LAPAS_CHANGED";

	public static String EXTRA_BLUETOOTH_ID = "extra_bluetooth_id";
	public static final String BATTERY_CHANGED = "BATTERY_CHANGED";

	public static String EXTRA_ID = "extra_id";
	public static final String ACTION_PHOTO_DOWNLOADED = "ACTION_PHOTO_DOWNLOADED";

	//settings

	public static String DEFAULT_DETAIL_SCREEN = "default_detail_screen";
	/**
	 * Two screen choices stored under the default detail screen setting. The keys must stay
	 * distinct, or the choices cannot be told apart.
	 */
	public static String DEFAULT_SCREEN_MAP = "default_screen_map";
	public static String DEFAULT_SCREEN_RADAR = "default_screen_radar";

	/**
	 * Same text as AppState's preference file name, but AppState keeps its own constant, so
	 * changing this value does not move the stored file.
	 */
	public static final String DEFAULT_NAME = "default";

    /**
     * USER_ID, USER_EMAIL and USER_NAME have the same strings that AppState.clearSession removes
     * by literal; PREV_USER_ID is not among the keys it removes.
     */
    public static final String USER_ID = "user_id";
    public static final String PREV_USER_ID = "prev_user_id";

	/**
	 * Names for the lapa and sharing collections. Reusing one for another collection would mix
	 * their contents.
	 */
	public static final String MY_LAPAS = "my_lapas";
	public static final String PUBLIC_LAPAS = "public_lapas";
	public static final String MY_SHARINGS = "my_sharings";
	public static final String SILENT_SPOTS = "silent_spots";

    public static final String USER_NAME = "user_name";
    public static final String USER_EMAIL = "user_email";

	/**
	 * COMMUNITY_TRACK, AUTO_START and LONG_SAFETY_MODE_SOUND equal the literal keys
	 * AppState.loadSettings and saveSettings read and write; no such literal for
	 * LOST_LAPAS_NOTIFICATION appears there.
	 */
	public static final String COMMUNITY_TRACK = "community_track";
	public static final String AUTO_START = "auto_start";
	public static final String LONG_SAFETY_MODE_SOUND = "long_safety_mode_sound";
	public static final String LOST_LAPAS_NOTIFICATION = "lost_lapas_notification";

}
