/*
 * Hands the connection manager to GattConnectionListener as a LapaConnector, and the cast throws
 * if the manager is not one.
 */
package lanratia.lapaapp;

/** The GATT listener of the connection manager (the body is GattConnectionListener). */
public class ConnectionStateListener extends GattConnectionListener {

    public ConnectionStateListener(BluetoothConnectionManager manager) {
        super((LapaConnector) manager);
    }
}
