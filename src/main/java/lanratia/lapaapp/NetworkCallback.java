/*
 * Only logs. onAvailable and onLost each write the network to the debug log. NetworkMonitor
 * registers these callbacks for the default network.
 */
package lanratia.lapaapp;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Logs when the device's default network comes and goes.
 */
public class NetworkCallback extends ConnectivityManager.NetworkCallback {
    @Override
    public void onAvailable(Network network) {
        AppLogger.logger.debug("Lapa - network available %s", network);
    }

    @Override
    public void onLost(Network network) {
        AppLogger.logger.debug("Lapa - network lost %s", network);
    }
}
