/*
 * Ends an active scan window and then restarts the manager's normal discovery.
 */
package lanratia.lapaapp;

/** The end of an active scan window: back to the normal scan. */
public class StopActiveScanTask implements Runnable {
    public final BluetoothConnectionManager manager;

    public StopActiveScanTask(BluetoothConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.stopActiveScan();
        // Discovery is stopped before it is started, so start is never called while one is still
        // running.
        manager.stopDiscovery();
        manager.startDiscovery();
    }
}
