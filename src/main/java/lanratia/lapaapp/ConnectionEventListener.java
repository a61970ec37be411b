/*
 * Relays button, battery and beep changes from the connection engine to the manager's listener by
 * device name. Only button changes are also written to the device's log session.
 */
package lanratia.lapaapp;

/** The engine's value events (button, battery level, beep) passed on to the manager's listener. */
public class ConnectionEventListener extends BleConstants.ValueListener {
    public final BluetoothConnectionManager manager;

    public ConnectionEventListener(BluetoothConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onButtonChanged(String deviceName, boolean set) {
        BluetoothConnectionManager.LogSession session = manager.getLogSession(deviceName);
        if (session != null) {
            session.addLogEvent(set ? "BUTTON_PRESSED" : "BUTTON_RELEASED");
        }
        // The listener takes the button state as an int, 1 for pressed and 0 for released, and it
        // is told even when no log session exists.
        BluetoothConnectionManager.getListener(manager).onButtonChanged(deviceName, set ? 1 : 0);
    }

    @Override
    public void onBatteryLevelChanged(String deviceName, int level) {
        BluetoothConnectionManager.getListener(manager).onBatteryLevelChanged(deviceName, level);
    }

    @Override
    public void onBeepChanged(String deviceName, boolean set) {
        BluetoothConnectionManager.getListener(manager).onBeepChanged(deviceName, set);
    }
}
