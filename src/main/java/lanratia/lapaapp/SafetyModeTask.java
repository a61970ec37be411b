/*
 * Restarts discovery when the scan mode needs resetting, and always queues one reconnect pass.
 */
package lanratia.lapaapp;

/**
 * Runs 10 s after the app came to the front (or an hour after it left): back to the low-power
 * scan when the app no longer scans actively, and a reconnect pass for the connections.
 */
public class SafetyModeTask implements Runnable {
    public final BluetoothConnectionManager manager;

    public SafetyModeTask(BluetoothConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Discovery is restarted only when the manager is not scanning and scanMode is not 0.
        if (!manager.scanning && ActiveScanner.scanMode != 0) {
            manager.stopActiveScan();
            manager.stopDiscovery();
            manager.startDiscovery();
        }
        // The reconnect runnable is queued on the manager's handler rather than run here.
        BluetoothConnectionManager.getHandler(manager).post(manager.reconnectRunnable);
    }
}
