/*
 * Adds no behaviour of its own. It passes the context and listener to BluetoothConnectionManager,
 * exposes the inherited TAG as LOG_TAG, and forwards persistDeviceAddresses to the inherited
 * static persistDeviceAddressesStatic.
 */
package lanratia.lapaapp;

import android.content.Context;

/**
 * The connection manager under the name its GATT listener uses; LapaService creates the manager
 * as this class.
 */
public class LapaConnector extends BluetoothConnectionManager {
    public static final String LOG_TAG = TAG;

    public LapaConnector(Context context, ConnectionListener connectionListener) {
        super(context, connectionListener);
    }

    public static void persistDeviceAddresses(BluetoothConnectionManager manager) {
        persistDeviceAddressesStatic(manager);
    }
}
