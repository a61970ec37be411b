/*
 * Hands the first three strings of the reply, with the activity, to PhotoStorage. No outcome shows
 * the user anything.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.UI.new_lapa.EditLapaActivity;

import org.json.JSONArray;

/**
 * The photo store's credentials of the user (LapaApp/subscribeStorage: [accessKey, secretKey,
 * bucket]), kept for the photo uploads and deletes. Failures are only logged.
 */
public class StorageCallback extends Api.ResponseListener {
    public final EditLapaActivity activity;

    public StorageCallback(EditLapaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONArray response) {
        // Fewer than three elements, such as an empty array or a single error code, are logged and
        // nothing is stored.
        if (response.length() < 3) {
            AppLogger.logger.debug("Lapa - subscribeStorage without credentials %s", response.toString());
            return;
        }
        // Elements after the third are ignored; optString turns any element into a string.
        PhotoStorage.setCredentials(activity, response.optString(0), response.optString(1), response.optString(2));
    }

    @Override
    public void onError(String error) {
        AppLogger.logger.debug("Lapa - subscribeStorage onError %s", error);
    }
}
