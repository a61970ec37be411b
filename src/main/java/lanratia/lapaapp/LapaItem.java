/*
 * Builds a lapa from the server's JSON in fromJson and classifies Bluetooth names by prefix in the
 * static helpers. fromJson reads every field with a default except id and bluetooth_id. It then
 * derives the ownership and pairing flags from the flags sent, and finally looks up the lapa's
 * index in AppState by its key. getModel(Integer) searches AppState.lapas for the given server id
 * and classifies that lapa's key.
 */
package lanratia.lapaapp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One lapa (tag) as the server describes it and the app keeps it. The Bluetooth name of the tag
 * is its key: AppState's maps are keyed by it, and its prefix tells the model and device type.
 * The server sends all of these JSON keys.
 */
public class LapaItem {
    /** Device types, from the Bluetooth name. */
    public static final int DEVICE_TYPE_TAG = 1;
    public static final int DEVICE_TYPE_BEACON = 2;
    public static final int DEVICE_TYPE_PHONE = 3;

    /** Protocol types, from the Bluetooth name. */
    public static final int TYPE_STANDARD = 1;
    public static final int TYPE_SECONDARY = 2;
    public static final int LPI_LAPA_COP = 3;

    /** Model 0 is the first tag; model 1, the beacon with a button, shows photos without a mask. */
    public static final int MODEL_WITHOUT_MASK = 1;

    /** Name prefixes: standard tag (model 0), beacon tag (model 1), cop tag, phone. */
    private static final String PREFIX_STANDARD = "LPA";
    private static final String PREFIX_SECONDARY = "LPB";
    private static final String PREFIX_COP = "LPC";
    private static final String PREFIX_PHONE = "LPP";

    // Server id.
    public Integer id = -1;
    /**
     * Set in fromJson from AppState.getLapaIndex(key), after all other fields are filled.
     */
    public int index;

    // The Bluetooth name (key).
    public String key = "";

    // The name the user gave it.
    public String name = "";
    public String description = "";
    public String purpose = "";
    public String color = "";
    public int firmware;

    public String ownerName = "";
    public String ownerEmail = "";
    public String contactName = "";
    public boolean contactOwnerEnabled;

    // Mine or shared with me; isOwned is also set for each lapa of the sign-in list.
    public boolean isMine;
    public boolean isOwned;
    public boolean isShared;
    public boolean isOthers;
    public boolean canShare;
    public boolean canReport;

    // Safety mode, public flag, lost report.
    public boolean safetyMode;
    public boolean isPublic;
    public boolean reportedLost;
    /**
     * Like companyInfo, theme, details and pairingInfo, this is null when the JSON has no object
     * under its key.
     */
    public JSONObject lostInfo;
    public boolean lowBattery;
    public boolean keepConnected;
    public boolean notifyInRange;
    public boolean compactNotification;
    public int notificationOption;

    public boolean hasPhoto;
    public int photoVersion;
    public boolean photoPending;
    public long createdTime;
    public boolean hasLocalDate;

    public boolean isCompany;
    public CompanyInfo companyInfo;
    public LapaTheme theme;
    public JSONObject details;
    public JSONObject pairingInfo;

    public boolean active;
    public boolean isAdding;
    public boolean isPaired;
    public boolean hasExtraTab;

    public static LapaItem fromJson(JSONObject json) throws JSONException {
        LapaItem item = new LapaItem();
        // Only id and bluetooth_id are required: getInt and getString throw JSONException when
        // either is missing or cannot be converted, and then nothing after them is read.
        item.id = json.getInt("id");
        item.key = json.getString("bluetooth_id");
        item.name = json.optString("name", "");
        item.description = json.optString("description", "");
        item.purpose = json.optString("purpose", "");
        item.color = json.optString("color", "");
        // A missing firmware counts as version 1.
        item.firmware = json.optInt("firmware", 1);
        item.ownerName = json.optString("owner_name", "");
        item.ownerEmail = json.optString("owner_email", "");
        // With no contact name the owner's name is used, and with neither the contact name is
        // empty.
        item.contactName = json.optString("contact_name", item.ownerName);
        item.contactOwnerEnabled = flag(json, "contact_owner_enabled");
        // isOwned starts out equal to isMine, and isOthers is its opposite, so a lapa shared with
        // the user also counts as one of others.
        item.isMine = item.isOwned = flag(json, "is_mine");
        item.isShared = flag(json, "is_shared");
        item.isOthers = !item.isMine;
        item.canShare = flag(json, "can_share");
        item.canReport = flag(json, "can_report");
        item.safetyMode = flag(json, "safety_mode");
        item.isPublic = flag(json, "is_public");
        item.reportedLost = flag(json, "reported_lost");
        item.lostInfo = json.optJSONObject("lost_info");
        item.lowBattery = flag(json, "low_battery");
        item.keepConnected = flag(json, "keep_connected");
        item.notifyInRange = flag(json, "notify_in_range");
        item.compactNotification = flag(json, "compact_notification");
        item.notificationOption = json.optInt("notification_option", 0);
        item.hasPhoto = flag(json, "has_photo");
        item.photoVersion = json.optInt("photo_version", 0);
        // created_time is read as UTC in the form yyyy-MM-dd HH:mm:ss. An empty or missing value
        // leaves createdTime at 0; a value that does not parse becomes the current time and sets
        // hasLocalDate.
        String created = json.optString("created_time", "");
        if (created.length() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                item.createdTime = format.parse(created).getTime();
            } catch (ParseException e) {
                item.hasLocalDate = true;
                item.createdTime = System.currentTimeMillis();
            }
        }
        item.isCompany = flag(json, "is_company");
        JSONObject company = json.optJSONObject("company_info");
        item.companyInfo = company != null ? CompanyInfo.fromJson(company) : null;
        JSONObject theme = json.optJSONObject("theme");
        item.theme = theme != null ? LapaTheme.fromJson(theme) : null;
        item.details = json.optJSONObject("details");
        item.pairingInfo = json.optJSONObject("pairing_info");
        // A lapa counts as paired when the server sent pairing info, or when the user owns it, or
        // when it is shared.
        item.isPaired = item.pairingInfo != null || item.isMine || item.isShared;
        // A paired lapa's detail screen has the share tab too: its safety tab is the fourth.
        item.hasExtraTab = item.isPaired;
        item.index = AppState.getLapaIndex(item.key);
        return item;
    }

    /** A flag may come as true/false, 1/0 or "1"/"0". */
    private static boolean flag(JSONObject json, String key) {
        // true, 1, 2.0 (intValue 2), "1" and "TRUE" give true. 0, 0.5 (intValue 0), "0", "yes",
        // JSON null and a missing key give false.
        Object value = json.opt(key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    /** True when the server copy differs from the stored one in what the home grid shows. */
    public static boolean hasChanged(LapaItem old, LapaItem fresh) {
        // Only the listed fields count: a change of ownerName, purpose, lowBattery or the
        // notification settings alone returns false.
        return !old.name.equals(fresh.name) || !old.description.equals(fresh.description)
                || !old.color.equals(fresh.color) || old.firmware != fresh.firmware
                || old.isMine != fresh.isMine || old.isShared != fresh.isShared
                || old.safetyMode != fresh.safetyMode || old.isPublic != fresh.isPublic
                || old.reportedLost != fresh.reportedLost || old.photoVersion != fresh.photoVersion
                || old.hasPhoto != fresh.hasPhoto;
    }

    /** DEVICE_TYPE_* of a Bluetooth name, 0 for a device that is no lapa. */
    public static int getDeviceType(String name) {
        if (name == null) return 0;
        // A cop tag (LPC) counts as a plain tag here, while typeOf tells it apart. A phone (LPP)
        // has a device type here, but typeOf gives it 0.
        if (name.startsWith(PREFIX_STANDARD) || name.startsWith(PREFIX_COP)) return DEVICE_TYPE_TAG;
        if (name.startsWith(PREFIX_SECONDARY)) return DEVICE_TYPE_BEACON;
        if (name.startsWith(PREFIX_PHONE)) return DEVICE_TYPE_PHONE;
        return 0;
    }

    /** TYPE_* or LPI_LAPA_COP of a Bluetooth name, 0 for a device that is no lapa. */
    public static int typeOf(String name) {
        if (name == null) return 0;
        if (name.startsWith(PREFIX_STANDARD)) return TYPE_STANDARD;
        if (name.startsWith(PREFIX_SECONDARY)) return TYPE_SECONDARY;
        if (name.startsWith(PREFIX_COP)) return LPI_LAPA_COP;
        return 0;
    }

    /** 0 for the first model, MODEL_WITHOUT_MASK for the beacon model. */
    public static int getModel(String name) {
        // "LPB…" gives MODEL_WITHOUT_MASK; "LPA…", "LPC…", a phone name, any other name and null
        // all give 0.
        return getDeviceType(name) == DEVICE_TYPE_BEACON ? MODEL_WITHOUT_MASK : 0;
    }

    /** The model of the stored lapa with this server id (0 when it is not stored). */
    public static int getModel(Integer id) {
        // A linear search in which the first lapa whose id equals the argument decides.
        // Integer.equals compares values, not references.
        for (LapaItem lapa : AppState.lapas.values()) {
            if (lapa.id.equals(id)) return getModel(lapa.key);
        }
        return 0;
    }
}
