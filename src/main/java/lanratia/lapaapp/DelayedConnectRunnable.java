/*
 * Copies the manager, device id, pass key, address and firmware of the stored request into a new
 * ConnectGattRunnable whose last argument is 0, and runs it on this thread.
 */
package lanratia.lapaapp;

/** Runs a delayed connect attempt: frees the device's waiting slot, then connects at once. */
public class DelayedConnectRunnable implements Runnable {
    public final ConnectGattRunnable request;

    public DelayedConnectRunnable(ConnectGattRunnable request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.manager.pendingReads.remove(request.deviceId);
        new ConnectGattRunnable(request.manager, request.deviceId, request.passKey, request.deviceAddress, request.firmware, 0).run();
    }
}
