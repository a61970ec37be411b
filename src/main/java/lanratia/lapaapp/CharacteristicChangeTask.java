/*
 * Turns a GATT characteristic change into an app event by reading the value bytes as one signed
 * decimal number. A button value from 32 to 37 reports the device to the pairing listener as
 * connected. An RSSI value is passed to the BLE manager with its device name.
 */
package lanratia.lapaapp;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class CharacteristicChangeTask implements Runnable {
    public final BluetoothGatt gatt;
    public final BluetoothGattCharacteristic characteristic;
    public final DeviceCallbackHub owner;

    public CharacteristicChangeTask(DeviceCallbackHub owner, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        this.owner = owner;
        this.gatt = gatt;
        this.characteristic = characteristic;
    }

    @Override
    public void run() {
        if (gatt == null || gatt.getDevice() == null || gatt.getDevice().getName() == null || characteristic == null) {
            return;
        }
        // deviceAddress holds the device name, not its hardware address, and it is the key that
        // both listeners receive.
        String deviceAddress = gatt.getDevice().getName();
        byte[] value = characteristic.getValue();
        int parsedValue = 0;
        if (value != null && value.length > 0) {
            StringBuilder hexString = new StringBuilder(value.length);
            for (byte b : value) {
                // Each byte prints as a signed decimal followed by a space, so {35} becomes "35 "
                // and parses to 35, while {1, 2} becomes "1 2" and fails to parse.
                hexString.append(String.format("%d ", Byte.valueOf(b)));
            }
            try {
                parsedValue = Integer.parseInt(hexString.toString().trim());
            } catch (NumberFormatException exception) {
                // a value that is not a single number is read as 0
                parsedValue = 0;
            }
        }
        if (BleConstants.BUTTON_UUID.equals(characteristic.getUuid())) {
            if (parsedValue >= 32 && parsedValue <= 37) {
                owner.pairingListener.onDeviceConnected(deviceAddress);
            }
        } else if (BleConstants.RSSI_UUID.equals(characteristic.getUuid())) {
            owner.bleManager.updateRssi(deviceAddress, parsedValue, 1);
        }
    }
}
