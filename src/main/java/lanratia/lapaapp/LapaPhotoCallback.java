/*
 * Only logs the reply: on success the first element of the response, which is 0 when that element
 * is missing or not a number, and on failure the message.
 */
package lanratia.lapaapp;

import org.json.JSONArray;

import lanratia.lapaapp.SDK.ApiSDK.Api;

/**
 * A lapa's new photo is being fetched (ApiServices.downloadPhoto: [lapaId]); Home shows it when
 * the download ends (ACTION_PHOTO_DOWNLOADED).
 */
public class LapaPhotoCallback extends Api.ResponseListener {
    public final MyLapasCallback owner;

    public LapaPhotoCallback(MyLapasCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(JSONArray response) {
        AppLogger.logger.debug("Lapa - downloadPhoto %s", response.optInt(0));
    }

    @Override
    public void onError(String message) {
        AppLogger.logger.debug("Lapa - downloadPhoto onError %s", message);
    }
}
