/*
 * Adds no behaviour of its own. It casts the BleConstants argument to BleConnectionManager and
 * passes every argument on unchanged, so any other BleConstants type fails with
 * ClassCastException.
 */
package lanratia.lapaapp;

/**
 * The engine's connect request: the connect runnable with the engine's parameter order (name,
 * hash = the pass key, alias = the device's MAC address, firmware, connect delay).
 */
public class GattConnectTask extends ConnectGattRunnable {

    public GattConnectTask(BleConstants ble, String name, String hash, String alias, int firmware, int connectDelay) {
        super((BleConnectionManager) ble, name, hash, alias, firmware, connectDelay);
    }
}
