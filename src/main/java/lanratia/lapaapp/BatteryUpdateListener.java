/*
 * Api.ResponseListener for one battery level upload, holding the peer id and level so the reply
 * can be logged; success and error each only write a debug line, and nothing is retried.
 */
package lanratia.lapaapp;

import org.json.JSONArray;

import lanratia.lapaapp.SDK.ApiSDK.Api;

/** The reply to a battery level upload. */
public class BatteryUpdateListener extends Api.ResponseListener {
    public final LapaServiceListener listener;
    public final int level;
    public final String peerId;

    public BatteryUpdateListener(LapaServiceListener listener, int level, String peerId) {
        this.listener = listener;
        this.level = level;
        this.peerId = peerId;
    }

    @Override
    public void onSuccess(JSONArray response) {
        AppLogger.logger.debug("Lapa - battery %s %s stored", peerId, level);
    }

    @Override
    public void onError(String message) {
        // message is the error text Api hands back; the level is logged only on success.
        AppLogger.logger.debug("Lapa - battery %s not stored: %s", peerId, message);
    }
}
