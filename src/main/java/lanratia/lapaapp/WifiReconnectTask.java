/*
 * Restarts the monitor's scan only while monitoring runs, a target network is set and no
 * connection exists.
 */
package lanratia.lapaapp;

/** A scheduled reconnect to the network being joined: it is looked for (and added) again. */
public class WifiReconnectTask implements Runnable {
    public final WifiMonitor manager;

    public WifiReconnectTask(WifiMonitor manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (WifiMonitor.running && WifiMonitor.targetSsid.length() > 0 && !WifiMonitor.isConnected()) {
            // Removing any pending scan first keeps at most one queued, so repeated reconnects
            // don't stack scans.
            WifiMonitor.handler.removeCallbacks(manager.scanRunnable);
            WifiMonitor.handler.post(manager.scanRunnable);
        }
    }
}
