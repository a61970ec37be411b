/*
 * Broadcast receiver for adapter state changes that acts only on the final off and on states and
 * leaves the rest of the work to BluetoothConnectionManager.checkBluetooth.
 */
package lanratia.lapaapp;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Bluetooth turned on or off: the manager reads the adapter again (scan and reconnects resume,
 * the listener hears the new state); when off, no connection is left marked up.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {
    public final BluetoothConnectionManager manager;
    public final BluetoothConnectionManager.ConnectionListener listener;

    public BluetoothStateReceiver(BluetoothConnectionManager manager, BluetoothConnectionManager.ConnectionListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as ERROR, and the transitional TURNING_ON and TURNING_OFF states
        // match neither branch, so both are ignored.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_OFF) {
            // Discovery stops and every connection is marked down before checkBluetooth runs, so
            // the state it reports has no stale connected entries.
            manager.stopDiscovery();
            for (BluetoothConnectionManager.DeviceConnection connection : manager.getConnections()) {
                connection.connected = false;
                connection.ready = false;
            }
            manager.checkBluetooth();
        } else if (state == BluetoothAdapter.STATE_ON) {
            manager.checkBluetooth();
        }
    }
}
