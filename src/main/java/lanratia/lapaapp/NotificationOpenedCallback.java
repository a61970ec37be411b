/*
 * Logs the server's answer when a notification open is recorded. On success it logs element 0 as
 * an int, which optInt makes 0 when missing; on error it logs the message. The receiver is stored
 * but not read.
 */
package lanratia.lapaapp;

import android.content.BroadcastReceiver;

import org.json.JSONArray;

import lanratia.lapaapp.SDK.ApiSDK.Api;

/** The reply to recording that a push notification was opened. */
public class NotificationOpenedCallback extends Api.ResponseListener {
    public final BroadcastReceiver receiver;

    public NotificationOpenedCallback(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onSuccess(JSONArray response) {
        AppLogger.logger.debug("Lapa - Notification opened, receipt %s", response.optInt(0));
    }

    @Override
    public void onError(String message) {
        AppLogger.logger.debug("Lapa - Notification opened not recorded: %s", message);
    }
}
