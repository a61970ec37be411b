/*
 * Gives an Api request a listener whose results are all dropped. onSuccess and onError have empty
 * bodies, so neither a reply nor an error has any effect here.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.receiver.FirebaseNotificationsReceiver;

import org.json.JSONArray;

/**
 * Listener that ignores both success and error. These callbacks do not use receiver.
 */
public class NotificationReceivedCallback extends Api.ResponseListener {

    public final FirebaseNotificationsReceiver receiver;

    public NotificationReceivedCallback(FirebaseNotificationsReceiver receiver) {
        super();
        this.receiver = receiver;
    }

    @Override
    public  void onSuccess(JSONArray jsonResponse){}

    @Override
    public void onError(String message){
    }
}
