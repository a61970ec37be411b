/*
 * Removes the device name from pendingConnects, then has the engine close its gatt with the stored
 * error text; both calls are keyed by that name.
 */
package lanratia.lapaapp;

/** A scheduled disconnect of one device, with the reason it is dropped. */
public class DisconnectTask implements Runnable {
    public final BleConstants owner;
    public final String deviceName;
    public final String error;

    public DisconnectTask(BleConstants owner, String deviceName, String error) {
        this.owner = owner;
        this.deviceName = deviceName;
        this.error = error;
    }

    @Override
    public void run() {
        owner.pendingConnects.remove(deviceName);
        owner.disconnectGatt(deviceName, error);
    }
}
