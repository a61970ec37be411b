/*
 * Reacts to the status of a finished GATT characteristic write by updating per-device state held
 * on handler.ble, keyed by the remote device's name. The characteristic's UUID picks the branch: a
 * SAFETY_UUID write completes a connection, a BEEP_UUID write settles a pending safety-mode
 * change, and a CONTROL_UUID write settles a pending beep change. Each branch reports outcomes
 * through the handler's listeners, and the two state branches also remove the matching queued
 * command. Writes on any other UUID are ignored.
 */
package lanratia.lapaapp;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Handles the result of a characteristic write for the authentication,
 * safety mode and beep characteristics of a device.
 */
public class GattWriteCallback implements Runnable {

    public final DeviceCallbackHub handler;
    public final BluetoothGatt gatt;
    public final BluetoothGattCharacteristic characteristic;
    /**
     * Status code reported for the write; every branch compares it with
     * BluetoothGatt.GATT_SUCCESS.
     */
    public final int status;

    public GattWriteCallback(DeviceCallbackHub handler,
                             BluetoothGatt gatt,
                             BluetoothGattCharacteristic characteristic,
                             int status) {

        this.handler = handler;
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.status = status;
    }

    @Override
    public void run() {
        // Without a device name there is no key for the per-device maps, so the result is dropped
        // with no further action.
        if (gatt == null || gatt.getDevice() == null || gatt.getDevice().getName() == null || characteristic == null) {
            return;
        }
        // Every map below is keyed by this name string, not by the hardware address.
        String deviceAddress = gatt.getDevice().getName();
        if (BleConstants.SAFETY_UUID.equals(characteristic.getUuid())) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String tag = BleConstants.LOG_TAG;
                StringUtils.concat("Lapa - AUTHENTICATED ", deviceAddress, " onCharacteristicWrite");
                // The connection has completed, so the pending connect runnable is cancelled
                // before it can fire and its entry is dropped.
                if (handler.ble.pendingConnects.containsKey(deviceAddress)) {
                    BleConstants.getMainHandler(handler.ble).removeCallbacks(handler.ble.pendingConnects.get(deviceAddress));
                    handler.ble.pendingConnects.remove(deviceAddress);
                }
                // Marks the device bonded and records when the connection finished, then notifies
                // the pairing listener.
                handler.ble.deviceStateMap.put(deviceAddress, BleConstants.STATE_BONDED);
                handler.ble.connectTimes.put(deviceAddress, TimeUtils.currentTime());
                handler.pairingListener.onDeviceConnected(deviceAddress);
                // Beacon-type devices also need notifications enabled on their stored beep
                // characteristic; if that fails, the device is disconnected with delay 0.
                if (LapaItem.getDeviceType(deviceAddress) == LapaItem.DEVICE_TYPE_BEACON) {
                    boolean notificationResult = BleConstants.toggleCharacteristicNotificationFor(handler.ble, gatt, handler.ble.beepCharacteristics.get(deviceAddress), true);
                    if (!notificationResult) {
                        String errorTag = BleConstants.LOG_TAG;
                        StringUtils.builder("Lapa - ERROR button descriptor does not work  ").append(gatt.getDevice().getName()).toString();
                        BleConstants.scheduleDisconnectFor(handler.ble, deviceAddress, "GATT_ERROR_WRITE_CHARACTERISTIC", 0);
                    }
                }
            }
            else {
                // A failed write here disconnects the device, with the status code appended to the
                // reason string.
                BleConstants.scheduleDisconnectFor(handler.ble, deviceAddress, "GATT_ERROR_WRITE_CHARACTERISTIC "+ status, 0);
            }
        }
        else if (BleConstants.BEEP_UUID.equals(characteristic.getUuid())) {
            // Only acts when a safety-mode state is tracked for this device: state 2 becomes 1
            // (on) and state 3 becomes 0 (off) on success, and any other value leaves the write
            // unhandled.
            if (handler.ble.safetyStates.containsKey(deviceAddress)) {
                if (handler.ble.safetyStates.get(deviceAddress) == 2) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        String tag = BleConstants.LOG_TAG;
                        StringUtils.concat("Lapa - UUID_SAFETYMODE ", deviceAddress, " enabled onCharacteristicWrite sucess");
                        handler.ble.safetyStates.put(deviceAddress, 1);
                        handler.listener.setSafetyMode(deviceAddress, true);
                    }
                    else {
                        String tag = BleConstants.LOG_TAG;
                        StringUtils.concat("Lapa - UUID_SAFETYMODE ", deviceAddress, " enable onCharacteristicWrite error");
                    }
                    // The enable command is removed whether or not the write succeeded; on failure
                    // the state stays at 2 and the listener is not told.
                    handler.ble.removeCommand(deviceAddress, BleConstants.CommandType.COMMAND_ENABLE_SAFETY_MODE);
                }
                else if (handler.ble.safetyStates.get(deviceAddress) == 3) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        String tag = BleConstants.LOG_TAG;
                        StringUtils.concat("Lapa - UUID_SAFETYMODE ", deviceAddress, " disable onCharacteristicWrite sucess");
                        handler.ble.safetyStates.put(deviceAddress, 0);
                        handler.listener.setSafetyMode(deviceAddress, false);
                    }
                    else {
                        String tag = BleConstants.LOG_TAG;
                        StringUtils.concat("Lapa - UUID_SAFETYMODE ", deviceAddress, " disable onCharacteristicWrite error");

                    }
                    // Removed regardless of status, as with the enable command; on failure the
                    // state stays at 3.
                    handler.ble.removeCommand(deviceAddress, BleConstants.CommandType.COMMAND_DISABLE_SAFETY_MODE);
                }
            }
        }
        else if (BleConstants.CONTROL_UUID.equals(characteristic.getUuid())) {
            if (handler.ble.beepStates.containsKey(deviceAddress)) {
                // Beep state follows the same scheme: on success 2 becomes 1 (playing) and 3
                // becomes 0 (muted).
                if (handler.ble.beepStates.get(deviceAddress) == 2) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        String tag = BleConstants.LOG_TAG;
                        StringUtils.concat("Lapa - UUID_BEEP ", deviceAddress, " enabled onCharacteristicWrite sucess");
                        handler.ble.beepStates.put(deviceAddress, 1);
                        handler.listener.setBeep(deviceAddress, true);
                        // Any earlier end-of-beep task for this device is cancelled first, so at
                        // most one stays scheduled and a repeated play restarts the timer.
                        if (handler.ble.beepTasks.containsKey(deviceAddress)) {
                            BleConstants.getMainHandler(handler.ble).removeCallbacks(handler.ble.beepTasks.get(deviceAddress));
                            handler.ble.beepTasks.remove(deviceAddress);
                        }
                        BeepEndTask task = new BeepEndTask(this, deviceAddress);
                        handler.ble.beepTasks.put(deviceAddress, task);
                        // The end task runs 18000 ms later for beacons and 6000 ms later for other
                        // device types, both on the main handler.
                        if (LapaItem.getDeviceType(deviceAddress) == LapaItem.DEVICE_TYPE_BEACON) {
                            BleConstants.getMainHandler(handler.ble).postDelayed(task, 18000);
                        } else {
                            BleConstants.getMainHandler(handler.ble).postDelayed(task, 6000);
                        }

                    }
                    else {
                        String tag = BleConstants.LOG_TAG;
                        StringUtils.concat("Lapa - UUID_BEEP ", deviceAddress, " enabled onCharacteristicWrite error");
                    }
                    // Removed regardless of status, like the safety-mode commands.
                    handler.ble.removeCommand(deviceAddress, BleConstants.CommandType.COMMAND_BEEP_PLAY);
                }
                else if (handler.ble.beepStates.get(deviceAddress) == 3) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        String tag = BleConstants.LOG_TAG;
                        StringUtils.concat("Lapa - UUID_BEEP ", deviceAddress, " disabled onCharacteristicWrite sucess");
                        handler.ble.beepStates.put(deviceAddress, 0);
                        handler.listener.setBeep(deviceAddress, false);
                    }
                    else {
                        String tag = BleConstants.LOG_TAG;
                        StringUtils.concat("Lapa - UUID_BEEP ", deviceAddress, " disabled onCharacteristicWrite error");

                    }
                    handler.ble.removeCommand(deviceAddress, BleConstants.CommandType.COMMAND_BEEP_MUTE);
                }
            }
        }
    }

}
