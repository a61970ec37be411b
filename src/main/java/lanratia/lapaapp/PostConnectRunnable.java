/*
 * Runs after a device connects. It clears any pending write state for the device. It then starts
 * service discovery on the stored GATT, and every outcome schedules a disconnect with a reason
 * code.
 */
package lanratia.lapaapp;

import android.bluetooth.BluetoothGatt;

/**
 * The step after the link comes up: service discovery, dropped with DISCOVER_SERVICES_TIMEOUT if
 * the services do not arrive within 10 s.
 */
public class PostConnectRunnable implements Runnable {
    public final GattStateRunnable host;
    public final String deviceName;

    public PostConnectRunnable(GattStateRunnable host, String deviceName) {
        this.host = host;
        this.deviceName = deviceName;
    }

    @Override
    public void run() {
        BleConstants ble = host.owner.manager;
        // Cleared before discovery so writes queued for this device before the connect are
        // dropped.
        ble.pendingWrites.remove(deviceName);
        BluetoothGatt gatt = ble.gatts.get(deviceName);
        // No stored GATT for the name means discovery cannot start, so the disconnect is scheduled
        // with no delay.
        if (gatt == null) {
            ble.scheduleDisconnect(deviceName, BleConstants.GATT_ERROR_DEVICE_NULL_DISCOVER_SERVICES, 0);
            return;
        }
        ble.connectionListener.onDiscoveryStart(deviceName);
        // discoverServices returning true only means discovery started, so the disconnect is
        // scheduled 10000 ms later as a timeout.
        if (gatt.discoverServices()) {
            ble.scheduleDisconnect(deviceName, BleConstants.DISCOVER_SERVICES_TIMEOUT, 10000);
        } else {
            // A refused start disconnects right away with its own error code.
            ble.scheduleDisconnect(deviceName, BleConstants.GATT_ERROR_DISCOVER_CHARACTERISTICS, 0);
        }
    }
}
