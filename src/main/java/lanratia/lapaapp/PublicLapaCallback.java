/*
 * Handles the server's reply for one tag id seen nearby. On success the id leaves the service's
 * scan queue, and the first lapa in the reply becomes the public lapa stored for that id.
 * Listeners are then told by broadcast, and a notification is shown. On error only the request
 * record is dropped, so the id can be queried again.
 */
package lanratia.lapaapp;

import android.content.Intent;

import org.json.JSONArray;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Utils.BarNotifications;

/**
 * The reply to a public-lapa query for a tag seen nearby: a lapa its owner reported lost and public
 * goes to the Public tab and raises the "reported lost nearby" notification.
 */
public class PublicLapaCallback extends Api.ResponseListener {
    public final PublicLapaFetchRunnable poller;
    public final String bluetoothId;

    public PublicLapaCallback(PublicLapaFetchRunnable poller, String bluetoothId) {
        this.poller = poller;
        this.bluetoothId = bluetoothId;
    }

    @Override
    public void onSuccess(JSONArray response) {
        // Removed on every successful reply, even an empty one.
        poller.service.scanQueue.remove(bluetoothId);
        try {
            // Only the first element is used; an empty reply or a non-object first entry changes
            // nothing else.
            if (response.length() > 0 && response.optJSONObject(0) != null) {
                LapaItem lapa = LapaItem.fromJson(response.getJSONObject(0));
                // Keyed by bluetooth id, so a newer reply replaces the stored lapa.
                AppState.publicLapas.put(bluetoothId, lapa);
                poller.service.appContext.sendBroadcast(new Intent("PUBLIC_LAPAS_CHANGED"));
                BarNotifications.showPublicLostLapaNotification(poller.service.appContext, lapa.id, bluetoothId, lapa.name);
            }
        } catch (Exception e) {
            // A failure to parse the lapa is only logged; the id stays out of the scan queue.
            AppLogger.logger.debug("Lapa - getPublicLapa %s", e.getMessage());
        }
    }

    /**
     * Unlike onSuccess, this does not touch scanQueue; success leaves the id in
     * requestedPublicLapas.
     */
    @Override
    public void onError(String message) {
        // asked again after the next sighting
        AppState.requestedPublicLapas.remove(bluetoothId);
    }
}
