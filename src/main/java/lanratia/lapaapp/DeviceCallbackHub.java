/*
 * Every GATT callback arrives on the platform's binder thread and is reposted to the engine's main
 * handler, so work on the engine's tables runs on the main thread. Connection changes and writes
 * go to GattStateRunnable and GattWriteCallback. Discovery fills the characteristic tables and
 * starts authentication, and descriptor writes confirm notification states. Battery, RSSI and
 * button values go to the listeners. Events relays what the runnables report to the listeners
 * given to the constructor.
 */
package lanratia.lapaapp;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.Hashtable;
import java.util.UUID;

/**
 * The GATT callback of every connection the engine opens. Each event is handed to the main
 * thread, where the engine's state lives, and dispatched there to the engine's runnables and
 * listeners. Devices are keyed by their advertised name.
 */
public class DeviceCallbackHub extends BluetoothGattCallback {
    /**
     * owner, ble and manager all hold the one engine passed to the constructor; bleManager is that
     * engine's bleService.
     */
    public final BleConstants owner;
    public final BleConstants ble;
    public final BleConstants manager;
    public final BluetoothConnectionManager bleManager;
    public final BleConstants.GattListener gattListener;
    public final BleConstants.ValueListener valueListener;
    public final BleConstants.PairingListener pairingListener;
    public final BleConstants.ConnectionListener connectionListener;
    /**
     * Created with the hub; its methods read the listener fields, which the constructor sets.
     */
    public final Events listener = new Events();

    /** What the runnables report, passed on to the engine's listeners. */
    public class Events {
        public void onConnected(String name) {
            gattListener.onConnected(name);
        }

        public void onDisconnected(String name, boolean wasConnected, String error) {
            gattListener.onDisconnected(name, wasConnected, error);
        }

        /** A safety mode write was confirmed by the device. */
        public void setSafetyMode(String name, boolean on) {
            // Safety mode goes to the connection manager's own listener, not to valueListener.
            bleManager.listener.onSafetyModeChanged(name, on);
        }

        /** A beep write was confirmed by the device. */
        public void setBeep(String name, boolean on) {
            valueListener.onBeepChanged(name, on);
        }

        /** The beep ended on its own. */
        public void onBeepEnded(String name, boolean on) {
            valueListener.onBeepChanged(name, on);
        }
    }

    public DeviceCallbackHub(BleConstants ble, BleConstants.GattListener gattListener, BleConstants.ValueListener valueListener, BleConstants.PairingListener pairingListener, BleConstants.ConnectionListener connectionListener) {
        this.owner = ble;
        this.ble = ble;
        this.manager = ble;
        this.bleManager = ble.bleService;
        this.gattListener = gattListener;
        this.valueListener = valueListener;
        this.pairingListener = pairingListener;
        this.connectionListener = connectionListener;
    }

    /**
     * Null when the gatt or its device is missing; every handler then drops the event, since all
     * tables are keyed by name.
     */
    private static String nameOf(BluetoothGatt gatt) {
        return gatt == null || gatt.getDevice() == null ? null : gatt.getDevice().getName();
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Both the new state and the status are handed to GattStateRunnable, which runs on the
        // main thread.
        ble.mainHandler.post(new GattStateRunnable(this, gatt, newState, status));
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        // The gatt and status are captured now, for the run of servicesDiscovered on the main
        // thread.
        ble.mainHandler.post(() -> servicesDiscovered(gatt, status));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        ble.mainHandler.post(new GattWriteCallback(this, gatt, characteristic, status));
    }

    /**
     * Button characteristic: 1 is a press, 32 to 37 the device's status report (handled by the
     * change task with the signal reports of the RSSI characteristic).
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Only a one-byte value of 0 or 1 on the button characteristic is handled here, as a
        // release or a press; any other value goes whole to CharacteristicChangeTask.
        final String name = nameOf(gatt);
        byte[] value = characteristic.getValue();
        if (name != null && BleConstants.BUTTON_UUID.equals(characteristic.getUuid()) && value != null && value.length == 1 && (value[0] == 0 || value[0] == 1)) {
            final boolean pressed = value[0] == 1;
            ble.mainHandler.post(() -> valueListener.onButtonChanged(name, pressed));
            return;
        }
        ble.mainHandler.post(new CharacteristicChangeTask(this, gatt, characteristic));
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The name and value are taken on the callback thread, before the work is posted.
        final String name = nameOf(gatt);
        final byte[] value = characteristic.getValue();
        // Reads of any characteristic other than battery are ignored.
        if (name == null || !BleConstants.BATTERY_UUID.equals(characteristic.getUuid())) {
            return;
        }
        ble.mainHandler.post(() -> {
            // removeCommand runs before the status check, so the battery command is cleared even
            // after a failed or empty read.
            ble.removeCommand(name, BleConstants.CommandType.COMMAND_READ_BATTERY);
            // A failed, missing or empty value reports nothing; otherwise the first byte is read
            // unsigned, e.g. a byte of 0x64 gives 100.
            if (status == BluetoothGatt.GATT_SUCCESS && value != null && value.length > 0) {
                // The battery level in percent.
                valueListener.onBatteryLevelChanged(name, value[0] & 0xff);
            }
        });
    }

    /** Confirms a notification switch: states 0/2 (pending on/off) become 1/3 (on/off). */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
        final String name = nameOf(gatt);
        if (name == null) {
            return;
        }
        ble.mainHandler.post(() -> {
            UUID uuid = descriptor.getCharacteristic().getUuid();
            // A descriptor on the RSSI characteristic updates rssiNotifyStates; every other
            // descriptor is taken as the button's and updates buttonStates.
            Hashtable<String, Integer> states = BleConstants.RSSI_UUID.equals(uuid) ? ble.rssiNotifyStates : ble.buttonStates;
            Integer pending = states.get(name);
            // Example: a pending state of 0 becomes 1 on success, and any state other than 0 or 2
            // is kept. A failure, or a name with no pending state, removes the entry.
            if (pending != null && status == BluetoothGatt.GATT_SUCCESS) {
                states.put(name, pending == 0 ? 1 : pending == 2 ? 3 : pending);
            } else {
                states.remove(name);
            }
            if (BleConstants.RSSI_UUID.equals(uuid)) {
                // START is cleared only when the pending state was 0; a missing or any other state
                // clears STOP.
                ble.removeCommand(name, pending != null && pending == 0 ? BleConstants.CommandType.COMMAND_START_ACTIVE_RSSI : BleConstants.CommandType.COMMAND_STOP_ACTIVE_RSSI);
            } else if (status != BluetoothGatt.GATT_SUCCESS) {
                ble.scheduleDisconnect(name, BleConstants.GATT_ERROR_WRITE_DESCRIPTOR + " " + status, 0);
            }
        });
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, int status) {
        final String name = nameOf(gatt);
        // Failed readings are dropped; each good one goes to updateRssiStatic on the main thread.
        if (name != null && status == BluetoothGatt.GATT_SUCCESS) {
            ble.mainHandler.post(() -> BluetoothConnectionManager.updateRssiStatic(bleManager, name, rssi, 0));
        }
    }

    /**
     * Keeps the device's characteristics, then authenticates with its pass key. A device without
     * the Lapa service or its control and authentication characteristics is dropped.
     */
    private void servicesDiscovered(BluetoothGatt gatt, int status) {
        String name = nameOf(gatt);
        // A callback from a gatt that is no longer the one stored for this name, or for a device
        // no longer active, is ignored, so a stale connection cannot fill the tables.
        if (name == null || ble.gatts.get(name) != gatt || !ble.isDeviceActive(name)) {
            return;
        }
        // Discovery end is reported before any check, so the listener hears it on failure too.
        connectionListener.onDiscoveryEnd(name);
        BluetoothGattService service = gatt.getService(UUID.fromString(BleConstants.SERVICE_UUID_STR));
        if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
            connectionListener.onStateChanged(name, BleConstants.ConnectionListener.RESULT_FAILED, status);
            // The reason tells a failed discovery apart from a discovery that found no Lapa
            // service.
            ble.scheduleDisconnect(name, status != BluetoothGatt.GATT_SUCCESS ? BleConstants.GATT_ERROR_DISCOVER_CHARACTERISTICS : BleConstants.CHARACTERISTICS_INCOMPLETE, 0);
            return;
        }
        // keep skips null characteristics, so a missing one leaves any earlier entry for the name
        // in its table.
        keep(ble.controlCharacteristics, name, service.getCharacteristic(BleConstants.CONTROL_UUID));
        keep(ble.safetyCharacteristics, name, service.getCharacteristic(BleConstants.BEEP_UUID));
        keep(ble.authCharacteristics, name, service.getCharacteristic(BleConstants.SAFETY_UUID));
        keep(ble.rssiCharacteristics, name, service.getCharacteristic(BleConstants.RSSI_UUID));
        keep(ble.batteryCharacteristics, name, service.getCharacteristic(BleConstants.BATTERY_UUID));
        keep(ble.powerCharacteristics, name, service.getCharacteristic(BleConstants.POWER_UUID));
        keep(ble.buttonCharacteristics, name, service.getCharacteristic(BleConstants.BUTTON_UUID));
        keep(ble.beepCharacteristics, name, service.getCharacteristic(BleConstants.BUTTON_UUID));
        // Only the control and authentication characteristics are required; the others may be
        // absent.
        if (!ble.controlCharacteristics.containsKey(name) || !ble.authCharacteristics.containsKey(name)) {
            connectionListener.onStateChanged(name, BleConstants.ConnectionListener.RESULT_FAILED, status);
            ble.scheduleDisconnect(name, BleConstants.CHARACTERISTICS_INCOMPLETE, 0);
            return;
        }
        connectionListener.onStateChanged(name, BleConstants.ConnectionListener.RESULT_PENDING, status);
        // Authentication starts only after every table has been filled, with the characteristic
        // just stored.
        ble.authenticateDevice(ble.authCharacteristics.get(name), name);
    }

    private static void keep(Hashtable<String, BluetoothGattCharacteristic> table, String name, BluetoothGattCharacteristic characteristic) {
        if (characteristic != null) {
            table.put(name, characteristic);
        }
    }
}
