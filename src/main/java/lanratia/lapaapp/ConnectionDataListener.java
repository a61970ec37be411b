/*
 * Turns the connection engine's discovery callbacks into log lines on the device's log session,
 * which is looked up by name through the manager on every event.
 */
package lanratia.lapaapp;

/** Service discovery steps, written to the device's log session. */
public class ConnectionDataListener extends BleConstants.ConnectionListener {
    public final BluetoothConnectionManager manager;

    public ConnectionDataListener(BluetoothConnectionManager manager) {
        this.manager = manager;
    }

    private void log(String deviceName, String event) {
        BluetoothConnectionManager.LogSession session = manager.getLogSession(deviceName);
        // When the name has no session, the event is dropped silently.
        if (session != null) {
            session.addLogEvent(event);
        }
    }

    @Override
    public void onDiscoveryStart(String deviceName) {
        log(deviceName, "DISCOVER_SERVICES");
    }

    @Override
    public void onStateChanged(String deviceName, int success, int errorState) {
        // Only failures are logged, with the error state appended after a space; any other result
        // is ignored.
        if (success == RESULT_FAILED) {
            log(deviceName, BleConstants.CHARACTERISTICS_INCOMPLETE + " " + errorState);
        }
    }

    @Override
    public void onDiscoveryEnd(String deviceName) {
        log(deviceName, "SERVICES_DISCOVERED");
    }
}
