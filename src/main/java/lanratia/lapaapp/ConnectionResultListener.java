/*
 * Reacts to pairing results for a named device. onDeviceConnected always forwards to the GATT
 * listener. For a known device that is not yet ready, and of any type but the cop lapa, it then
 * records readiness on the connection and the log session, persists device addresses and notifies
 * the manager's listener. Bond success and failure are only logged.
 */
package lanratia.lapaapp;

/**
 * Authentication results. An authenticated device (or one reporting its status) is ready: its
 * connection is marked ready, the manager's listener hears it, and its battery is read.
 */
public class ConnectionResultListener extends BleConstants.PairingListener {
    public final BluetoothConnectionManager manager;

    public ConnectionResultListener(BluetoothConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDeviceConnected(String deviceName) {
        BluetoothConnectionManager.DeviceConnection connection = manager.getConnection(deviceName);
        // Read before the GATT listener runs, since that call may set ready for the cop type; the
        // battery read below then still fires for that device.
        boolean wasReady = connection != null && connection.ready;
        manager.connectionManager.gattListener.onDeviceReady(deviceName);
        // The GATT listener marks the cop type ready itself.
        if (connection != null && !connection.ready && LapaItem.typeOf(deviceName) != LapaItem.LPI_LAPA_COP) {
            connection.connected = true;
            connection.ready = true;
            connection.connectTime = TimeUtils.currentTime();
            BluetoothConnectionManager.LogSession session = manager.getLogSession(deviceName);
            if (session != null) {
                session.ready = true;
                session.addLogEvent("READY");
                session.readyTime = TimeUtils.currentTime();
            }
            // Addresses are persisted before the listener hears onReady.
            BluetoothConnectionManager.persistDeviceAddressesStatic(manager);
            BluetoothConnectionManager.getListener(manager).onReady(deviceName);
        }
        // Queued once per transition to ready; a repeat call for a connection that is already
        // ready, or for an unknown name, queues nothing.
        if (connection != null && !wasReady) {
            manager.connectionManager.addCommand(deviceName, BleConstants.CommandType.COMMAND_READ_BATTERY);
        }
    }

    @Override
    public void onBondFailed(String deviceName) {
        BluetoothConnectionManager.LogSession session = manager.getLogSession(deviceName);
        if (session != null) {
            session.addLogEvent(BleConstants.CREATE_BOND_ERROR);
        }
    }

    @Override
    public void onBonded(String deviceName) {
        BluetoothConnectionManager.LogSession session = manager.getLogSession(deviceName);
        if (session != null) {
            session.addLogEvent("BONDED");
        }
    }
}
