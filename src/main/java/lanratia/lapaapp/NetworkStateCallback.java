/*
 * Writes each Wi-Fi event from WifiMonitor to the debug log and does nothing else. Apart from the
 * application, it keeps no state.
 */
package lanratia.lapaapp;

import android.app.Application;

/** The application's Wi-Fi listener (WifiMonitor.register keeps the application context): it logs the network. */
public class NetworkStateCallback extends WifiMonitor.WifiListener {
    /**
     * Stored but not read by any method here.
     */
    public final Application application;

    public NetworkStateCallback(Application application) {
        this.application = application;
    }

    @Override
    public void onConnected() {
        AppLogger.logger.debug("Lapa - Wifi connected");
    }

    @Override
    public void onDisconnected() {
        AppLogger.logger.debug("Lapa - Wifi disconnected");
    }

    @Override
    public void onNetworkChanged(String previousSsid, String currentSsid) {
        // Only the previous SSID is logged; currentSsid is not used.
        AppLogger.logger.debug("Lapa - Wifi left %s", previousSsid);
    }

    @Override
    public void onNetworkUpdated(String ssid, String bssid, int rssi) {
        // Logs only the SSID; bssid and rssi are ignored.
        AppLogger.logger.debug("Lapa - Wifi joined %s", ssid);
    }

    @Override
    public void onSignalChanged(int level) {
        AppLogger.logger.debug("Lapa - Wifi signal %s", level);
    }
}
