package lanratia.lapaapp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

/** Each tag advertisement the scan sees: a sighting for the range detector and an RSSI reading. */
public class ActiveScanListener extends ScanCallback {
    public final BluetoothConnectionManager manager;

    public ActiveScanListener(BluetoothConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        BluetoothDevice device = result.getDevice();
        String name = device == null ? null : device.getName();
        if (name == null && result.getScanRecord() != null) {
            name = result.getScanRecord().getDeviceName();
        }
        if (name == null || LapaItem.getDeviceType(name) == 0) {
            return;
        }
        manager.rangeDetector.onSighting(name, device.getAddress());
        BluetoothConnectionManager.updateRssiStatic(manager, name, result.getRssi(), 2);
    }
}
