/*
 * Handles the three button actions of the rate-app notification. Each branch cancels notification
 * 13 and broadcasts ACTION_CLOSE_SYSTEM_DIALOGS, then tells the RateAppPrompt singleton the user's
 * choice: dismiss, rate or remind later. The yes branch first opens the rate URL taken from string
 * resources.
 */
package lanratia.lapaapp.Services.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import lanratia.lapaapp.AppLog;
import lanratia.lapaapp.AppLogger;
import lanratia.lapaapp.R;
import lanratia.lapaapp.RateAppPrompt;
import lanratia.lapaapp.Utils.BarNotifications;

public class NotificationRateApp extends BroadcastReceiver {

    public static final String YES_ACTION = "lanratia.lapaapp.utils.YES";
    public static final String NO_ACTION = "lanratia.lapaapp.utils.NO";
    public static final String NOT_NOW_ACTION = "lanratia.lapaapp.utils.NOT_NOW";


    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null || intent.getAction() == null) return;

        if(intent.getAction().equals(NO_ACTION)){
            AppLogger.logger.debug("LAPARP - receive a NO_ACTION");
            BarNotifications.cancelNotification(context, 13);

            // Closing system dialogs collapses the notification shade after the button tap, so the
            // user is not left looking at it.
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(closeDialog);
            RateAppPrompt.getInstance(context).dismiss();

        } else if (intent.getAction() != null && intent.getAction().equals(YES_ACTION)){
            AppLogger.logger.debug("LAPARP - receive a YES_ACTION ");

            Intent marketIntent =
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(context.getResources().getString(R.string.rate_url)));

            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity,
            // and starting an activity from it without the flag throws.
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);

            BarNotifications.cancelNotification(context, 13);

            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(closeDialog);
            // rate() runs only after startActivity returned. If no app can open the URL,
            // startActivity throws before this point, and neither the notification nor the prompt
            // state is updated.
            RateAppPrompt.getInstance(context).rate();

        } else if (intent.getAction() != null && intent.getAction().equals(NOT_NOW_ACTION)){
            AppLogger.logger.debug("LAPARP - receive a NOT_NOW_ACTION");

            BarNotifications.cancelNotification(context, 13);

            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(closeDialog);

            // Unlike the other branches, this one leaves the prompt able to ask again through
            // remindLater.
            RateAppPrompt.getInstance(context).remindLater();
        }

    }
}
