/*
 * Checks the range detector's timeouts, then posts itself on the manager's handler 1000 ms later.
 * One first post therefore starts a loop that runs until the task is removed from that handler.
 */
package lanratia.lapaapp;

/** Once a second: tags not seen for their timeout leave range. */
public class MonitorTask implements Runnable {
    public final BluetoothConnectionManager manager;

    public MonitorTask(BluetoothConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.rangeDetector.checkTimeouts();
        BluetoothConnectionManager.getHandler(manager).postDelayed(this, 1000);
    }
}
