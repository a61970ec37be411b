/*
 * Logs the server's reply to a low-battery report at debug level and changes nothing else. On
 * success only element 0 is logged, read with optInt, so a missing or non-numeric value shows as
 * 0. The adapter is stored but never read here.
 */
package lanratia.lapaapp;

import org.json.JSONArray;

import lanratia.lapaapp.SDK.ApiSDK.Api;

/**
 * The server's reply to a low-battery report of a tile's lapa (reportLowBattery: [lapaId], or
 * [-2] for an unknown tag); only logged.
 */
public class LowBatteryCallback extends Api.ResponseListener {
    public final LapaGridAdapter adapter;

    public LowBatteryCallback(LapaGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSuccess(JSONArray response) {
        AppLogger.logger.debug("Lapa - reportLowBattery %s", response.optInt(0));
    }

    @Override
    public void onError(String message) {
        AppLogger.logger.debug("Lapa - reportLowBattery onError %s", message);
    }
}
