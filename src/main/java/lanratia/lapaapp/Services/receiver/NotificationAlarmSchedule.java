/*
 * Reacts to scheduled alarm broadcasts. For the battery action it posts a prebuilt Notification
 * carried in the intent, and for the public-lapa action it cancels the notification whose id the
 * intent carries.
 */
package lanratia.lapaapp.Services.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lanratia.lapaapp.Utils.BarNotifications;

public class NotificationAlarmSchedule extends BroadcastReceiver {

    public static String NOTIFICATION_ID_EXTRA = "notification-id";
    public static String NOTIFICATION_EXTRA = "notification";

    public static final String BATTERY_ACTION = "NotificationAlarmSchedule.battery";
    public static final String PUBLIC_LAPA_ACTION = "NotificationAlarmSchedule.publiclapa";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null || intent.getAction() == null) return;

        if(intent.getAction().equals(BATTERY_ACTION)){
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = intent.getParcelableExtra(NOTIFICATION_EXTRA);
            // A missing id extra defaults to 0, so the notification is then posted under id 0.
            int id = intent.getIntExtra(NOTIFICATION_ID_EXTRA, 0);

            // getSystemService may return null, and in that case the notification is silently
            // dropped.
            if (notificationManager != null) {
                notificationManager.notify(id, notification);
            }
        }else if(intent.getAction().equals(PUBLIC_LAPA_ACTION)){
            int id = intent.getIntExtra(NOTIFICATION_ID_EXTRA, 0);
            // Reads the id extra the same way as the battery branch, so a missing extra cancels id
            // 0.
            BarNotifications.cancelNotification(context, id);
        }
    }
}
