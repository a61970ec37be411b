/*
 * A delayed check against BleConstants.deviceStateMap: if the key is present and not yet
 * disconnected, run records the old state and writes STATE_DISCONNECTED. It then releases the
 * connection data and tells the GATT listener whether the device had been connected.
 */
package lanratia.lapaapp;

// Marks a connection as disconnected if it is still open when the close timeout fires
public class CloseTimeoutTask implements Runnable {

    public final BleConstants owner;
    public final String key;
    public final String callback;


    public CloseTimeoutTask(BleConstants owner, String key, String callback) {
        this.owner = owner;
        this.key = key;
        this.callback = callback;
    }


    @Override
    public void run() {
        if (this.owner.deviceStateMap.containsKey(this.key) && this.owner.deviceStateMap.get(this.key) != BleConstants.STATE_DISCONNECTED) {
            int oldState = this.owner.deviceStateMap.get(this.key);
            // Only authenticating, connected and bonded count as connected; any other
            // non-disconnected state reports false.
            boolean wasConnected = oldState == BleConstants.STATE_AUTHENTICATING || oldState == BleConstants.STATE_CONNECTED || oldState == BleConstants.STATE_BONDED;
            // Writing the disconnected state first means a second run for this key finds it
            // disconnected and does nothing.
            this.owner.deviceStateMap.put(this.key, BleConstants.STATE_DISCONNECTED);

            owner.destroyConnectionData(this.key, oldState, 0);
            BleConstants.getGattListener(owner).onDisconnected(this.key, wasConnected, this.callback);
        }
    }
}
