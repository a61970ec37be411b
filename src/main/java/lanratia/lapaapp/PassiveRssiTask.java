/*
 * Polls one device's signal strength on the owner's main handler once a second. It reposts itself
 * after every run for as long as it stays the registered task for that device.
 */
package lanratia.lapaapp;

import android.bluetooth.BluetoothGatt;

/** Reads a connected device's signal strength once a second while its passive reading is on. */
public class PassiveRssiTask implements Runnable {
    public final BleConstants owner;
    public final String deviceName;

    public PassiveRssiTask(BleConstants owner, String deviceName) {
        this.owner = owner;
        this.deviceName = deviceName;
    }

    @Override
    public void run() {
        // The loop ends, without another post, once passiveRssiTasks holds another task or none
        // for this device. Replacing or removing the entry therefore stops the old loop.
        if (owner.passiveRssiTasks.get(deviceName) != this) {
            return;
        }
        BluetoothGatt gatt = owner.gatts.get(deviceName);
        // With no GATT or an inactive device the read is skipped, but polling continues.
        if (gatt != null && owner.isDeviceActive(deviceName)) {
            gatt.readRemoteRssi();
        }
        owner.mainHandler.postDelayed(this, 1000);
    }
}
