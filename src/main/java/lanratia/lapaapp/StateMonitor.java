/*
 * Forwards every PROVIDERS_CHANGED_ACTION broadcast to one StateMonitorListener without reading
 * the intent.
 */
package lanratia.lapaapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

/** Tells its listener when the user switches location providers on or off. */
public class StateMonitor extends BroadcastReceiver {
    public final StateMonitorListener listener;

    public StateMonitor(StateMonitorListener listener) {
        this.listener = listener;
    }

    public static void register(Context context, StateMonitorListener listener) {
        // Uses the application context, so the registration does not depend on the lifecycle of
        // the context passed in; each call adds another receiver.
        context.getApplicationContext().registerReceiver(new StateMonitor(listener), new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every provider change, on or off, reaches the listener; the intent's extras are not
        // read.
        listener.onStateChanged();
    }
}
