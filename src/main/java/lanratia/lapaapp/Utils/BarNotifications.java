/*
 * Posts, schedules and cancels the app's status-bar notifications through static methods and
 * shared static state. Most show methods fill a map with a channel title and texts, then pass it
 * to buildNotification, which also fetches the shared NotificationManager. They then adjust sound
 * or vibration and call notify with a fixed, per-lapa or tagged id. The safety-mode alert saves
 * its lapa id, Bluetooth id and location in static fields and registers a screen receiver, so
 * SafetyModeSliderBroadcast can repost that alert silently once when the screen turns on. Push
 * taps come back as an in-app broadcast to NotificationDoneReceiver, which reports the open and
 * launches the URL, while some alerts go through AlarmManager to NotificationAlarmSchedule to fire
 * later.
 */
package lanratia.lapaapp.Utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RemoteViews;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import lanratia.lapaapp.R;
import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.receiver.NotificationAlarmSchedule;
import lanratia.lapaapp.Services.receiver.NotificationRateApp;
import lanratia.lapaapp.UI.home.HomeActivity;
import lanratia.lapaapp.UI.lapa_detail.LapaDetailActivity;
import lanratia.lapaapp.DeviceSettings;
import lanratia.lapaapp.NotificationOpenedCallback;
import lanratia.lapaapp.TimeUtils;
import lanratia.lapaapp.AnalyticsLogger;
import lanratia.lapaapp.ColorResolver;
import lanratia.lapaapp.AppState;
import lanratia.lapaapp.AppLogger;
import lanratia.lapaapp.AppKeys;

/**
 * Notification logic placed in here
 * <p>
 * A remote view notification for safety mode also resides here
 **/

public class BarNotifications {

    public static final String TAG = "BarNotifications";
    /**
     * Fixed id for showDefaultNotification, so each new default message replaces the previous one
     * instead of stacking up.
     */
    public static final int ID_DEFAULT = 999;
    /**
     * Fixed id for the ring-phone alert, so a second ring replaces the first notification.
     */
    public static final int ID_RING_PHONE = 122;
    /**
     * Next id for a share notification. It starts at 133, and showShareNotification adds one after
     * each post, so the first share uses 133 and the second uses 134.
     */
    public static int shareNotificationId = 133;
    public static int ID_OTHER = 144;
    public static final String ACTION_PUSH_ONCLICK = "push_notification.onclick";
    public static final String ACTION_PUSH_ONDELETE = "push_notification.ondelete";
    /**
     * Last vibrator and ringtone started by a non-silent safety alert on API 26 and later. Each
     * new alert overwrites these references.
     */
    public static Vibrator vibrator;
    public static Ringtone ringtone;
    /**
     * Maps the string bluetoothId+laPaName to the id its share notification was posted with.
     * cancelShareNotifications cancels every id in the map and then empties it.
     */
    public static HashMap<String, Integer> shareNotificationIds = new HashMap<>();
    /**
     * Shared manager, fetched lazily by buildNotification and the cancel methods. The show methods
     * call notify on it right after buildNotification, which is what makes sure it is set by then.
     */
    public static NotificationManager notificationManager = null;
    /**
     * State of the latest safety alert. showSafetyModeNotification writes it and
     * SafetyModeSliderBroadcast reads it to rebuild the same alert; an id of -1 means no alert has
     * been posted yet.
     */
    public static String safetyModeLocation = "";
    public static int safetyModeNotificationId = -1;
    public static String safetyModeUniqueId = "";

    /**
     * Each constant's ordinal is used as an index into channelNames, so both must list the same
     * entries in the same order. A type without a name at the matching position makes
     * channelNames[type.ordinal()] throw or pick the wrong channel.
     */
    public enum ChannelType
    {
        DEFAULT,
        APP_STATUS,
        LOST_LAPA_ALERTS,
        SAFETY_MODE_ALERTS,
        RING_PHONE_ALERTS,
        PROMO_NOTIFICATIONS
    }

    /**
     * Display names of the channels. getChannelId derives each channel id from these, so renaming
     * an entry also changes its id, and createNotificationChannels then creates a new channel for
     * it.
     */
    public static String[] channelNames = new String[] { "General Notifications", "App Status", "Lost Lapa Alerts", "Safety Mode Alerts", "Ring Phone Alerts", "Promo Notifications" };

    /**
     * Ids of safety alerts that were already replayed silently after a screen-on.
     * showSafetyModeNotification removes the id when it posts a fresh alert, so the next screen-on
     * replays that alert once more.
     */
    public static HashSet<Integer> safetyModeNotificationIds = new HashSet<>();

    /**
     * The push tap receiver and the screen-on receiver, each registered once, with the first
     * notification that needs it.
     */
    public static BroadcastReceiver pushReceiver = null;
    public static BroadcastReceiver screenReceiver = null;

    /**
     * Returns the live set itself, not a copy, so a caller that changes it changes the replay
     * bookkeeping too.
     */
    public static HashSet getSafetyModeNotificationIds()
    {
        return safetyModeNotificationIds;
    }

    /**
     * Can still be null if no method that fetches the manager has run yet.
     */
    public static NotificationManager getNotificationManager()
    {
        return notificationManager;
    }

    /**
     * Posts the lost-lapa-nearby alert under tag TAG_NEAR_MY_LOST and id nuLapaId. Tapping it
     * opens HomeActivity with the tag and id as extras.
     */
    public static void showLostLapaNotification(Context context, int nuLapaId, String laPaName) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppKeys.EXTRA_TAG, AppKeys.TAG_NEAR_MY_LOST);
        intent.putExtra(AppKeys.EXTRA_ID, nuLapaId);

        // The stack starts with the parent activities declared for LapaDetailActivity and puts
        // HomeActivity on top, so Back from the opened screen walks through that parent chain.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(LapaDetailActivity.class);
        stackBuilder.addNextIntent(intent);
        // Using nuLapaId as the request code keeps one PendingIntent per lapa. FLAG_UPDATE_CURRENT
        // refreshes its extras when the same lapa alerts again.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(nuLapaId, PendingIntent.FLAG_UPDATE_CURRENT);

        Map param = new HashMap();
        param.put("channelTitle", channelNames[ChannelType.LOST_LAPA_ALERTS.ordinal()]);
        param.put("notificationTitle", context.getResources().getString(R.string.lost_lapa_notification_title, laPaName));
        param.put("notificationText", context.getResources().getString(R.string.lost_lapa_notification_message));
        param.put("notificationDescription", context.getResources().getString(R.string.lost_lapa_notification_message));
        param.put("notificationTicker", context.getResources().getString(R.string.lost_lapa_notification_title, laPaName));

        // Besides building, this call also fills the static notificationManager that notify uses
        // below.
        Notification note = buildNotification(context, param, R.drawable.notification_lapa, R.drawable.notification_publiclapa, true, true, true, pendingIntent, NotificationManager.IMPORTANCE_HIGH, true);

        // On API 26 and later the channel's own settings, not these defaults, decide sound and
        // vibration.
        note.defaults |= Notification.DEFAULT_VIBRATE;
        note.defaults |= Notification.DEFAULT_SOUND;
        // A tagged notification is removed only by a cancel call with the same tag and id.
        // cancelNotification passes no tag, so it does not reach this one.
        notificationManager.notify(AppKeys.TAG_NEAR_MY_LOST, nuLapaId, note);
    }

    /**
     * Cancels every tracked share notification and forgets the ids. When none are tracked, it only
     * fetches the manager.
     */
    public static void cancelShareNotifications(Context context) {

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (shareNotificationIds.size() > 0) {

            for (Integer id : shareNotificationIds.values()) {
                notificationManager.cancel(id);
            }

            shareNotificationIds.clear();
        }

    }

    /**
     * getSystemService can return null, hence the second check before cancelAll, which removes
     * every notification this app has posted.
     */
    public static void cancelAllNotifications(Context context){

        if(notificationManager == null){
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if(notificationManager != null){
            notificationManager.cancelAll();
        }

    }

    /**
     * Shows the phone-found alert at the fixed id ID_RING_PHONE and plays a sound with it.
     */
    public static void showRingPhoneNotification(Context context) {

        // The number 75 is passed through to the analytics logger as the notification type,
        // together with the event name and category.
        logNotificationEvent(FirebaseAnalytics.getInstance(context), 75, "notification_phone_found", "notifications");

        Intent intent = new Intent(context, HomeActivity.class);

        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Map param = new HashMap();
        param.put("channelTitle", channelNames[ChannelType.RING_PHONE_ALERTS.ordinal()]);
        param.put("notificationTitle", context.getResources().getString(R.string.app_name));
        param.put("notificationText", context.getResources().getString(R.string.str_ring_phone));
        param.put("notificationDescription", context.getResources().getString(R.string.str_ring_phone));
        param.put("notificationTicker", context.getResources().getString(R.string.app_name));

        final Notification note = buildNotification(context, param, R.drawable.notification_lapa, R.drawable.notification_ringphone, true, true, true, pi, NotificationManager.IMPORTANCE_HIGH, true);

        // The channels are created silent, so on API 26 and later the sound is played once
        // directly as a Ringtone and the notification's own sound is cleared. Older versions
        // attach the raw sound to the notification instead.
        if (Build.VERSION.SDK_INT  >= 26) {

            note.sound = null;

            // A failure to load or play the sound is only printed, and the notification is still
            // posted.
            try {
                Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.send_to_back);
                Ringtone r = RingtoneManager.getRingtone(context, alarmSound);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            note.sound = Uri.parse(new StringBuilder().append("android.resource://").append(context.getPackageName()).append("/").append(R.raw.ring).toString());
        }

        note.defaults |= Notification.DEFAULT_VIBRATE;

        notificationManager.notify(ID_RING_PHONE, note);

    }

    /**
     * The second argument becomes the prefix of the alert text, as in createSafetyModeMap.
     */
    public static Map getSafetyModeMap(final Context context, final String lapaName)
    {
        return createSafetyModeMap(context, lapaName);
    }

    /**
     * Only spaces are removed and letters are lowercased. For example, "Lost Lapa Alerts" becomes
     * "lanratia.lapaapp.lostlapaalerts".
     */
    public static String getChannelId(String channel) {
        return new StringBuilder().append("lanratia.lapaapp.").append(channel.toLowerCase().replaceAll(" ", "")).toString();
    }

    /**
     * Creates one channel per entry in channelNames and skips any id that already exists, so
     * existing channels keep their settings. Every new channel has low importance, no sound,
     * lights or vibration, and public lock-screen visibility, which is why the alert methods play
     * sounds themselves on API 26 and later. NotificationChannel needs API 26.
     */
    public static void createNotificationChannels(Context context) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        for (String channel : channelNames) {
            String channelId = getChannelId(channel);

            if (notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channel, NotificationManager.IMPORTANCE_LOW);

                notificationChannel.setSound(null, null);
                notificationChannel.enableLights(false);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.enableVibration(false);

                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Posts a lost-lapa-location-updated alert tagged TAG_LOST_LOCATION_UPDATE with id laPaId.
     * Unlike the lost-lapa alert it adds no parent stack, so the back stack holds only
     * HomeActivity.
     */
    public static void showLocationUpdatedLostNotification(final Context context, final int laPaId, final String laPaName) {

        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppKeys.EXTRA_TAG, AppKeys.TAG_LOST_LOCATION_UPDATE);
        intent.putExtra(AppKeys.EXTRA_ID, laPaId);



        AppLogger.logger.log("Lapa - Notification firebaseReportLostLocationUpdateNotification %s %s", laPaId, laPaName);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(laPaId, PendingIntent.FLAG_UPDATE_CURRENT);

        Map param = new HashMap();
        param.put("channelTitle", channelNames[ChannelType.LOST_LAPA_ALERTS.ordinal()]);
        param.put("notificationTitle", context.getString(R.string.str_title_report_lost));
        param.put("notificationText", String.format(context.getResources().getString(R.string.str_location_updated_message, laPaName)));
        param.put("notificationDescription", String.format(context.getResources().getString(R.string.str_location_updated_message, laPaName)));
        param.put("notificationTicker", context.getString(R.string.str_title_report_lost));

        Notification note = buildNotification(context, param, R.drawable.notification_lapa, R.drawable.notification_locationupdated_lost, true, true, true, pendingIntent, NotificationManager.IMPORTANCE_HIGH, true);

        note.defaults |= Notification.DEFAULT_VIBRATE;
        note.defaults |= Notification.DEFAULT_SOUND;
        notificationManager.notify(AppKeys.TAG_LOST_LOCATION_UPDATE, laPaId, note);

    }

    /**
     * Posts the your-lapa-was-found alert untagged under nuLapaId. showSafetyModeNotification uses
     * the same untagged id for the same lapa, so the two notifications replace each other.
     */
    public static void showLapaFoundNotification(final Context context, int nuLapaId, String laPaName) {

        logNotificationEvent(FirebaseAnalytics.getInstance(context), 72, "notification_your_missing_lapa_found", "notifications");

        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppKeys.EXTRA_TAG, AppKeys.TAG_LOCATION_UPDATE);
        intent.putExtra(AppKeys.EXTRA_ID, nuLapaId);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(LapaDetailActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(nuLapaId, PendingIntent.FLAG_UPDATE_CURRENT);

        Map param = new HashMap();
        param.put("channelTitle", channelNames[ChannelType.LOST_LAPA_ALERTS.ordinal()]);
        param.put("notificationTitle", context.getString(R.string.str_location_updated_title));
        param.put("notificationText", String.format(context.getString(R.string.str_location_updated_message), laPaName));
        param.put("notificationDescription", String.format(context.getString(R.string.str_location_updated_message), laPaName));
        param.put("notificationTicker", context.getString(R.string.str_location_updated_message));

        Notification note = buildNotification(context, param, R.drawable.notification_lapa, R.drawable.notification_locationupdated, true, true, true, pendingIntent, NotificationManager.IMPORTANCE_HIGH, true);

        note.defaults |= Notification.DEFAULT_VIBRATE;
        note.defaults |= Notification.DEFAULT_SOUND;

        notificationManager.notify(nuLapaId, note);

    }

    /**
     * Posts text under the fixed id ID_DEFAULT in the default channel. The tap intent uses request
     * code 0 on a plain HomeActivity intent, so it resolves to the same PendingIntent as the
     * ring-phone and share alerts.
     */
    public static void showDefaultNotification(final Context context, final String text) {

        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        Map param = new HashMap();
        param.put("channelTitle", channelNames[ChannelType.DEFAULT.ordinal()]);
        param.put("notificationTitle", context.getResources().getString(R.string.app_name));
        param.put("notificationText", text);
        param.put("notificationDescription", text);
        param.put("notificationTicker", context.getResources().getString(R.string.app_name));

        Notification note = buildNotification(context, param, R.drawable.notification_lapa, R.drawable.app_icon, true, false, false, pi, NotificationManager.IMPORTANCE_HIGH, true);

        note.defaults |= Notification.DEFAULT_VIBRATE;
        note.defaults |= Notification.DEFAULT_SOUND;

        notificationManager.notify(ID_DEFAULT, note);

    }

    /**
     * Builds the text map for a safety alert. With locationName "Office" the text is "Office "
     * followed by the safety-mode description string, and a null name gives "null " through string
     * concatenation.
     */
    public static Map<String, String> createSafetyModeMap(final Context context, final String locationName) {

        Map<String, String> params = new HashMap<>();

        params.put("channelTitle", channelNames[ChannelType.SAFETY_MODE_ALERTS.ordinal()]);
        params.put("notificationTitle", context.getString(R.string.str_safety_mode));
        params.put("notificationText", locationName + " " + context.getString(R.string.str_safety_mode_notification_description));
        params.put("notificationDescription", locationName + " " + context.getString(R.string.str_safety_mode_notification_description));
        params.put("notificationTicker", context.getString(R.string.str_safety_mode));

        return params;
    }

    /**
     * Posts a publicly-lost-lapa-nearby alert tagged TAG_NEAR_PUBLIC. One minute later an alarm
     * wakes NotificationAlarmSchedule with the same id.
     */
    public static void showPublicLostLapaNotification(final Context context, int nuLapaId, final String bluetoothId, final String laPaName) {

        logNotificationEvent(FirebaseAnalytics.getInstance(context), 71, "notification_public_lost_lapa", "notifications");

        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppKeys.EXTRA_TAG, AppKeys.TAG_NEAR_PUBLIC);
        // Only the Bluetooth id goes to HomeActivity here. nuLapaId serves as the request code and
        // the notification id.
        intent.putExtra(AppKeys.EXTRA_BLUETOOTH_ID, bluetoothId);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(nuLapaId, PendingIntent.FLAG_UPDATE_CURRENT);

        Map param = new HashMap();
        param.put("channelTitle", channelNames[ChannelType.LOST_LAPA_ALERTS.ordinal()]);
        param.put("notificationTitle", String.format(context.getString(R.string.str_reported_lost_public), laPaName));
        param.put("notificationText", context.getString(R.string.str_reported_lost_public_message));
        param.put("notificationDescription", context.getString(R.string.str_reported_lost_public_message));
        param.put("notificationTicker", context.getString(R.string.str_reported_lost_public));

        Notification note = buildNotification(context, param, R.drawable.notification_lapa, R.drawable.notification_publiclapa, true, true, true, pendingIntent, NotificationManager.IMPORTANCE_HIGH, true);

        note.defaults |= Notification.DEFAULT_VIBRATE;
        note.defaults |= Notification.DEFAULT_SOUND;

        Intent intentAlarm = new Intent(context, NotificationAlarmSchedule.class);

        intentAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentAlarm.putExtra(NotificationAlarmSchedule.NOTIFICATION_ID_EXTRA, nuLapaId);

        // Both this alarm and the one in scheduleBatteryNotification use nuLapaId as the request
        // code. PendingIntents with different actions are distinct, so the two alarms do not
        // replace each other.
        intentAlarm.setAction("NotificationAlarmSchedule.publiclapa");

        // Another call for the same lapa yields an equal PendingIntent, and AlarmManager.set with
        // it replaces the earlier alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, nuLapaId, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        // The trigger is 60000 ms after the value TimeUtils.elapsedRealtime() returns: with
        // 5000000 ms it fires at 5060000 ms. ELAPSED_REALTIME_WAKEUP wakes the device for it.
        long futurInMillis = TimeUtils.elapsedRealtime() + 60000L;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futurInMillis, pi);
        }

        // Remove it with cancelPublicLostLapaNotification, which uses the same tag.
        notificationManager.notify(AppKeys.TAG_NEAR_PUBLIC, nuLapaId, note);
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    public static String getAppVersionName(Context context) {

        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Builds the app-status notification for the caller to show, without posting it. API 26 and
     * later put it in the App Status channel, API 25 builds the same content without a channel,
     * and older versions leave out the tap intent.
     */
    public static Notification createForegroundNotification(Context context, PendingIntent pi) {

        Notification not = null;

        if (Build.VERSION.SDK_INT >= 26) {

            not = new Notification.Builder(context, getChannelId(channelNames[ChannelType.APP_STATUS.ordinal()]))
                    .setStyle(new Notification.BigTextStyle().bigText(context.getString(R.string.foreground_notif_subtitle)))
                    .setContentTitle(context.getString(R.string.foreground_notif_title))
                    .setContentText(context.getString(R.string.foreground_notif_subtitle))
                    .setContentIntent(pi)
                    .setSound(null)
                    .setSmallIcon(R.drawable.notification_lapa).build();

        } else if (Build.VERSION.SDK_INT == 25) {


            not = new Notification.Builder(context)
                    .setStyle(new Notification.BigTextStyle().bigText(context.getString(R.string.foreground_notif_subtitle)))
                    .setContentTitle(context.getString(R.string.foreground_notif_title))
                    .setContentText(context.getString(R.string.foreground_notif_subtitle))
                    .setContentIntent(pi)
                    .setSound(null)
                    .setSmallIcon(R.drawable.notification_lapa).build();


        } else {
            not = new Notification.Builder(context)
                    .setStyle(new Notification.BigTextStyle().bigText(context.getString(R.string.foreground_notif_subtitle)))
                    .setContentTitle(context.getString(R.string.foreground_notif_title))
                    .setContentText(context.getString(R.string.foreground_notif_subtitle))
                    .setSound(null)
                    .setSmallIcon(R.drawable.notification_lapa).build();
        }

        return not;
    }

    /**
     * Posts the rate-app prompt at the fixed id 13 with No and OK actions. Tapping the body counts
     * as yes, and dismissing it sends the not-now broadcast.
     */
    public static void showRateAppNotification(final Context context) {

        logNotificationEvent(FirebaseAnalytics.getInstance(context), 70, "notification_rate_app", "notifications");

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // All three broadcasts share request code 12345. They stay separate PendingIntents only
        // because their actions differ.
        Intent yesReceive = new Intent(context, NotificationRateApp.class);
        yesReceive.setAction("lanratia.lapaapp.utils.YES");
        PendingIntent pendingIntentYes = PendingIntent.getBroadcast(context, 12345, yesReceive, 0);

        Intent noReceive = new Intent(context, NotificationRateApp.class);
        noReceive.setAction("lanratia.lapaapp.utils.NO");
        PendingIntent pendingIntentNo = PendingIntent.getBroadcast(context, 12345, noReceive, 0);

        Intent sendReceive = new Intent(context, NotificationRateApp.class);
        sendReceive.setAction("lanratia.lapaapp.utils.NOT_NOW");
        PendingIntent pendingIntentLater = PendingIntent.getBroadcast(context, 12345, sendReceive, 0);

        Notification note = null;

        // From API 26 the prompt goes to the default channel, which is created here with low
        // importance and no badge if createNotificationChannels has not made it.
        if (Build.VERSION.SDK_INT >= 26) {

            String okString = context.getString(R.string.rate_dialog_ok);
            Notification.Action ok = new Notification.Action(0, okString, pendingIntentYes);
            String noString = context.getString(R.string.rate_dialog_cancel);
            Notification.Action no = new Notification.Action(0, noString, pendingIntentNo);
            String channelId = getAppVersionName(context);

            String channel = channelNames[ChannelType.DEFAULT.ordinal()];
            channelId = getChannelId(channel);

            if (notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channel, NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableLights(false);
                notificationChannel.setShowBadge(false);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            note = new Notification.Builder(context, channelId)
                    .setContentTitle(context.getString(R.string.rate_dialog_title))
                    .setContentText(context.getString(R.string.rate_dialog_message))
                    .setSmallIcon(R.drawable.notification_lapa)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_rate))
                    .setColor(ColorResolver.getColor(context, R.color.lapa_color))
                    .setCategory(Notification.CATEGORY_RECOMMENDATION)
                    .setContentIntent(pendingIntentYes)
                    .setChannelId(channelId)
                    .addAction(no)
                    .addAction(ok)
                    .setAutoCancel(true)
                    .setDeleteIntent(pendingIntentLater)
                    .setWhen(System.currentTimeMillis()).build();


        } else if (Build.VERSION.SDK_INT >= 21) {

            String okString = context.getString(R.string.rate_dialog_ok);
            Notification.Action ok = new Notification.Action(0, okString, pendingIntentYes);
            String noString = context.getString(R.string.rate_dialog_cancel);
            Notification.Action no = new Notification.Action(0, noString, pendingIntentNo);

            // API 21 to 25 have no channels, so PRIORITY_MAX ranks the prompt instead.
            note = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.rate_dialog_title))
                    .setContentText(context.getString(R.string.rate_dialog_message))
                    .setSmallIcon(R.drawable.notification_lapa)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_rate))
                    .setColor(ColorResolver.getColor(context, R.color.lapa_color))
                    .setCategory(Notification.CATEGORY_RECOMMENDATION)
                    .setContentIntent(pendingIntentYes)
                    .addAction(no)
                    .addAction(ok)
                    .setAutoCancel(true)
                    .setDeleteIntent(pendingIntentLater)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_MAX).build();


        } else {

            // Below API 21 there is no color or category, since setColor and setCategory need API
            // 21, and the actions use the older addAction form.
            note = new Notification.Builder(context)
                    .setContentIntent(pendingIntentYes)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_rate))
                    .setSmallIcon(R.drawable.notification_lapa)
                    .setContentTitle(context.getString(R.string.rate_dialog_title))
                    .setContentText(context.getString(R.string.rate_dialog_message))
                    .setWhen(System.currentTimeMillis())
                    .setDeleteIntent(pendingIntentLater)
                    .addAction(0, context.getString(R.string.rate_dialog_cancel), pendingIntentNo)
                    .addAction(0, context.getString(R.string.rate_dialog_ok), pendingIntentYes)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX).build();


        }

        notificationManager.notify(13, note);
    }

    /**
     * Posts a share notice under the current counter id, records that id under
     * bluetoothId+laPaName, and then advances the counter. Sharing the same pair again overwrites
     * its entry, so only the newest id for that pair stays tracked.
     */
    public static void showShareNotification(final Context context, String bluetoothId, String laPaName) {

        logNotificationEvent(FirebaseAnalytics.getInstance(context), 73, "notification_share_lapa", "notifications");

        Intent intent = new Intent(context, HomeActivity.class);
        shareNotificationIds.put(new StringBuilder().append(bluetoothId).append(laPaName).toString(), shareNotificationId);

        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Map param = new HashMap();
        param.put("channelTitle", channelNames[ChannelType.DEFAULT.ordinal()]);
        param.put("notificationTitle", context.getResources().getString(R.string.app_name));
        param.put("notificationText", String.format(context.getResources().getString(R.string.str_share_message, bluetoothId, laPaName)));
        param.put("notificationDescription", String.format(context.getResources().getString(R.string.str_share_message, bluetoothId, laPaName)));
        param.put("notificationTicker", context.getString(R.string.app_name));

        Notification note = buildNotification(context, param, R.drawable.notification_lapa, R.drawable.notification_share, true, false, false, pi, NotificationManager.IMPORTANCE_HIGH, true);

        note.defaults |= Notification.DEFAULT_VIBRATE;
        note.defaults |= Notification.DEFAULT_SOUND;

        notificationManager.notify(shareNotificationId, note);

        shareNotificationId++;
    }

    /**
     * Posts a server push with a random id from 1 to 70000. The id is also the PendingIntent
     * request code, so each push keeps its own tap extras; two pushes that draw the same number
     * replace each other.
     */
    public static void showPushNotification(Context context, String title, String message, String url, String bdate, String wantedLapaName, int notificationType) {
        int ID_PUSH_NOTIFICATION = new Random().nextInt(70000) + 1;

        PendingIntent pi = null;

        IntentFilter intentFilter = new IntentFilter(ACTION_PUSH_ONCLICK);

        // One receiver answers the tap on any push notification.
        if (pushReceiver == null) {
            pushReceiver = new NotificationDoneReceiver();
            // From API 33 the receiver is registered as not exported, so only this app's
            // broadcasts reach it. setPackage below points the tap broadcast at this app.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(pushReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(pushReceiver, intentFilter);
            }
        }
        Intent pushIntent = new Intent(ACTION_PUSH_ONCLICK);
        pushIntent.setPackage(context.getPackageName());

        // wantedLapaName travels as UNIQUEID, and NotificationDoneReceiver reads these three keys
        // back.
        pushIntent.putExtra("URL", url);
        pushIntent.putExtra("UNIQUEID", wantedLapaName);
        pushIntent.putExtra("NOTIFICATIONTYPE", notificationType);

        pushIntent.setAction(ACTION_PUSH_ONCLICK);
        pi = PendingIntent.getBroadcast(context, ID_PUSH_NOTIFICATION, pushIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Map param = new HashMap();
        param.put("channelTitle", channelNames[ChannelType.PROMO_NOTIFICATIONS.ordinal()]);
        param.put("notificationTitle", title);
        param.put("notificationText", message);
        param.put("notificationDescription", message);
        param.put("notificationTicker", context.getResources().getString(R.string.app_name));

        Notification note = buildNotification(context, param, R.drawable.notification_lapa, R.drawable.notification_bar_notifications, true, false, false, pi, NotificationManager.IMPORTANCE_HIGH, true);

        // Two 300 ms pulses with a 300 ms pause between them, starting at once.
        note.vibrate = new long[]{0, 300, 300, 300, 300};
        note.defaults |= Notification.DEFAULT_VIBRATE;
        note.defaults |= Notification.DEFAULT_SOUND;

        notificationManager.notify(ID_PUSH_NOTIFICATION, note);
    }

    // Is called if Screen is turned ON to break the looping action.
    public static class SafetyModeSliderBroadcast extends BroadcastReceiver {

        /*** Re-posts the current safety mode notification without sound or vibration **/
        private void refreshSafetyNotification(Context context)
        {
            // Rebuilds the same broadcast PendingIntent that showSafetyModeNotification made, with
            // the stored id as the request code, so the reposted alert keeps the same tap target.
            Intent receiveIntent = new Intent(context, SafetyModeSliderBroadcast.class);
            receiveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            receiveIntent.putExtra(AppKeys.EXTRA_TAG, AppKeys.TAG_SAFETY_MODE);
            receiveIntent.putExtra(AppKeys.EXTRA_BLUETOOTH_ID, safetyModeUniqueId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, safetyModeNotificationId, receiveIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Map params = createSafetyModeMap(context, safetyModeLocation);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int iconNotification = R.drawable.notification_lapa;
            int iconBig = R.drawable.notification_safety_mode_out_range;
            Notification note = buildNotification(context, params, iconNotification, iconBig, true, true, true, pendingIntent, NotificationManager.IMPORTANCE_LOW, false);
            // A single zero-length entry and a null sound keep the repost quiet wherever the
            // notification's own fields apply, which is below API 26.
            note.vibrate = new long[]{0};
            note.sound = null;
            notificationManager.notify(safetyModeNotificationId, note);
        }

        @Override
        @SuppressLint("TimberArgCount")
        public void onReceive(Context context, Intent intent) {
            // The screen-off action also arrives through the shared filter and is ignored here.
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {

                // This runs once per alert. For lapa 7, the first screen-on adds 7 and reposts
                // silently; later screen-ons find 7 and do nothing until
                // showSafetyModeNotification posts lapa 7 again and removes it.
                if (!safetyModeNotificationIds.contains(safetyModeNotificationId)) {

                    safetyModeNotificationIds.add(safetyModeNotificationId);

                    String channelId = getChannelId(channelNames[ChannelType.DEFAULT.ordinal()]);

                    // This uses the static manager, which buildNotification set before
                    // showSafetyModeNotification registered this receiver.
                    AppLogger.logger.log("SafetyModeBroadcast", new StringBuilder().append("channel id: ").append(channelId).append(" activeNotifications: ").append(notificationManager.getActiveNotifications().length).toString());

                    if (Build.VERSION.SDK_INT >= 26) {
                        notificationManager.deleteNotificationChannelGroup(channelId);
                    }

                    // Only the safety alert is cleared, and it is posted again silent just below;
                    // the app's other notifications stay.
                    notificationManager.cancel(safetyModeNotificationId);

                    refreshSafetyNotification(context);
                }
            }
        }
    }

    public static void removeSafetyModeNotificationId(String notificationId) {
        if (safetyModeNotificationIds.contains(notificationId)) {
            safetyModeNotificationIds.remove(notificationId);
        }
    }

    /**
     * Posts the left-behind alert for a lapa under the untagged id nuLapaId. It also saves the
     * alert's details for the screen-on replay and registers the screen receiver the first time.
     */
    public static void showSafetyModeNotification(Context context, final int nuLapaId, final String bluetoothId, final String locationName, boolean isSilent) {

        logNotificationEvent(FirebaseAnalytics.getInstance(context), 69, "notification_lapa_left_behind", "notifications");

        Intent intent = new Intent(context, SafetyModeSliderBroadcast.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppKeys.EXTRA_TAG, AppKeys.TAG_SAFETY_MODE);
        intent.putExtra(AppKeys.EXTRA_BLUETOOTH_ID, bluetoothId);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(LapaDetailActivity.class);
        stackBuilder.addNextIntent(intent);

        // refreshSafetyNotification reads these statics. A newer alert overwrites them, so a
        // screen-on replays only the latest lapa.
        safetyModeLocation = locationName;
        safetyModeNotificationId = nuLapaId;
        safetyModeUniqueId = bluetoothId;
        sliderId = nuLapaId;
        slider = bluetoothId;

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code, so the new
        // one carries the new Bluetooth id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, nuLapaId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification note = buildNotification(context, createSafetyModeMap(context, locationName), R.drawable.notification_lapa, R.drawable.notification_safety_mode_out_range, true, true, true, pendingIntent, NotificationManager.IMPORTANCE_LOW, false);

        // Sound and vibration are set up only when the alert is not silent and DeviceSettings
        // reports alerts enabled. Otherwise the notification goes out with what the channel gives
        // it.
        if (!isSilent) {

            long[] pattern = null;
            int soundResource = R.raw.alert_default;

            // The long variant gives 11 one-second pulses with half-second gaps, 16 s in all, plus
            // the larger sound. The default is 3 pulses over 4.5 s.
            if (AppState.longSafetyModeSound) {
                pattern = new long[]{0, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000};
                soundResource = R.raw.alert_large;
            } else {
                pattern = new long[]{0, 1000, 500, 1000, 500, 1000, 500};
            }

            DeviceSettings deviceSettings = new DeviceSettings(context);

            if (deviceSettings.isAlertEnabled()) {

                // Because the channels are silent on API 26 and later, the sound plays as a
                // Ringtone and the vibrator runs the pattern once (repeat -1). Older versions put
                // both on the notification.
                if (Build.VERSION.SDK_INT >= 26) {

                    try {
                        Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + soundResource);
                        ringtone = RingtoneManager.getRingtone(context, alarmSound);
                        ringtone.play();

                        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                        if (vibrator != null && vibrator.hasVibrator()) {
                            VibrationEffect mVibrationEffect = VibrationEffect.createWaveform(pattern, -1);
                            vibrator.vibrate(mVibrationEffect);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                } else {
                    note.sound = Uri.parse(new StringBuilder().append("android.resource://")
                                        .append(context.getPackageName()).append("/").append(soundResource).toString());
                    note.vibrate = pattern;
                }

            }


        } else {
            // Silent alerts get a single zero entry, which means no vibration wherever the
            // notification's own fields apply.
            note.vibrate = new long[]{0};
        }


        // Removing the screen off relevant notification ID
        if (safetyModeNotificationIds.contains(nuLapaId)) {
            safetyModeNotificationIds.remove(nuLapaId);
        }

        notificationManager.notify(nuLapaId, note);

        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);

        // If the device is off once in safety mode, to avoid looping of notification sound and vibration, this two actions are needed.
        if (screenReceiver == null) {
            // The receiver is registered on the given context and kept in screenReceiver, so later
            // alerts skip this step. Screen-on broadcasts reach only receivers registered at
            // runtime like this one.
            screenReceiver = new SafetyModeSliderBroadcast();
            context.registerReceiver(screenReceiver, screenStateFilter);
        }

    }

    /**
     * Cancels only the untagged notification with this id, such as a safety or found alert. Tagged
     * alerts need their tag.
     */
    public static void cancelNotification(Context context, int nuLapaId) {

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (notificationManager != null) {
            notificationManager.cancel(nuLapaId);
        }
    }

    /**
     * Posts a friend's lost-lapa alert tagged TAG_NEAR_SHARED_LOST. Its PendingIntent is
     * FLAG_ONE_SHOT, so it can be sent only once.
     */
    public static void showLostLapaFriendNotification(Context context, int nuLapaId, String componentName, String laPaName) {

        logNotificationEvent(FirebaseAnalytics.getInstance(context), 74, "notification_lost_lapa_friend", "notifications");

        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppKeys.EXTRA_TAG, AppKeys.TAG_NEAR_SHARED_LOST);
        intent.putExtra(AppKeys.EXTRA_ID, nuLapaId);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(LapaDetailActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(nuLapaId, PendingIntent.FLAG_ONE_SHOT);

        Map param = new HashMap();
        param.put("channelTitle", channelNames[ChannelType.LOST_LAPA_ALERTS.ordinal()]);
        param.put("notificationTitle", context.getResources().getString(R.string.lost_lapa_friend_notification_title, laPaName, componentName));
        param.put("notificationText", context.getResources().getString(R.string.lost_lapa_friend_notification_message, laPaName));
        param.put("notificationDescription", context.getResources().getString(R.string.lost_lapa_friend_notification_message, laPaName));
        param.put("notificationTicker", context.getResources().getString(R.string.str_reported_lost));

        Notification note = buildNotification(context, param, R.drawable.notification_lapa, R.drawable.notification_publiclapa, true, true, true, pendingIntent, NotificationManager.IMPORTANCE_HIGH, true);

        note.defaults |= Notification.DEFAULT_VIBRATE;
        note.defaults |= Notification.DEFAULT_SOUND;

        notificationManager.notify(AppKeys.TAG_NEAR_SHARED_LOST, nuLapaId, note);
    }

    /**
     * Builds the low-battery notification now and hands it, inside the alarm intent, to
     * NotificationAlarmSchedule. With a delay of 3600000 the alarm goes off one hour after the
     * current TimeUtils.elapsedRealtime() value.
     */
    public static void scheduleBatteryNotification(final Context context, int nuLapaId, String deviceName, long delayInMillis) {

        Intent intent = new Intent(context, NotificationAlarmSchedule.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(NotificationAlarmSchedule.NOTIFICATION_ID_EXTRA, nuLapaId);

        Map param = new HashMap();
        param.put("channelTitle", channelNames[ChannelType.DEFAULT.ordinal()]);
        param.put("notificationTitle", context.getResources().getString(R.string.app_name));
        param.put("notificationText", String.format(context.getResources().getString(R.string.battery_notification_description, deviceName)));
        param.put("notificationDescription", String.format(context.getResources().getString(R.string.battery_notification_description, deviceName)));
        param.put("notificationTicker", "");

        // No tap intent is given, so the notification has no content action.
        Notification note = buildNotification(context, param, R.drawable.notification_lapa, R.drawable.notification_lowbattery, true, false, false, null, NotificationManager.IMPORTANCE_HIGH, true);

        note.defaults |= Notification.DEFAULT_VIBRATE;
        note.defaults |= Notification.DEFAULT_SOUND;

        // Notification is Parcelable, so it can ride in the intent extras. With
        // FLAG_UPDATE_CURRENT and request code nuLapaId, scheduling again for the same lapa
        // replaces these extras and the pending alarm.
        intent.putExtra(NotificationAlarmSchedule.NOTIFICATION_EXTRA, note);
        intent.setAction("NotificationAlarmSchedule.battery");

        PendingIntent pi = PendingIntent.getBroadcast(context, nuLapaId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long futurInMillis = TimeUtils.elapsedRealtime() + delayInMillis;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futurInMillis, pi);
        }
    }

    /**
     * Builds a custom-layout status notification, without posting it, that lists locked and opened
     * lapas and shows whether a silent spot is active.
     */
    public static Notification createSafetyModeRemoteNotification(Context context, List<String> closedLaPaNames, List<String> openedLaPaNames, boolean silentZone) {

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        String packageName = context.getPackageName();
        RemoteViews contentViewSingleLine = new RemoteViews(packageName, R.layout.custom_notification_safety_mode);

        // Handle different resources for fixing readability, while SDK version is below lollipop
        if (Build.VERSION.SDK_INT < 21) {
            contentViewSingleLine.setTextColor(R.id.textViewOneNotificationTitle, Color.WHITE);
            contentViewSingleLine.setTextColor(R.id.textViewLock, Color.WHITE);
            contentViewSingleLine.setTextColor(R.id.textViewLockOpened, Color.WHITE);
            contentViewSingleLine.setImageViewResource(R.id.imageViewLock, R.drawable.icon_lock_closed_white);
            contentViewSingleLine.setImageViewResource(R.id.imageViewLockOpened, R.drawable.icon_lock_open_white);
        }

        boolean isClosed = false;
        boolean isOpened = false;

        StringBuffer lockedBuffer = new StringBuffer();
        StringBuffer openedBuffer = new StringBuffer();

        // Non-empty names are joined with ", ", so ["Keys", "", "Bag"] gives "Keys, Bag". A
        // non-empty list makes its row visible even when every name in it is empty, which shows an
        // empty text.
        if (closedLaPaNames != null && closedLaPaNames.size() > 0) {

            for (String lapaName : closedLaPaNames) {

                if (lapaName.length() > 0) {

                    if (lockedBuffer.length() > 0) {
                        lockedBuffer.append(", ");
                    }

                    lockedBuffer.append(lapaName);

                }
            }

            isClosed = true;
        }

        if (openedLaPaNames != null && openedLaPaNames.size() > 0) {

            for (String lapaName : openedLaPaNames) {

                if (lapaName.length() > 0) {

                    if (openedBuffer.length() > 0) {
                        openedBuffer.append(", ");
                    }

                    openedBuffer.append(lapaName);

                }
            }

            isOpened = true;
        }

        // A row whose list is null or empty is hidden together with its icon.
        if (isClosed) {

            contentViewSingleLine.setTextViewText(R.id.textViewLock, lockedBuffer);
            contentViewSingleLine.setViewVisibility(R.id.imageViewLock, View.VISIBLE);
            contentViewSingleLine.setViewVisibility(R.id.textViewLock, View.VISIBLE);
        } else {
            contentViewSingleLine.setViewVisibility(R.id.imageViewLock, View.GONE);
            contentViewSingleLine.setViewVisibility(R.id.textViewLock, View.GONE);
        }

        if (isOpened) {
            contentViewSingleLine.setTextViewText(R.id.textViewLockOpened, openedBuffer);
            contentViewSingleLine.setViewVisibility(R.id.imageViewLockOpened, View.VISIBLE);
            contentViewSingleLine.setViewVisibility(R.id.textViewLockOpened, View.VISIBLE);
        } else {
            contentViewSingleLine.setViewVisibility(R.id.imageViewLockOpened, View.GONE);
            contentViewSingleLine.setViewVisibility(R.id.textViewLockOpened, View.GONE);
        }

        if (silentZone) {
            contentViewSingleLine.setViewVisibility(R.id.relativeLayoutSilentSpot, View.VISIBLE);
        } else {
            contentViewSingleLine.setViewVisibility(R.id.relativeLayoutSilentSpot, View.GONE);
        }

        Intent notificationIntent = new Intent(context, HomeActivity.class);
        // SINGLE_TOP lets a HomeActivity already on top receive the tap without a new instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;

        if (Build.VERSION.SDK_INT >= 26) {

            String versionName = "";

            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }

            // The channel id is "lanratia.lapaapp.safetymode_status" followed by the version name,
            // or nothing if the lookup failed. Each app version therefore gets its own channel,
            // created silent and hidden on the lock screen.
            String appVersion = new StringBuilder().append("lanratia.lapaapp.").append("safetymode_status").toString();
            appVersion = new StringBuilder().append(appVersion).append(versionName).toString();

            NotificationChannel notificationChannel = null;

            if (notificationManager.getNotificationChannel(appVersion) == null) {
                notificationChannel = new NotificationChannel(appVersion, "SafetyMode Status", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableLights(false);
                notificationChannel.setSound(null, null);
                notificationChannel.setVibrationPattern(null);
                notificationChannel.setShowBadge(false);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Notification.Builder builder = new Notification.Builder(context, appVersion)
                    .setCustomContentView(contentViewSingleLine)
                    .setSmallIcon(R.drawable.notification_lapa)
                    .setChannelId(appVersion)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(intent);

            notification = builder.build();


        } else if (Build.VERSION.SDK_INT >= 21) {

            // API 21 to 25 use minimum priority and secret visibility in place of channel
            // settings.
            notification = new Notification.Builder(context)
                    .setContent(contentViewSingleLine)
                    .setSmallIcon(R.drawable.notification_lapa)
                    .setVisibility(Notification.VISIBILITY_SECRET)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(intent).build();


        } else {

            notification = new Notification.Builder(context)
                    .setContent(contentViewSingleLine)
                    .setSmallIcon(R.drawable.notification_lapa)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(intent).build();


        }

        return notification;

    }

    /**
     * Uses the TAG_NEAR_PUBLIC tag that showPublicLostLapaNotification posts with; without the
     * tag, the alert would not be removed.
     */
    public static void cancelPublicLostLapaNotification(Context context, int nuLapaId) {

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (notificationManager != null) {
            notificationManager.cancel(AppKeys.TAG_NEAR_PUBLIC, nuLapaId);
        }
    }

    /**
     * Handles the tap on a push notification: it reports the open to the server, then opens the
     * URL.
     */
    public static class NotificationDoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Without extras, URL and UNIQUEID stay empty and the type stays -1. A bundle without
            // the int gives type 0, and missing strings come back as null.
            Bundle bundle = intent.getExtras();
            String URL = "";
            String UNIQUEID = "";
            int NOTIFICATIONTYPE = -1;

            if (bundle != null) {
                URL = bundle.getString("URL");
                UNIQUEID = bundle.getString("UNIQUEID");
                NOTIFICATIONTYPE = bundle.getInt("NOTIFICATIONTYPE");
            }

            // The open is reported only with a positive type, a user id above zero and a non-null
            // id. The result goes to NotificationOpenedCallback.
            if (NOTIFICATIONTYPE > 0 && AppState.userId > 0 && UNIQUEID != null) {
                Api.instance.services.userAgent.saveEmailCloseDate(AppState.userId, NOTIFICATIONTYPE, UNIQUEID, 0, 1, new NotificationOpenedCallback(this));
            }

            // isValidUrl rejects null and empty strings, so a push without a URL stops here.
            if (URLUtil.isValidUrl(URL) && context != null) {

                try {
                    Uri webpage = Uri.parse("googlechrome://navigate?url=" + URL);
                    Intent go = new Intent(Intent.ACTION_VIEW, webpage);
                    // NEW_TASK is required to start an activity from a context that is not an
                    // activity, such as this receiver's.
                    go.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(go);
                } catch (ActivityNotFoundException e) {
                    // Chrome is probably not installed
                    // Try with the default browser
                    try {
                        Uri webpage = Uri.parse(URL);
                        Intent go = new Intent(Intent.ACTION_VIEW, webpage);
                        go.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(go);
                    } catch (Exception exc) {

                        AppLogger.logger.logError(exc, null);

                    }


                } catch (Exception ex) {

                    AppLogger.logger.logError(ex, null);

                }
            }
        }
    }

    public static void logNotificationEvent(FirebaseAnalytics firebaseAnalytics, int notificationType, String notificationText, String category)
    {
        // Skips logging when no analytics instance is given; otherwise forwards the type, text and
        // category with the current user id.
        if (firebaseAnalytics != null) {
            AnalyticsLogger.logEvent(firebaseAnalytics, notificationType, notificationText, category, AppState.userId);
        }
    }

    /**
     * Builds a notification from the texts in parameters. The priority and the
     * useLight, useSound and isActionEnabled flags are currently not applied.
     */
    public static Notification buildNotification(Context context, Map<String, String> parameters, int smallIconResId, int bigIconResId, boolean autoCancel, boolean useLight, boolean useSound, final PendingIntent pi, int priority, boolean isActionEnabled) {

        // Fetching the manager here is what lets callers use notificationManager right after this
        // method returns.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Notification notification = null;

        if (Build.VERSION.SDK_INT >= 26) {

            // API 26 and later pick the channel from the channelTitle entry through getChannelId,
            // so that channel must already exist. A missing map key passes null for its text.
            String channelId = parameters.get("channelTitle");
            channelId = getChannelId(channelId);
            notification = new Notification.Builder(context, channelId)
                    .setContentTitle(parameters.get("notificationTitle"))
                    .setContentText(parameters.get("notificationText"))
                    .setStyle(new Notification.BigTextStyle().bigText(parameters.get("notificationDescription")))
                    .setSmallIcon(smallIconResId)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bigIconResId))
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setContentIntent(pi)
                    .setWhen(System.currentTimeMillis())
                    .setTicker(parameters.get("notificationTicker"))
                    .setAutoCancel(autoCancel)
                    .build();

        } else if (Build.VERSION.SDK_INT >= 21) {

            // API 21 to 25 add the app color, and the branch below API 21 sets neither color nor
            // category.
            notification = new Notification.Builder(context)
                    .setContentTitle(parameters.get("notificationTitle"))
                    .setContentText(parameters.get("notificationText"))
                    .setStyle(new Notification.BigTextStyle().bigText(parameters.get("notificationDescription")))
                    .setSmallIcon(smallIconResId)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bigIconResId))
                    .setColor(ColorResolver.getColor(context, R.color.lapa_color))
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setContentIntent(pi)
                    .setWhen(System.currentTimeMillis())
                    .setTicker(parameters.get("notificationTicker"))
                    .setAutoCancel(autoCancel)
                    .build();


        } else {

            notification = new Notification.Builder(context)
                    .setContentIntent(pi)
                    .setSmallIcon(smallIconResId)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bigIconResId))
                    .setContentTitle(parameters.get("notificationTitle"))
                    .setContentText(parameters.get("notificationText"))
                    .setStyle(new Notification.BigTextStyle().bigText(parameters.get("notificationDescription")))
                    .setWhen(System.currentTimeMillis())
                    .setTicker(parameters.get("notificationTicker"))
                    .setAutoCancel(autoCancel)
                    .build();


        }

        return notification;
    }


    // ---- The names the callers use, joined to the methods above ----

    /** The lapa of the last left-behind alert (its id and Bluetooth id), for the screen-on replay. */
    public static int sliderId = -1;
    public static String slider = null;

    public static Notification buildForegroundNotification(Context context, PendingIntent pi) {
        return createForegroundNotification(context, pi);
    }

    /** The left-behind (safety mode) alert of a lapa, silent at a silent spot. */
    public static void showLapaNotification(Context context, Integer nuLapaId, String bluetoothId, String laPaName, boolean isSilent) {
        // A null nuLapaId throws a NullPointerException when it is unboxed to int.
        showSafetyModeNotification(context, nuLapaId, bluetoothId, laPaName, isSilent);
    }

    /** The tag's button rang the phone. */
    public static void showAlarmNotification(Context context) {
        showRingPhoneNotification(context);
    }

    public static void cancelAll(Context context) {
        // Clears the stored safety lapa before removing every notification.
        sliderId = -1;
        slider = null;
        cancelAllNotifications(context);
    }

    /** A lapa the user is told about when it comes in range: the notification that opens its radar. */
    public static void showInRangeNotification(Context context, String laPaName, int nuLapaId, int notificationOption) {
        showLostLapaNotification(context, nuLapaId, laPaName);
    }

    /** The compact form: the lapa was found. */
    public static void showCompactInRangeNotification(Context context, String laPaName, int nuLapaId) {
        showLapaFoundNotification(context, nuLapaId, laPaName);
    }
}
