/*
 * The counterpart to the connect check: it acts only while WifiMonitor's state is still
 * disconnected, so a reconnection within the delay suppresses it.
 */
package lanratia.lapaapp;

/**
 * One second after a Wi-Fi dropped: if it stayed down, the listeners hear that the last network
 * was left, and a network being joined is tried again.
 */
public class WifiDisconnectedCheck implements Runnable {

    @Override
    public void run() {
        if (WifiMonitor.connectionState != WifiMonitor.STATE_DISCONNECTED) {
            return;
        }
        String left = WifiMonitor.previousSsid;
        // A copy of the list is iterated, so listeners can unregister during the callbacks.
        for (WifiMonitor.WifiListener listener : new java.util.ArrayList<>(WifiMonitor.listeners)) {
            listener.onDisconnected();
            // onDisconnected always goes out; onNetworkChanged is sent only when a previous
            // network name is known.
            if (left.length() > 0) {
                listener.onNetworkChanged(left, WifiMonitor.ssid);
            }
        }
        if (WifiMonitor.instance != null) {
            WifiMonitor.instance.scheduleReconnect(WifiMonitor.ReconnectReason.DISCONNECTED);
        }
    }
}
