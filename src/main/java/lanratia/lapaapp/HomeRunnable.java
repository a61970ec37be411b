/*
 * Runs a chain of early exits and, only when none of them applies, launches the system Bluetooth
 * enable prompt for a result. A failure to launch it is logged at debug level and otherwise
 * ignored.
 */
package lanratia.lapaapp;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import lanratia.lapaapp.UI.home.HomeActivity;

/**
 * Home's check when the app comes to the front: with Bluetooth off, the user is asked once to
 * turn it on (the answer arrives in HomeActivity.onActivityResult under bluetoothRequestCode).
 */
public class HomeRunnable implements Runnable {
    public final HomeActivity activity;

    public HomeRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth. bluetoothRequested is only
        // read here, so asking only once depends on the activity setting that flag.
        if (activity.isFinishing() || adapter == null || adapter.isEnabled() || activity.bluetoothRequested) {
            return;
        }
        try {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), activity.bluetoothRequestCode);
        } catch (RuntimeException e) {
            AppLogger.logger.debug("Lapa - Home Bluetooth request %s", e.getLocalizedMessage());
        }
    }
}
