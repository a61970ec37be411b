/*
 * fromJson reads the five positions in order and throws JSONException when one is missing or of
 * the wrong kind.
 */
package lanratia.lapaapp;

import org.json.JSONArray;
import org.json.JSONException;

/** One server location report (LapaApp/getLocationReports): [bluetoothId, lat, lon, accuracy, age s]. */
public class LocationReportData {
    public String name;
    public float latitude;
    public float longitude;
    public int accuracy;
    /** How long ago the lapa was seen there, in seconds. */
    public long delta;

    public static LocationReportData fromJson(JSONArray json) throws JSONException {
        LocationReportData data = new LocationReportData();
        data.name = json.getString(0);
        data.latitude = (float) json.getDouble(1);
        data.longitude = (float) json.getDouble(2);
        // Rounded to the nearest whole number rather than truncated: 12.6 becomes 13 and 12.4
        // becomes 12.
        data.accuracy = (int) Math.round(json.getDouble(3));
        data.delta = json.getLong(4);
        return data;
    }
}
