/*
 * One runnable with two modes, chosen by the constructor that filled its fields. With a service,
 * it reconnects one named lapa once. Otherwise it makes a pass over the manager's connections and
 * reposts itself on the manager's handler while any connection is still unlinked.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.Services.LapaService;

/**
 * Two reconnect timers. The connection manager's: every connection without a link is tried, and
 * the pass is repeated after RECONNECT_DELAY while any is still without one. The service's: a
 * protected lapa that dropped while being added is connected again.
 */
public class ReconnectTask implements Runnable {
    public final BluetoothConnectionManager manager;
    public final LapaService service;
    public final String name;

    public ReconnectTask(BluetoothConnectionManager manager) {
        this.manager = manager;
        this.service = null;
        this.name = null;
    }

    public ReconnectTask(LapaService service, String name) {
        this.manager = null;
        this.service = service;
        this.name = name;
    }

    @Override
    public void run() {
        if (service != null) {
            // The task drops itself from the service's pending tasks before connecting, so that
            // map holds only tasks still waiting.
            service.reconnectTasks.remove(name);
            LapaService.connectLapa(service, name);
            return;
        }
        // With no connection manager or with Bluetooth off, there is no pass and no repost, so the
        // loop stops until the task is posted again.
        if (manager.connectionManager == null || !BluetoothConnectionManager.isBluetoothEnabled) {
            return;
        }
        boolean pending = false;
        for (BluetoothConnectionManager.DeviceConnection connection : manager.getConnections()) {
            // A connection counts as pending only when it has no link and no attempt is active for
            // its address, so a connect already under way is not started twice.
            if (!connection.connected && !manager.connectionManager.isDeviceActive(connection.address)) {
                pending = true;
                manager.lastAttemptTime = TimeUtils.currentTime();
                BluetoothConnectionManager.connectGattOn(manager, connection, 0);
            }
        }
        // This drops any queued copy of the task, so after the pass only the delayed repost below
        // remains.
        BluetoothConnectionManager.getHandler(manager).removeCallbacks(this);
        if (pending) {
            BluetoothConnectionManager.getHandler(manager).postDelayed(this, BluetoothConnectionManager.RECONNECT_DELAY);
        }
    }
}
