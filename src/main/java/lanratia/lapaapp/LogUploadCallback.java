/*
 * Only a success whose first element is 0 or more clears the stored count; an error is logged and
 * leaves the count as it was.
 */
package lanratia.lapaapp;

import android.content.Context;

import org.json.JSONArray;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;

/** The reply to a log upload: once stored, the GATT problem count starts again from 0. */
public class LogUploadCallback extends Api.ResponseListener {
    public final LapaService service;

    public LogUploadCallback(LapaService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(JSONArray response) {
        // optInt yields -2 for an empty array or a non-numeric first element, so those replies
        // also leave the count unchanged.
        if (response.optInt(0, -2) >= 0) {
            service.appContext.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putInt("num_gatt_problems", 0).apply();
        }
    }

    @Override
    public void onError(String message) {
        AppLogger.logger.debug("Lapa - Logs uploadLogs error %s", message);
    }
}
