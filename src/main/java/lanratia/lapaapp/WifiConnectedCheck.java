/*
 * Runs after a delay and reads WifiMonitor's shared static state. It acts only if that state is
 * still connecting, so a drop within the delay makes it do nothing.
 */
package lanratia.lapaapp;

/**
 * One second after a Wi-Fi connected: if the connection stood, the network is read and the
 * listeners hear of it.
 */
public class WifiConnectedCheck implements Runnable {

    @Override
    public void run() {
        if (WifiMonitor.connectionState != WifiMonitor.STATE_CONNECTING) {
            return;
        }
        WifiMonitor.connectionState = WifiMonitor.STATE_IDLE;
        WifiMonitor.refreshWifiInfo();
        if (WifiMonitor.ssid.length() == 0) {
            return;
        }
        if (WifiMonitor.instance != null) {
            WifiMonitor.instance.cancelReconnect();
        }
        // Iterates over a copy so a listener may add or remove itself during its callback.
        for (WifiMonitor.WifiListener listener : new java.util.ArrayList<>(WifiMonitor.listeners)) {
            listener.onConnected();
            listener.onNetworkUpdated(WifiMonitor.ssid, WifiMonitor.bssid, WifiMonitor.rssi);
        }
    }
}
