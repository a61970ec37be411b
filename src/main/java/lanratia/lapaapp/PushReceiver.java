/*
 * Handles incoming push broadcasts by parsing the "com.parse.Data" extra as JSON and acting on its
 * "method_id". Depending on the id, it shows a share or lost notification, or relays crowd-scan
 * requests and responses to the running LapaService or to the map through broadcasts. With no
 * method id but an "alert", it shows a plain notification. The string id is first mapped to a
 * small integer, and a second switch dispatches on that integer. onReceive does not call the
 * superclass's onReceive, so only this handling runs.
 */
package lanratia.lapaapp;

import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

import lanratia.lapaapp.SDK.UtilsSDK.AppMonitor;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.Utils.BarNotifications;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends ParsePushBroadcastReceiver {

	//Json message keys
	public static final String SHARE_TYPE = "share";
	public static final String LOST_TYPE = "lost";
	public static final String CROWDSCAN_REQUEST_TYPE = "crowdscan_request";
	public static final String CROWDSCAN_RESPONSE_TYPE = "crowdscan_response";
	public static final String DYNAMIC_NOTIFICATION_TYPE = "typeDynamicNotification";


	public static final String LAPA_ID_KEY = "lapa_id";
	public static final String BLUETOOTH_ID_KEY = "bluetooth_id";
	public static final String LAPA_NAME_KEY = "lapa_name";
	public static final String METHOD_ID_KEY = "method_id";
	public static final String ALERT_KEY = "alert";
	public static final String USER_NAME_KEY = "user_name";
	public static final String TITLE_KEY = "n_title";
	public static final String MESSAGE_KEY = "n_message";
	public static final String URL_KEY = "n_url";

	public PushReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLogger.logger.debug("Lapa - Parse PushNotification Received: %s", intent.getAction());
		JSONObject jsonData = null;
		try {

			if (intent.getExtras() != null) {
				jsonData = new JSONObject(intent.getExtras().getString("com.parse.Data"));
			}
			if (jsonData != null && jsonData.has(METHOD_ID_KEY)) {
				final String methodId = jsonData.getString(METHOD_ID_KEY);
				AppLogger.logger.debug("Lapa - Parse PushNotification Received %s", methodId);
				// Stays -1 for an unrecognised id, which reaches the default branch and logs a
				// warning; for example, "lost" becomes 1.
				int methodType = -1;
				switch (methodId){
					case PushReceiver.SHARE_TYPE:
						methodType = 0;
						break;
					case PushReceiver.LOST_TYPE:
						methodType = 1;
						break;
					case PushReceiver.CROWDSCAN_RESPONSE_TYPE:
						methodType = 2;
						break;
					case PushReceiver.CROWDSCAN_REQUEST_TYPE:
						methodType = 3;
						break;
					case PushReceiver.DYNAMIC_NOTIFICATION_TYPE:
						methodType = 4;
						break;
				}
				switch (methodType){
					case 0:
						// State 0 gets a bar notification; any other state gets a "share_invite"
						// broadcast instead.
						if (AppMonitor.state == 0) {
							BarNotifications.showShareNotification(context, jsonData.optString(USER_NAME_KEY),
									jsonData.optString(LAPA_NAME_KEY));
						} else {
							context.sendBroadcast(new Intent("share_invite"));
						}
						break;
					case 1:
						// optInt and optString give 0 and an empty string when the keys are
						// absent, so a notification still appears.
						BarNotifications.showLostLapaNotification(context, jsonData.optInt(LAPA_ID_KEY),
								jsonData.optString(LAPA_NAME_KEY));
						break;
					case 2:
						int lapaId = jsonData.optInt(LAPA_ID_KEY);
						// Nothing happens unless the service instance exists and some stored lapa
						// has this id; the break after the first match ends the search.
						if (LapaService.instance != null) {
							for (LapaItem item : AppState.lapas.values()) {
								if (item.id == lapaId) {
									AppLogger.logger.debug("Lapa - Parse PushNotification CrowdScan for Lapa %s map is Visible %s", lapaId, AppState.mapVisible);
									// With the map visible, a "CROWDSCAN" broadcast takes the
									// place of the notification.
									if (AppState.mapVisible) {
										context.sendBroadcast(new Intent("CROWDSCAN"));
									} else {
										BarNotifications.showLocationUpdatedLostNotification(context, item.id, item.name);
									}
									break;
								}
							}
						}
						break;
					case 3:
						String bluetoothAddress = jsonData.optString(BLUETOOTH_ID_KEY);
						// Without a running service the request is dropped.
						if (LapaService.instance != null) {
							AppLogger.logger.info("Lapa - Parse PushNotification Get CrowdScan for device %s", bluetoothAddress);
							LapaService.instance.crowdScan(bluetoothAddress);
						}
						break;
					case 4:
						break;
					default:
						AppLogger.logger.warn("Lapa - Parse Push Notification with no MethodType");
						break;
				}
			}
			else if (jsonData!= null && jsonData.has(ALERT_KEY)){
				BarNotifications.showDefaultNotification(context, jsonData.getString(ALERT_KEY));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
