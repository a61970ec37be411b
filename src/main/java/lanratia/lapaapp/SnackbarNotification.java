/*
 * Shows a message as a Material Snackbar on the given view. For the Bluetooth, Wi-Fi and location
 * kinds it adds an action button whose click opens the matching system settings screen. The object
 * registers itself as the action's click listener, and the kind stored by the constructor picks
 * the screen in onClick. Both constructors build and show the snackbar as soon as they run. The
 * first picks a duration from the kind and falls back to a short toast when no snackbar was made;
 * the second takes the duration from the caller and also tints the action text.
 */
package lanratia.lapaapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarNotification implements View.OnClickListener {

    /**
     * Null when Snackbar.make threw; otherwise kept so callers can reach it through getSnackbar.
     */
    public Snackbar snackbar;
    public Context context;
    public NotificationKind kind;

    public Snackbar getSnackbar() {
        return snackbar;
    }

    public SnackbarNotification(Context context, View view, String string, NotificationKind kind) {
        this.context = context;
        this.kind = kind;
        switch (kind) {
            case NOTIFICATION_MSG:
                try {
                    snackbar = Snackbar.make(view, string, Snackbar.LENGTH_LONG);
                } catch (NullPointerException e) {
                    Toast.makeText(context, string, Toast.LENGTH_LONG);
                }
                break;
            case NOTIFICATION_ACTION_BLUETOOTH:
            case NOTIFICATION_ACTION_LOCATION:
                try {
                    // Bluetooth and location use LENGTH_INDEFINITE, so the snackbar stays until
                    // dismissed or replaced, while Wi-Fi below gets LENGTH_LONG.
                    snackbar = Snackbar.make(view, string, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(context.getString(R.string.string_g_enable), this);
                } catch (NullPointerException e) {
                    Toast.makeText(context, string, Toast.LENGTH_LONG);
                }
                break;
            case NOTIFICATION_ACTION_WIFI:
                try {
                    snackbar = Snackbar.make(view, string, Snackbar.LENGTH_LONG);
                    snackbar.setAction(context.getString(R.string.string_g_enable), this);
                } catch (NullPointerException e) {
                    Toast.makeText(context, string, Toast.LENGTH_LONG);
                }
                break;
            default:
                try {
                    snackbar = Snackbar.make(view, string, Snackbar.LENGTH_LONG);
                } catch (NullPointerException e) {
                    Toast.makeText(context, string, Toast.LENGTH_LONG);
                }
                break;
        }
        // A snackbar exists only if make succeeded; its message text is forced to white before
        // showing, and otherwise the message goes out as a short toast instead.
        if (snackbar != null && snackbar.getView() != null) {
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            showSnackbar();
        } else {
            Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as the first constructor, but every kind uses the caller's duration, such as
     * Snackbar.LENGTH_SHORT or a time in milliseconds, and no toast follows when the snackbar is
     * missing.
     */
    public SnackbarNotification(Context context, View view, String string, NotificationKind kind, int duration) {
        this.context = context;
        this.kind = kind;
        switch (kind) {
            case NOTIFICATION_MSG:
                try {
                    snackbar = Snackbar.make(view, string, duration);
                } catch (NullPointerException e) {
                    Toast.makeText(context, string, Toast.LENGTH_LONG);
                }
                break;
            case NOTIFICATION_ACTION_BLUETOOTH:
                try {
                    snackbar = Snackbar.make(view, string, duration);
                    snackbar.setAction(context.getString(R.string.string_g_enable), this);
                } catch (NullPointerException e) {
                    Toast.makeText(context, string, Toast.LENGTH_LONG);
                }
                break;
            case NOTIFICATION_ACTION_WIFI:
                try {
                    snackbar = Snackbar.make(view, string, duration);
                    // Unlike the other action kinds, the Wi-Fi action here is labelled with the
                    // literal text settings rather than the enable string resource.
                    snackbar.setAction("settings", this);
                } catch (NullPointerException e) {
                    Toast.makeText(context, string, Toast.LENGTH_LONG);
                }
                break;
            case NOTIFICATION_ACTION_LOCATION:
                try {
                    snackbar = Snackbar.make(view, string, duration);
                    snackbar.setAction(context.getString(R.string.string_g_enable), this);
                } catch (NullPointerException e) {
                    Toast.makeText(context, string, Toast.LENGTH_LONG);
                }
                break;
            default:
                try {
                    snackbar = Snackbar.make(view, string, duration);
                } catch (NullPointerException e) {
                    Toast.makeText(context, string, Toast.LENGTH_LONG);
                }
                break;
        }
        if (snackbar != null && snackbar.getView() != null) {
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.setDuration(duration);
            // The action text takes the app colour resolved through ColorResolver from
            // R.color.lapa_color.
            snackbar.setActionTextColor(ColorResolver.getColor(context, R.color.lapa_color));
            showSnackbar();
        }
    }

    @Override
    public void onClick(View view) {
        // NOTIFICATION_MSG never gets an action, so its case only breaks.
        switch (kind) {
            case NOTIFICATION_MSG:
                break;
            case NOTIFICATION_ACTION_BLUETOOTH:
                Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                // FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when context is not
                // an Activity, such as an application context.
                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case NOTIFICATION_ACTION_WIFI:
                intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                AppLogger.logger.debug("Wifi");
                break;
            case NOTIFICATION_ACTION_LOCATION:
                intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
        }
    }

    /**
     * Guards against the null snackbar left by a failed make.
     */
    private void showSnackbar() {
        if (snackbar != null) {
            snackbar.show();
        }
    }

    public enum NotificationKind {
        NOTIFICATION_MSG,
        NOTIFICATION_ACTION_BLUETOOTH,
        NOTIFICATION_ACTION_WIFI,
        NOTIFICATION_ACTION_LOCATION,
    }

}
