/*
 * Subclass of the GATT engine BleConstants that passes its listeners straight to the super
 * constructor. It adds static getters for the main handler, context, GATT callback and GATT
 * listener, plus a connect timeout. Callers hand in the manager, so these reads need no instance
 * methods of their own.
 */
package lanratia.lapaapp;

import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Handler;

/**
 * The GATT engine (BleConstants) under the name the connect runnable uses, with the accessors it
 * reads through this name.
 */
public class BleConnectionManager extends BleConstants {

    public BleConnectionManager(BluetoothConnectionManager service, GattListener gattListener, ValueListener valueListener, ConnectionListener connectionListener, PairingListener pairingListener) {
        super(service, gattListener, valueListener, connectionListener, pairingListener);
    }

    public static Handler getHandler(BleConnectionManager manager) {
        return manager.mainHandler;
    }

    public static Context getContext(BleConnectionManager manager) {
        return manager.context;
    }

    public static BluetoothGattCallback getGattCallback(BleConnectionManager manager) {
        return manager.gattCallback;
    }

    public static GattListener getListener(BleConnectionManager manager) {
        return manager.gattListener;
    }

    /** A connect attempt that has not reached the device within delay ms is dropped with error. */
    public static void scheduleConnectionTimeout(BleConnectionManager manager, String name, String error, int delay) {
        // Only a rename of scheduleDisconnect with the same name, error and delay.
        manager.scheduleDisconnect(name, error, delay);
    }
}
