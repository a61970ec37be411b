/*
 * The scanner and the Bluetooth flag are checked when the task runs, not when it is posted, so a
 * late run with Bluetooth off or no scanner does nothing.
 */
package lanratia.lapaapp;

/** Starts the scan for tag advertisements while Bluetooth is on. */
public class DiscoveryTask implements Runnable {
    public final BluetoothConnectionManager manager;

    public DiscoveryTask(BluetoothConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.activeScanner != null && BluetoothConnectionManager.isBluetoothEnabled) {
            manager.activeScanner.start();
        }
    }
}
