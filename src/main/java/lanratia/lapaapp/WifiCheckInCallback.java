/*
 * Handles the server's reply to a Wi-Fi check-in: a reply of at least three entries is cached on
 * the listener's service under a key built from the network name and the access point.
 */
package lanratia.lapaapp;

import org.json.JSONArray;

import lanratia.lapaapp.SDK.ApiSDK.Api;

/** The server's location of the joined Wi-Fi ([lat, lon, accuracy]), kept for the tags' locations. */
public class WifiCheckInCallback extends Api.ResponseListener {
    public final WifiEventListener listener;
    public final String ssid;
    public final String bssid;

    public WifiCheckInCallback(WifiEventListener listener, String ssid, String bssid) {
        this.listener = listener;
        this.ssid = ssid;
        this.bssid = bssid;
    }

    @Override
    public void onSuccess(JSONArray response) {
        // A shorter reply leaves the cache as it was. The opt reads give NaN or 0 for a bad
        // element instead of throwing.
        if (response.length() >= 3) {
            // The key is ssid<bssid>; for example "Home" and "aa:bb" give "Home<aa:bb>".
            listener.service.cachedWifiLocations.put(ssid + "<" + bssid + ">",
                    new LocationData((float) response.optDouble(0), (float) response.optDouble(1), response.optInt(2)));
        }
    }

    @Override
    public void onError(String message) {
        AppLogger.logger.debug("Lapa - Wifi checkIn %s", message);
    }
}
