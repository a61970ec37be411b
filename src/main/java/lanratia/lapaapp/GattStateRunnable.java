/*
 * Handles one GATT connection-state change for a named device. It updates the manager's per-device
 * state map, timers and retry sets, then reports to the hub's listener. On disconnect it tears
 * down the connection data and derives a retry flag and error text from the previous state. On a
 * successful move to authenticating, from connecting only, it records the connect time, reports
 * the connection and schedules a post-connect step 750 ms later on the main handler.
 */
package lanratia.lapaapp;

import static lanratia.lapaapp.BleManager.STATE_AUTHENTICATING;
import static lanratia.lapaapp.BleManager.STATE_BONDED;
import static lanratia.lapaapp.BleManager.STATE_CONNECTED;
import static lanratia.lapaapp.BleManager.STATE_CONNECTING;
import static lanratia.lapaapp.BleManager.STATE_DISCONNECTED;
import static lanratia.lapaapp.BleManager.getMainHandler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public class GattStateRunnable implements Runnable {
    public final DeviceCallbackHub owner;
    public final BluetoothGatt gatt;
    public final int newState;
    public final int status;

    public GattStateRunnable(DeviceCallbackHub owner, BluetoothGatt gatt, int newState, int status) {
        this.owner = owner;
        this.gatt = gatt;
        this.newState = newState;
        this.status = status;
    }

    @Override
    public void run() {
        BluetoothDevice device = gatt.getDevice();
        // Devices without a name are ignored, because every map below is keyed by the device name.
        if (device == null || device.getName() == null) return;

        final String deviceName = device.getName();
        if (deviceName == null || deviceName.length() == 0) return;

        if (newState == STATE_DISCONNECTED) {
            String disconnectLog = "Lapa - GATT_DISCONNECT " + deviceName;
            // A device with no entry in the state map counts as already disconnected, so it takes
            // the connecting-error branch below.
            int oldState = STATE_DISCONNECTED;
            if (owner.manager.deviceStateMap.containsKey(deviceName)) {
                oldState = owner.manager.deviceStateMap.get(deviceName);
            }
            boolean retry = true;
            // The state is marked disconnected before teardown and before the listener is called,
            // so later events see the new state.
            owner.manager.deviceStateMap.put(deviceName, STATE_DISCONNECTED);

            owner.manager.destroyConnectionData(deviceName, oldState, status);

            String bleError = "";
            // Loss after the link was up: status 0 (GATT_SUCCESS) leaves the error empty, and any
            // other status is reported, while retry stays true.
            if (oldState == STATE_AUTHENTICATING || oldState == STATE_CONNECTED || oldState == STATE_BONDED) {
                if (status != 0) {
                    bleError = "GATT_ERROR_DISCONNECTED " + status;
                }
            } else {
                // The link never got past connecting, so the status is reported as a connect error
                // and retry is turned off.
                bleError = "GATT_ERROR_CONNECTING " + status;
                retry = false;
            }
            Runnable errorCallback = owner.manager.bondTimeouts.get(deviceName);
            if (errorCallback != null) {
                // Any pending bond-timeout callback is removed and posted again at once, so it
                // runs now instead of after its delay.
                getMainHandler(owner.manager).removeCallbacks(errorCallback);
                getMainHandler(owner.manager).post(errorCallback);
            }
            owner.listener.onDisconnected(deviceName, retry, bleError);
        } else if (newState == STATE_AUTHENTICATING) {
            if (status == 0) {
                // A successful status cancels the pending connect callback for this device and
                // clears the device from the retry set.
                if (owner.manager.pendingConnects.containsKey(deviceName)) {
                    getMainHandler(owner.manager).removeCallbacks(owner.manager.pendingConnects.get(deviceName));
                    owner.manager.pendingConnects.remove(deviceName);
                }
                owner.manager.retryDevices.remove(deviceName);
                // Only a device now in the connecting state advances; a repeated event for a
                // device already past connecting changes nothing.
                if (owner.manager.deviceStateMap.containsKey(deviceName)
                        && owner.manager.deviceStateMap.get(deviceName) == STATE_CONNECTING) {
                    String connectedLog = "Lapa - CONNECTED " + deviceName;
                    owner.manager.deviceStateMap.put(deviceName, STATE_AUTHENTICATING);
                    owner.manager.attemptTimes.remove(deviceName);
                    owner.manager.connectStartTimes.put(deviceName, TimeUtils.currentTime());
                    owner.listener.onConnected(deviceName);
                    // Any earlier post-connect step is cancelled before the new one is stored, so
                    // each device has at most one pending at a time.
                    if (owner.manager.pendingWrites.containsKey(deviceName)) {
                        getMainHandler(owner.manager).removeCallbacks(owner.manager.pendingWrites.get(deviceName));
                        owner.manager.pendingWrites.remove(deviceName);
                    }
                    Runnable r = new PostConnectRunnable(this, deviceName);
                    owner.manager.pendingWrites.put(deviceName, r);
                    // The post-connect step runs 750 ms after the connection is reported.
                    getMainHandler(owner.manager).postDelayed(r, 750);
                }
            } else {
                String connectErrorLog = "Lapa - CONNECTING ERROR to " + deviceName;
                owner.manager.deviceStateMap.put(deviceName, STATE_DISCONNECTED);
                owner.manager.destroyConnectionData(deviceName, STATE_AUTHENTICATING, status);
                owner.listener.onDisconnected(deviceName, true, "GATT_ERROR_CONNECTED " + status);
            }
        }
    }

}
