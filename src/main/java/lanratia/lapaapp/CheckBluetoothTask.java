/*
 * Runnable for posting to a handler that re-runs BluetoothConnectionManager.checkBluetooth when it
 * fires.
 */
package lanratia.lapaapp;

/** Looks for the Bluetooth adapter again. */
public class CheckBluetoothTask implements Runnable {
    public final BluetoothConnectionManager manager;

    public CheckBluetoothTask(BluetoothConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.checkBluetooth();
    }
}
