/*
 * Serves two owners, chosen by the constructor. Built with a connection manager, it turns scanning
 * on in the foreground and off in the background. Built with the service, it calls
 * resetConnections on foreground, but only once the service has a connectionManager, and it does
 * nothing on background.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.UtilsSDK.AppMonitor;
import lanratia.lapaapp.Services.LapaService;

/**
 * The app coming to the front or going to the back. For the connection manager the scan follows
 * (active in front); for the service the connections are brought up to date on coming back.
 */
public class AppMonitorListener extends AppMonitor.Listener {
    public final LapaService service;
    public final BluetoothConnectionManager manager;
    public final BluetoothConnectionManager.ConnectionListener listener;

    /**
     * In the service form manager stays null, and that null is what both callbacks test to take
     * the service branch; service itself is dereferenced, so it must not be null.
     */
    public AppMonitorListener(LapaService service) {
        this.service = service;
        this.manager = null;
        this.listener = null;
    }

    public AppMonitorListener(BluetoothConnectionManager manager, BluetoothConnectionManager.ConnectionListener listener) {
        this.service = null;
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onForeground() {
        if (manager != null) {
            manager.setScanning(true);
        } else if (service.connectionManager != null) {
            service.resetConnections();
        }
    }

    @Override
    public void onBackground() {
        if (manager != null) {
            manager.setScanning(false);
        }
    }
}
