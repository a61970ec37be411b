/*
 * Collects NetworkCallback instances and, on start, registers each one for the device's default
 * network with the ConnectivityManager.
 */
package lanratia.lapaapp;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import java.util.ArrayList;

/**
 * Hands the device's default-network changes to its callbacks once started.
 */
public class NetworkMonitor {
    public final Application context;
    /**
     * Only callbacks added before start are registered; later additions are never passed to the
     * manager.
     */
    public final ArrayList<NetworkCallback> callbacks = new ArrayList<>();

    public NetworkMonitor(Application context) {
        this.context = context;
    }

    public void addCallback(NetworkCallback callback) {
        callbacks.add(callback);
    }

    public void start() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager nothing is registered, and no error is raised.
        if (manager == null) return;
        for (NetworkCallback callback : callbacks) {
            manager.registerDefaultNetworkCallback(callback);
        }
    }
}
