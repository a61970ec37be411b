/*
 * Handles incoming Firebase data messages. It reads a method type from the payload and dispatches
 * to a handler that shows a bar notification, sends an app-wide broadcast, or forwards work to the
 * running LapaService. It then reports the handled message to the API. Each recognised type sets a
 * numeric notification id, and registration happens only when that id is positive, a local user is
 * known and the payload carries a sender user id. Payloads with no method type but an alert string
 * get a default notification, and token refreshes are only logged.
 */
package lanratia.lapaapp.Services.receiver;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Map;

import lanratia.lapaapp.AppState;
import lanratia.lapaapp.AppLog;
import lanratia.lapaapp.AppLogger;
import lanratia.lapaapp.LapaItem;
import lanratia.lapaapp.NotificationReceivedCallback;
import com.google.firebase.messaging.RemoteMessage;
import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.SDK.UtilsSDK.AppMonitor;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.Utils.BarNotifications;

public class FirebaseNotificationsReceiver extends FirebaseMessagingService {

    public static final String TAG = "FirebaseNotificationsReceiver";

    // Firebase Notification Method Types
    public static final String SHARE_NOTIFICATION_TYPE         = "typeShareNotification";
    public static final String LOST_NOTIFICATION_TYPE          = "typeLostNotification";
    public static final String REQUEST_CROWD_LOCATION_TYPE    = "typeRequestCrowdLocation";
    public static final String RESPONSE_CROWD_LOCATION_TYPE   = "typeResponseCrowdLocation";
    public static final String DYNAMIC_NOTIFICATION_TYPE      = "typeDynamicNotification";
    public static final String BATTERY_NOTIFICATION_TYPE       = "typeBatteryNotification";

    // Firebase Notification KEYs;
    public static final String BLUETOOTH_ID_KEY         = "n_bluetooth_id";
    public static final String LAPA_ID_KEY              = "n_lapa_id";
    public static final String LAPA_NAME_KEY            = "n_lapa_name";
    public static final String METHOD_ID_KEY            = "n_method_id";
    public static final String ALERT_KEY                = "alert";

    public static final String USER_NAME_KEY            = "n_user_name";
    public static final String TITLE_KEY                = "n_title";
    public static final String MESSAGE_KEY              = "n_message";
    public static final String URL_KEY                  = "n_url";
    public static final String USER_ID_KEY              = "n_u_id";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Context context = getApplicationContext();
        // Returns quietly when no application context is available, because every branch below
        // needs one.
        if (context == null) return;

        Map<String, String> data  = remoteMessage.getData();

        // The id stays -1 unless a recognised method type sets it, which keeps the registration
        // step below from running for unknown types.
        int notificationId = -1;
        String methodType = data.get(METHOD_ID_KEY);
        String alert = data.get(ALERT_KEY);

        // The sender's user id from the payload is required for registration below, and it is also
        // passed on with dynamic notifications.
        String userId = data.get(USER_ID_KEY);

        // Any exception is caught below and only printed, so a bad payload drops that message
        // without crashing the service. This includes the NumberFormatException from parsing a
        // missing or non-numeric lapa id.
        try {
            if (methodType != null && !methodType.isEmpty()) {

                AppLogger.logger.debug("Lapa - Firebase Notification Received %s", methodType);

                switch (methodType) {
                    case SHARE_NOTIFICATION_TYPE:
                        // Any AppMonitor state other than 0 sends a share_invite broadcast rather
                        // than a bar notification.
                        if(AppMonitor.state == 0){
                            BarNotifications.showShareNotification(context, data.get(USER_NAME_KEY), data.get(LAPA_NAME_KEY));
                        } else {
                            context.sendBroadcast(new Intent("share_invite"));
                        }
                        notificationId = 2;
                        break;

                    case LOST_NOTIFICATION_TYPE:
                        BarNotifications.showLostLapaNotification(context, Integer.parseInt(data.get(LAPA_ID_KEY)), data.get(LAPA_NAME_KEY));
                        notificationId = 6;
                        break;

                    case REQUEST_CROWD_LOCATION_TYPE:
                        String bluetoothId = data.get(BLUETOOTH_ID_KEY);
                        // The crowd scan runs only when a LapaService instance exists, but the
                        // notification id is set either way, so the message is still registered
                        // when no scan ran.
                        if (LapaService.instance != null) {
                            AppLogger.logger.info("Lapa - Firebase Notification Get CrowdScan for device %s",bluetoothId);
                            LapaService.instance.crowdScan(bluetoothId);
                        }
                        notificationId = 8;
                        break;

                    case RESPONSE_CROWD_LOCATION_TYPE:
                        int lapaId = Integer.parseInt(data.get(LAPA_ID_KEY));

                        if (LapaService.instance != null) {
                            // Searches the locally known lapas for the payload's id, and the inner
                            // break stops at the first match. When no lapa matches, no broadcast
                            // and no notification follow.
                            for (LapaItem crowdLapa: AppState.lapas.values()) {
                                if(crowdLapa.id == lapaId){
                                    AppLogger.logger.debug("Lapa - Firebase Notification CrowdScan for Lapa %s map is Visible %s",lapaId, AppState.mapVisible);
                                    // A visible map gets a CROWDSCAN broadcast, while otherwise
                                    // the user sees a bar notification for the found lapa.
                                    if(AppState.mapVisible) {
                                        context.sendBroadcast(new Intent("CROWDSCAN"));
                                    } else {
                                        BarNotifications.showLocationUpdatedLostNotification(context, crowdLapa.id, crowdLapa.name);
                                    }
                                    break;
                                }
                            }
                        }
                        notificationId = 7;
                        break;

                    case BATTERY_NOTIFICATION_TYPE:
                        BarNotifications.scheduleBatteryNotification(context,
                                Integer.parseInt(data.get(LAPA_ID_KEY)),
                                data.get(LAPA_NAME_KEY),
                                1L
                        );
                        notificationId = 3;
                        break;

                    case DYNAMIC_NOTIFICATION_TYPE:
                        String title = data.get(TITLE_KEY);
                        String message = data.get(MESSAGE_KEY);
                        String link = data.get(URL_KEY);
                        BarNotifications.showPushNotification(context, title, message, link, "3", userId, 5);
                        notificationId = 5;
                        break;

                    default:
                        // An unrecognised type only logs a warning, and because notificationId
                        // stays -1 nothing is registered.
                        AppLogger.logger.warn("Lapa - Firebase Notification with no MethodType");
                        break;
                }
                // Example: a lost-lapa message sets id 6. If AppState.userId is 12 and the payload
                // carries n_u_id, registerNotification receives 12, 6 and that sender id, with a
                // callback bound to this service.
                if (notificationId > 0 && AppState.userId > 0 && userId != null){
                    Api.instance.service.notifications.registerNotification(AppState.userId, notificationId, userId, 1, 0,  new NotificationReceivedCallback(this));
                }

            } else if (alert != null && !alert.isEmpty()){
                BarNotifications.showDefaultNotification(context, data.get("alert"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNewToken(String token) {
        AppLogger.logger.debug("Refreshed token: %s", token);
    }
}
