/*
 * Switches the scan to mode 1 by restarting discovery, but only while scanning and only when that
 * mode is not already set.
 */
package lanratia.lapaapp;

/** While the app is in front the scan runs in its active (low-latency) mode. */
public class ScanningTask implements Runnable {
    public final BluetoothConnectionManager manager;

    public ScanningTask(BluetoothConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Checking the mode first means runs made after the mode is already 1 do nothing.
        if (manager.scanning && ActiveScanner.scanMode != 1) {
            ActiveScanner.scanMode = 1;
            manager.stopDiscovery();
            manager.startDiscovery();
        }
    }
}
