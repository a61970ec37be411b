/*
 * A Runnable kept in service.connectTasks under the lapa's name. When it runs it removes that
 * entry, clears a retry record left at ACTIVE_STATE, and lowers a connection that still exists
 * back to priority 2.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.Services.LapaService;

/**
 * The end of a protected lapa's 10-s connect boost: unless it became the active lapa its
 * connection goes back to the protected priority 2.
 */
public class ConnectTask implements Runnable {
    public final LapaService service;
    public final String name;
    public final LapaItem lapa;
    public final BluetoothConnectionManager.DeviceConnection connection;

    public ConnectTask(LapaService service, String name, LapaItem lapa, BluetoothConnectionManager.DeviceConnection connection) {
        this.service = service;
        this.name = name;
        this.lapa = lapa;
        this.connection = connection;
    }

    @Override
    public void run() {
        service.connectTasks.remove(name);
        // The null check comes first because the map may hold no entry, and comparing a null
        // Integer with an int would unbox it and throw.
        Integer state = service.connectionRetries.get(name);
        if (state != null && state == LapaService.ACTIVE_STATE) {
            service.connectionRetries.remove(name);
        }
        // A null activeLapa counts as some other lapa being active. The gatt name comes from the
        // connection captured at construction, not from the current one.
        if ((service.activeLapa == null || !service.activeLapa.key.equals(name)) && service.connectionManager.getConnection(name) != null) {
            service.connectionManager.updateConnection(name, connection.gattName, 2, lapa.firmware);
        }
    }
}
