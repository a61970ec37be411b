/*
 * Adds nothing to BleConnectionManager; the constructor forwards the service and all four
 * listeners unchanged, so it behaves exactly like the engine.
 */
package lanratia.lapaapp;

/**
 * The GATT engine under the name the connection-state runnable reads its states and handler
 * through; BluetoothConnectionManager creates the engine as this class.
 */
public class BleManager extends BleConnectionManager {

    public BleManager(BluetoothConnectionManager service, GattListener gattListener, ValueListener valueListener, ConnectionListener connectionListener, PairingListener pairingListener) {
        super(service, gattListener, valueListener, connectionListener, pairingListener);
    }
}
