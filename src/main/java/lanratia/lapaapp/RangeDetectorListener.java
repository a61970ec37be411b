/*
 * Turns range events for a named device into manager state and listener calls. onEnter stores a
 * changed address and records the time in range. It logs the first entry of a log session, tells
 * the listener, and for a device with a connection, queues a reconnect. onExit logs the exit and
 * tells the listener.
 */
package lanratia.lapaapp;

/**
 * A tag entering range is recorded with its address (to connect to it) and reported in range;
 * one leaving is reported out of range.
 */
public class RangeDetectorListener {
    public final BluetoothConnectionManager manager;
    public final BluetoothConnectionManager.ConnectionListener listener;

    public RangeDetectorListener(BluetoothConnectionManager manager, BluetoothConnectionManager.ConnectionListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void onEnter(String name, String address) {
        // An empty address is ignored, and an address equal to the stored one is not persisted
        // again; only a change is written.
        if (address.length() > 0 && !address.equals(manager.deviceAddresses.get(name))) {
            manager.deviceAddresses.put(name, address);
            BluetoothConnectionManager.persistDeviceAddressesStatic(manager);
        }
        // Updated on every entry, unlike the session's inRangeTime below.
        manager.lastInRangeTimes.put(name, TimeUtils.currentTime());
        BluetoothConnectionManager.LogSession session = manager.getLogSession(name);
        // inRangeTime set to nonzero marks that IN_RANGE was logged, so a session logs it once.
        if (session != null && session.inRangeTime == 0) {
            session.addLogEvent("IN_RANGE");
            session.inRangeTime = TimeUtils.currentTime();
        }
        listener.onInRange(name);
        // Removing before posting leaves one pending reconnect even when entries come quickly.
        if (manager.connections.containsKey(name)) {
            BluetoothConnectionManager.getHandler(manager).removeCallbacks(manager.reconnectRunnable);
            BluetoothConnectionManager.getHandler(manager).post(manager.reconnectRunnable);
        }
    }

    public void onExit(String name) {
        // inRangeTime is not reset on exit, so a later entry in the same session logs no second
        // IN_RANGE.
        BluetoothConnectionManager.LogSession session = manager.getLogSession(name);
        if (session != null) {
            session.addLogEvent("OUT_OF_RANGE");
        }
        listener.onOutOfRange(name);
    }
}
