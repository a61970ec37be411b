/*
 * On success only the count returned by the server is logged; on failure the upload timer is
 * reset.
 */
package lanratia.lapaapp;

import org.json.JSONArray;

import lanratia.lapaapp.SDK.ApiSDK.Api;

/** The reply to a Wi-Fi location upload; a failed one is sent again with the next good fix. */
public class WifiUploadCallback extends Api.ResponseListener {
    public final LocationCallback callback;

    public WifiUploadCallback(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONArray response) {
        AppLogger.logger.debug("Lapa - Location wifi uploaded, %s known", response.optInt(0));
    }

    @Override
    public void onError(String message) {
        // Resetting lastUploadTime to 0 is what lets the next good fix send the upload again.
        callback.service.lastUploadTime = 0;
    }
}
