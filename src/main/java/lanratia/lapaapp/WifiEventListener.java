/*
 * Reacts to Wi-Fi events for a LapaService. When a network is reported and a user id is set, it
 * may force Bluetooth on for 60 s, records the network in AppState.pairedLapas with the current
 * time, and recomputes the silent-spot flag, turning safety modes off when it is set. It then
 * saves state, broadcasts, gives a cached location to devices seen recently and starts a check-in
 * with a WifiCheckInCallback. When the network changes it turns safety modes back on if the flag
 * was set and replays pending broadcasts. Connect, disconnect and signal events do nothing or only
 * log.
 */
package lanratia.lapaapp;

import java.util.ArrayList;

import lanratia.lapaapp.Services.LapaService;

public class WifiEventListener extends WifiMonitor.WifiListener {

	public final LapaService service;

	public WifiEventListener(LapaService service) {
		this.service = service;
	}

	/**
	 * Ignored while AppState.userId is negative. Otherwise it wakes Bluetooth for 60 s
	 * unless blocked, refreshes the network's paired time, and re-checks silent spots.
	 */
	@Override
	public void onNetworkUpdated(final String networkName, String signalLevel, int errorCode) {
		if (!(AppState.userId > -1)) {
			return;
		}

		AppLogger.logger.debug("Acme - Wifi onConnect Wifi %s", new Object[]{networkName});
		// The 60000 ms wake is skipped when the service blocks Bluetooth wakes;
		// forceEnableBluetooth itself does nothing if Bluetooth is already on.
		if (service.connectionManager != null && !LapaService.isBluetoothWakeBlocked(service)) {
			service.connectionManager.forceEnableBluetooth(60000);
		}

		// A known network keeps its PairedLapa object with a fresh pairedTime; an unknown one gets
		// a new PairedLapa with an empty first argument and false.
		if (AppState.pairedLapas.containsKey(networkName)) {
			LapaService.PairedLapa pairedLapa = AppState.pairedLapas.get(networkName);
			pairedLapa.pairedTime = TimeUtils.currentTime();
			AppState.pairedLapas.remove(networkName);
			AppState.pairedLapas.put(networkName, pairedLapa);
		} else {
			AppState.pairedLapas.put(networkName, new LapaService.PairedLapa("", networkName, false));
		}

		AppLogger.logger.debug("Acme - Wifi onConnect %s checkIn SafetyMode SilentSpot", new Object[]{networkName});

		// The result is stored so that onNetworkChanged knows whether to turn safety modes back
		// on.
		service.forceBluetoothEnabled = LapaService.checkSilentSpot(service);

		if (service.forceBluetoothEnabled) {
			AppLogger.logger.debug("Acme - SilentSpot %s Enter toggleSafetyModes ", new Object[]{networkName});
			LapaService.toggleSafetyModes(service, false);
		}

		AppState.save(service.appContext);

		service.broadcastWithExtras(SilentSpotsFragment.BROADCAST_ACTION, new String[0]);

		// The cache key is the network name followed by the signal level in angle brackets, for
		// example "home<3>".
		if (service.cachedWifiLocations.containsKey(networkName + "<" + signalLevel + ">")) {
			LocationData locationData = service.cachedWifiLocations.get(networkName + "<" + signalLevel + ">");
			for (String connection : service.connectionManager.rangeDetector.getDeviceAddresses()) {
				long ellapsedTime = service.connectionManager.rangeDetector.getElapsedTime(connection);
				// Only devices the range detector saw between 0 and 19,999 ms ago get the
				// location; -1 is excluded.
				if (ellapsedTime > -1 && ellapsedTime < 20000L) {
					AppLogger.logger.debug("Acme - Location setLocation for " + connection + " ellapsedTime:" + ellapsedTime, new Object[0]);
					service.setLocation(connection, locationData.latitude, locationData.longitude, locationData.accuracy);
				}
			}
		}

		LapaService.getDataManager(service).dataStore.userAgent.checkIn(networkName, signalLevel, new WifiCheckInCallback(this, networkName, signalLevel));
	}

	@Override
	public void onConnected() {

	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void onNetworkChanged(String oldNetwork, String newNetwork) {
		AppLogger.logger.debug("Acme - Wifi onDisconnect %s", new Object[]{oldNetwork});
		if (service.forceBluetoothEnabled) {
			AppLogger.logger.debug("Acme - SilentSpot %s Exit toggleSafetyModes", new Object[]{oldNetwork});
			service.forceBluetoothEnabled = false;
			LapaService.toggleSafetyModes(service, true);
		}

		service.broadcastWithExtras(SilentSpotsFragment.BROADCAST_ACTION, new String[0]);

		// Iterates over a copy, so changes that handlePendingBroadcast makes to the service's list
		// do not affect this loop.
		ArrayList<String> pendingBroadcastNames = (ArrayList<String>) service.pendingBroadcastNames.clone();
		for (int i = 0; i < pendingBroadcastNames.size(); i++) {
			LapaService.handlePendingBroadcast(service, pendingBroadcastNames.get(i));
		}
	}

	@Override
	public void onSignalChanged(int signalLevel) {
		String message = StringUtils.startBuilderWithInt("Acme - Wifi onSignalStrengthChanged ", signalLevel, "/").append(WifiMonitor.SIGNAL_LEVELS).toString();
		AppLogger.logger.debug(message, new Object[0]);
	}
}
