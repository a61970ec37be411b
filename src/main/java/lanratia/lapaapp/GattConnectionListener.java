/*
 * Turns GATT events for a device address into updates of the connector: DeviceConnection flags,
 * LogSession events and times, connect-failure counts, range timeouts and listener calls. A
 * disconnect with connErr set reposts reconnectRunnable according to the device's priority. Each
 * new connection disconnects the oldest priority-1 devices beyond four active ones. Ready handling
 * applies only to LPI_LAPA_COP devices.
 */
package lanratia.lapaapp;

import java.util.HashSet;
import java.util.Map;

public class GattConnectionListener extends BleConstants.GattListener {
	public final LapaConnector connector;

	public GattConnectionListener(LapaConnector connector) {
		this.connector = connector;
	}

	@Override
	public void onDeviceReady(String mac) {
		// The log session may be null; then the logging steps are skipped and only the connection
		// state is updated.
		LapaConnector.LogSession logs = connector.getLogSession(mac);
		if (logs != null) {
			logs.addLogEvent("AUTHENTICATED");
			if (LapaItem.typeOf(mac) == LapaItem.LPI_LAPA_COP) {
				logs.ready = true;
				logs.addLogEvent("READY");
				logs.readyTime = TimeUtils.currentTime();
			}
		}
		if (LapaItem.typeOf(mac) == LapaItem.LPI_LAPA_COP) {
			if (connector.deviceAddresses.containsKey(mac)) {
				LapaConnector.persistDeviceAddresses(connector);
			}
			if(connector.connections.containsKey(mac)) {
				LapaConnector.DeviceConnection conn = connector.connections.get(mac);
				conn.connected = true;
				conn.ready = true;
				conn.connectTime = TimeUtils.currentTime();
				// The record is marked connected and ready before the listener is told, and only a
				// priority-3 device then starts discovery.
				LapaConnector.getListener(connector).onReady(mac);
				if (conn.priority == 3)
					connector.startDiscovery();
			}
		}
	}

	@Override
	public void onDisconnected(String mac, boolean connErr, String err) {
		// Cancels any pending reconnect, so the post at the end replaces it rather than queuing a
		// second run.
		if (connErr) {
			LapaConnector.getHandler(connector).removeCallbacks(connector.reconnectRunnable);
		}
		// A device without a connection record counts as priority 1, for which no reconnect is
		// posted.
		int priority = 1;
		if(connector.connections.containsKey(mac)) {
			LapaConnector.DeviceConnection conn = connector.connections.get(mac);
			conn.connected = false;
			conn.ready = false;
			priority = conn.priority;
		}
		connector.connectionManager.togglePassiveRssi(mac, false);
		LapaConnector.LogSession logs = connector.getLogSession(mac);
		if (logs != null) {
			if (connErr) {
				if (err.startsWith("GATT_ERROR_CONNECTED")) {
					logs.locationsOn = true;
				} else if (err.startsWith("GATT_ERROR_DISCONNECTED")) {
					logs.connected = true;
				} else if (err.startsWith("GATT_ERROR_DISCOVER_CHARACTERISTICS")) {
					logs.inRange = true;
				}
				logs.addLogEvent("DISCONNECTED "+err);
			} else {
				logs.addLogEvent("GATT_ERROR_CONNECTING "+err);
				// An inRangeTime of 0 means not yet seen, so IN_RANGE is logged once per session.
				if (logs.inRangeTime == 0) {
					logs.addLogEvent("IN_RANGE");
					logs.inRangeTime = TimeUtils.currentTime();
				}
			}
		}
		if (connErr) {
			// After a disconnect the failure count is cleared and the range timeout is set to
			// 45000; a failed connect is counted instead.
			connector.connectFailures.remove(mac);
			connector.rangeDetector.setTimeout(mac, 45000);
			LapaConnector.getListener(connector).onDisconnected(mac);
		} else {
			// CONNECT_DEVICE_NULL reports the device unreachable and clears its count; other
			// errors count up, 1 on the first failure, 2 on the next.
			if (err.equals("CONNECT_DEVICE_NULL")) {
				LapaConnector.getListener(connector).onUnreachable(mac);
				connector.connectFailures.remove(mac);
			} else {
				if (connector.connectFailures.containsKey(mac)) {
					connector.connectFailures.put(mac, connector.connectFailures.get(mac).intValue() + 1);
				} else {
					connector.connectFailures.put(mac, Integer.valueOf(1));
				}
			}
		}
		if (connErr) {
			// Only priorities 3 and 2 reconnect; e.g. a priority-3 device with startTime 1200 ms
			// ago waits 1200 ms, and with startTime 5000 ms ago waits 3000 ms.
			if (priority == 3) {
				// The delay is the time since startTime, never negative, and at most 3000 ms for
				// priority 3 and RECONNECT_DELAY for priority 2.
				LapaConnector.getHandler(connector).postDelayed(connector.reconnectRunnable, Math.max(0L, Math.min(3000L, TimeUtils.currentTime() - connector.startTime)));
			} else if (priority == 2) {
				LapaConnector.getHandler(connector).postDelayed(connector.reconnectRunnable, Math.max(0L, Math.min(LapaConnector.RECONNECT_DELAY, TimeUtils.currentTime() - connector.startTime)));
			}
		}
	}

	@Override
	public void onConnected(String mac) {
		connector.inRangeMap.put(mac, Boolean.valueOf(true));
		LapaConnector.getListener(connector).onConnectableChanged(mac, true);
		// remove connect failures
		connector.connectFailures.remove(mac);
		LapaConnector.LogSession logs = connector.getLogSession(mac);
		if (logs != null) {
			logs.addLogEvent("CONNECTED");
			logs.connectedTime = TimeUtils.currentTime();
		}
		connector.rangeDetector.setTimeout(mac, -1);
		HashSet<String> disconnected = new HashSet<String>();
		// The pass count is re-read each time as the active name count minus four; with four or
		// fewer active names no pass runs.
		for (int i = 0; i < connector.connectionManager.getActiveDeviceNames().size() - 4; i++) {
			Long minTime = TimeUtils.currentTime();
			String minTimeDevice = "";
			// Picks the earliest connect start other than mac and not yet chosen, among devices
			// with no record or with priority 1; since minTime starts at now, only earlier times
			// qualify.
			for (Map.Entry<String, Long> entry : connector.connectionManager.connectStartTimes.entrySet()) {
				if (!entry.getKey().equals(mac) && !disconnected.contains(entry.getKey()) && (!connector.connections.containsKey(entry.getKey()) || connector.connections.get(entry.getKey()).priority == 1) && entry.getValue().longValue() < minTime.longValue()) {
					minTime = entry.getValue();
					minTimeDevice = entry.getKey();
				}
			}
			if (minTimeDevice.length() > 0) {
				disconnected.add(minTimeDevice);
				LapaConnector.disconnectFor(connector, minTimeDevice);
			}
		}
	}

	@Override
	public void onConnecting(String deviceAddress, boolean autoConnect) {
		LapaConnector.LogSession logs = connector.getLogSession(deviceAddress);
		if (logs != null) {
			logs.addLogEvent("CONNECTING_AUTO_" + (autoConnect ? "TRUE" : "FALSE"));
			logs.loggedTime = TimeUtils.currentTime();
		}
	}
}
