package lanratia.lapaapp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanSettings;

/**
 * The BLE scan for tag advertisements: low power normally, low latency while scanMode is 1 (an
 * active scan).
 */
public class ActiveScanner {
    public static int scanMode = 0;

    public final BluetoothConnectionManager manager;
    public final ActiveScanListener listener;
    public BluetoothLeScanner scanner = null;

    public ActiveScanner(BluetoothConnectionManager manager, ActiveScanListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void start() {
        BluetoothAdapter adapter = manager.bluetoothAdapter;
        if (adapter == null || !adapter.isEnabled() || scanner != null) {
            return;
        }
        try {
            scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) {
                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(scanMode == 1 ? ScanSettings.SCAN_MODE_LOW_LATENCY : ScanSettings.SCAN_MODE_LOW_POWER).build();
                scanner.startScan(null, settings, listener);
            }
        } catch (IllegalStateException | SecurityException e) {
            scanner = null;
        }
    }

    public void stop() {
        if (scanner != null) {
            try {
                scanner.stopScan(listener);
            } catch (IllegalStateException | SecurityException e) {
                // the adapter went off meanwhile
            }
            scanner = null;
        }
    }
}
