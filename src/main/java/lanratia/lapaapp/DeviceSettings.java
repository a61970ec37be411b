/*
 * Reads the notification permission through NotificationManagerCompat on every call, so a change
 * in the phone's settings shows on the next check.
 */
package lanratia.lapaapp;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/** The phone's settings for the app's alerts. */
public class DeviceSettings {
    public final Context context;

    public DeviceSettings(Context context) {
        this.context = context;
    }

    /** Alerts sound and vibrate only while the user lets the app notify. */
    public boolean isAlertEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
