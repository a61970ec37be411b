/*
 * Broadcast receiver for bond changes that ignores any device the engine has no GATT entry for,
 * matching by device name. On BONDED it cancels the pending bond timeout, forgets past attempts
 * and tells the pairing listener.
 */
package lanratia.lapaapp;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Bond state changes of the devices the engine holds a connection to. */
public class BondStateReceiver extends BroadcastReceiver {
    public final BleConstants owner;

    public BondStateReceiver(BleConstants owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        String name = device == null ? null : device.getName();
        // gatts is keyed by name, so a device without a name cannot be matched and is skipped.
        if (name == null || !owner.gatts.containsKey(name)) {
            return;
        }
        if (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE) == BluetoothDevice.BOND_BONDED) {
            // Removing the timeout keeps BondTimeoutTask from reporting a failure after the bond
            // has succeeded.
            Runnable timeout = owner.bondTimeouts.remove(name);
            if (timeout != null) {
                owner.mainHandler.removeCallbacks(timeout);
            }
            owner.bondAttempts.remove(name);
            if (owner.pairingListener != null) {
                owner.pairingListener.onBonded(name);
            }
        }
    }
}
