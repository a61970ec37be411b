/*
 * Turns Bluetooth connection events, each keyed by a peer id, into changes on the owning
 * LapaService and AppState, and usually ends with a broadcast that carries a "name" extra. Peers
 * found in AppState.lapas (tracked items) and unknown peers take different paths. Unknown peers
 * can get a location refresh, an auto-connect, or be picked up as add candidates depending on
 * service.mode and candidateName. Delayed work is posted on the service's handler and stored per
 * peer in outOfRangeTasks and buttonTasks, so that a later event for the same peer can cancel or
 * replace it.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.Utils.BarNotifications;

public class LapaServiceListener extends BluetoothConnectionManager.ConnectionListener {
    public final LapaService service;
    public LapaServiceListener(LapaService _service) {
        super();
        service = _service;
    }
    @Override
    public void onBluetoothStateChanged(boolean state) {
        // Only turning Bluetooth on does anything here: each tracked item gets a connect attempt
        // scheduled 5000 ms later.
        if (state) {
            for (LapaItem item : AppState.lapas.values()) {
                LapaService.scheduleConnect(service, item.key, 5000, true);
            }
        }
    }
    @Override
    public void onConnectableChanged(String peerId, boolean safe) {
        // Broadcast only for the active item, with the connectable flag sent as "1" or "0".
        if (service.activeLapa != null && service.activeLapa.key.equals(peerId)) {
            service.broadcastWithExtras("CONNECTABLE_CHANGE", new String[]{"name", peerId, "connectable", safe ? "1" : "0"});
        }
    }
    @Override
    public void onInRange(String peerId) {
        // Coming back in range cancels the pending out-of-range task from onOutOfRange, so
        // it cannot fire after the device returns.
        if (service.outOfRangeTasks.containsKey(peerId)) {
            LapaService.getHandler(service).removeCallbacks(service.outOfRangeTasks.get(peerId));
            service.outOfRangeTasks.remove(peerId);
        }
        AppLogger.logger.debug("Lapa - InRange %s", peerId);
        LapaItem item = AppState.lapas.get(peerId);
        if (item != null) {
            // A tracked item refreshes its location when none is stored or the stored fetchTime is
            // more than 60000 ms old, e.g. a fix from 61 s ago gives 61000 > 60000 and triggers a
            // refresh.
            if (!AppState.lapaLocations.containsKey(peerId) || (TimeUtils.currentTime() - AppState.lapaLocations.get(peerId).fetchTime) > 60000 )
                service.updateLocation(peerId, true, false);
            // The peer is added to notifiedLapas before the notification is shown, so later
            // onInRange calls skip it while it stays in that set; the item's compactNotification
            // flag picks the notification style.
            if (item.notifyInRange && !service.notifiedLapas.contains(peerId)) {
                service.notifiedLapas.add(peerId);
                if (item.compactNotification)
                    BarNotifications.showCompactInRangeNotification(service.appContext, item.name, item.id);
                else
                    BarNotifications.showInRangeNotification(service.appContext, item.name, item.id, item.notificationOption);
            }
        } else {
            // Unknown devices refresh if they have no location, match the crowd scan's forceEnableAddress
            // case-insensitively, or their location is older than 3600000 ms (1 h). The
            // containsKey test comes first so get() is not called on a missing key.
            if (!AppState.lapaLocations.containsKey(peerId) || (service.forceEnableAddress.length() > 0 && service.forceEnableAddress.equalsIgnoreCase(peerId)) || (TimeUtils.currentTime() - AppState.lapaLocations.get(peerId).fetchTime) > 3600000 ) {
                AppLogger.logger.debug("Lapa - CrowdScan onInRange updatingLocation for %s", peerId);
                service.updateLocation(peerId, true, false);
            }
            // Auto-connect to an unknown peer needs all of these: userId above -1 (signed in), mode 2,
            // no active item, standard or secondary type, and a name not in skippedNames.
            if (AppState.userId > -1 && service.mode == 2 && service.activeLapa == null && (LapaItem.typeOf(peerId) == LapaItem.TYPE_STANDARD || LapaItem.typeOf(peerId) == LapaItem.TYPE_SECONDARY) && !AppState.skippedNames.contains(peerId))
                LapaService.scheduleConnect(service, peerId, 0, false);
            // Adding a model 2 lapa: a new tag with a button is connected, so that pressing its
            // button (onButtonChanged) makes it the candidate.
            if (service.mode == LapaService.MODE_ADD_LAPA_2 && LapaItem.typeOf(peerId) == LapaItem.TYPE_SECONDARY
                    && service.candidateName.length() == 0 && service.connectionManager.getConnection(peerId) == null)
                service.connectionManager.updateConnection(peerId, Api.instance.getHelper().encryptLapaId(peerId), 1, 1);
        }
        // INRANGE is broadcast for every peer, tracked or not.
        service.broadcastWithExtras("INRANGE", new String[]{"name", peerId});
    }
    //incase device is out of the range
    @Override
    public void onOutOfRange(final String peerId) {
        AppLogger.logger.debug("Lapa - outRange %s", peerId);
        if (AppState.lapas.containsKey(peerId)) {
            // Only tracked items get a delayed out-of-range task. It is stored per peer so
            // onInRange can cancel it.
            final Runnable connectTimeoutRunnable = new OutOfRangeRunnable(this, peerId);
            // A repeated out-of-range event cancels the earlier task before storing the new one,
            // so the 180000 ms countdown restarts from the latest event and only one task per peer
            // is pending.
            if (service.outOfRangeTasks.containsKey(peerId)) {
                LapaService.getHandler(service).removeCallbacks(service.outOfRangeTasks.get(peerId));
            }
            service.outOfRangeTasks.put(peerId, connectTimeoutRunnable);
            LapaService.getHandler(service).postDelayed(connectTimeoutRunnable, 180000);   // 3 min
        }
        // OUTRANGE is broadcast for every peer, tracked or not.
        service.broadcastWithExtras("OUTRANGE", new String[]{"name", peerId});
    }
    @Override
    public void onReady(String peerId) {
        // handleReady runs first. Auto-connect is then switched on only for the active item when
        // keepActiveConnection is set, and switched off for every other ready peer.
        service.handleReady(peerId);
        if (service.activeLapa != null && service.activeLapa.key.equals(peerId) && service.keepActiveConnection)
            service.connectionManager.setAutoConnect(peerId, true);
        else
            service.connectionManager.setAutoConnect(peerId, false);
        service.broadcastWithExtras("READY", new String[]{"name", peerId});
    }
    @Override
    public void onUnreachable(String peerId) {
        // Unreachable events for peers other than the active item are dropped.
        if (service.activeLapa != null && service.activeLapa.key.equals(peerId))
            service.broadcastWithExtras("ACTION_GATT_UNREACHABLE", new String[]{"name", peerId});
    }
    @Override
    public void onDisconnected(String peerId) {
        LapaItem item = AppState.lapas.get(peerId);
        if (item != null) {
            // Separation handling runs only when the item asked to stay connected and its recorded
            // state is STATE_ACTIVE; the containsKey check keeps a peer with no recorded state
            // from reaching the comparison.
            if (item.keepConnected && service.connectionStates.containsKey(peerId) && (service.connectionStates.get(peerId) == LapaService.STATE_ACTIVE))
                LapaService.handleSeparation(service, peerId);
            // Status fields are cleared and the location refreshed for any tracked item that
            // disconnects, whether or not separation was handled.
            service.statusName = "";
            service.statusValue = "";
            service.updateLocation(peerId, true, false);
            if (service.activeLapa != null && service.activeLapa.key.equals(peerId)) {
                service.broadcastWithExtras("GATT_DISCONNECTED", new String[]{"name", peerId});
            }
        }
    }
    @Override
    public void onBeepChanged(String peerId, boolean state) {
        if (service.activeLapa != null && service.activeLapa.key.equals(peerId)) {
            // The new state maps to BEEP when on and SILENT when off, followed by a location
            // helper refresh; other peers are ignored.
            service.broadcastWithExtras(state ? "BEEP" : "SILENT", new String[]{"name", peerId});
            LocationManagerHelper.getInstance(service.appContext).refresh();
        }
    }
    @Override
    public void onBatteryLevelChanged(String peerId, final int level) {
        LapaItem item = AppState.lapas.get(peerId);
        if (item != null) {
            final boolean oldState = item.lowBattery;
            // Below 29 sets the low-battery flag, above 29 clears it, and exactly 29 leaves it as
            // it was: 28 then 29 stays low, 30 then 29 stays normal.
            if (level < 29) {
                item.lowBattery = true;
            } else if (level > 29) {
                item.lowBattery = false;
            }
            // The broadcast and the save happen only when the flag flips, not on every reading;
            // the upload below runs for every reading.
            if (oldState != item.lowBattery ) {
                service.broadcastWithExtras("BATTERY_CHANGED", new String[] {});
                AppState.saveLapas(service.appContext);
            }
            // upload battery level
            Api.instance.devices.battery.update(peerId, level, new BatteryUpdateListener(this, level, peerId));
        }
    }
    @Override
    public void onButtonChanged(final String peerId, int status) {
        AppLogger.logger.debug("Lapa - onButtonPress %s", peerId);
        final LapaItem item = AppState.lapas.get(peerId);
        if (item != null) {
            // Any press on a tracked item notifies the service. Status 1 also switches the
            // connection to mode 3 for a timed window.
            LapaService.onButtonPress(service);
            if (status == 1) {
                final BluetoothConnectionManager.DeviceConnection device = service.connectionManager.getConnection(peerId);
                if (device != null) {
                    service.connectionManager.setConnectionMode(peerId, device.gattName, 3, device.firmware);
                    // An earlier pending revert for this peer is cancelled and replaced, so
                    // repeated presses keep mode 3 until 6000 ms after the last one.
                    Runnable stopScan = service.buttonTasks.get(peerId);
                    if (stopScan != null)
                        LapaService.getHandler(service).removeCallbacks(stopScan);
                    service.buttonTasks.remove(peerId);
                    stopScan = new Runnable() {
                        @Override
                        public void run() {
                            // When the window ends, the mode is reverted unless the peer has
                            // meanwhile become the active item. keepConnected items go to mode 2,
                            // and only if their state is recorded and is not STATE_INACTIVE; other
                            // items go to mode 1.
                            if (service.activeLapa == null || !service.activeLapa.key.equalsIgnoreCase(peerId)) {
                                if( item.keepConnected ) {
                                    if( service.connectionStates.containsKey(peerId) && (service.connectionStates.get(peerId) != LapaService.STATE_INACTIVE) ) {
                                        service.connectionManager.setConnectionMode(peerId, device.gattName, 2, device.firmware);
                                    }
                                }else {
                                    service.connectionManager.setConnectionMode(peerId, device.gattName, 1, device.firmware);
                                }
                            }
                        }
                    };
                    service.buttonTasks.put(peerId, stopScan);
                    LapaService.getHandler(service).postDelayed(stopScan, 6000);
                }
            }
        } else {
            // For an unknown peer, a press with status 1 in mode 1 while no candidate is chosen
            // makes it the add candidate. Later presses are ignored because candidateName is then
            // non-empty.
            if( LapaService.getInstance().mode == 1 && status == 1 && service.candidateName.length() == 0 ) {
                service.candidateName = peerId;
                service.connectionManager.configure(service.candidateName, "addlapa2");
                service.broadcastWithExtras("ACTION_ADD_CANDIDATE_FOUND", new String[]{"name", service.candidateName});
            }
        }
    }
    @Override
    public void onAverageRssi(String peerId, int rssi) {
        if (service.activeLapa != null && service.activeLapa.key.equals(peerId)) {
            BluetoothConnectionManager.DeviceConnection connection = service.connectionManager.getConnection(service.activeLapa.key);
            // RSSI is broadcast only for the active item, and only when its connection has
            // reportRssi set.
            if (connection != null && connection.reportRssi)
                service.broadcastWithExtras("RSSI", new String[]{"name", peerId, "signalStrength", rssi + ""});
        }
        // Pre-candidate tracking applies only to unknown standard-type peers in mode 0 while no
        // candidate is chosen.
        if (!AppState.lapas.containsKey(peerId) && LapaService.getInstance().mode == 0 && service.candidateName.length() == 0 && LapaItem.typeOf(peerId) == LapaItem.TYPE_STANDARD) {
            // Rejected peers and readings at or below -70 are not recorded, e.g. -65 passes and
            // -70 does not.
            if (!service.rejectedCandidates.contains(peerId) && rssi > -70) {
                if (service.preCandidates.containsKey(peerId)) {
                    // A reading stronger than the stored rssi goes to update, while an equal or
                    // weaker one calls increment instead.
                    if ( service.preCandidates.get(peerId).rssi < rssi)
                        service.preCandidates.get(peerId).update(rssi);
                    else
                        service.preCandidates.get(peerId).increment();
                } else {
                    service.preCandidates.put(peerId, service.new AddCandidate(peerId, rssi));
                }
                int bestCount = 0;
                for (LapaService.AddCandidate adCan : service.preCandidates.values())
                    if (adCan.count > bestCount) {
                        bestCount = adCan.count;
                    }
                service.broadcastWithExtras("ACTION_ADD_PRE_CANDIDATE_FOUND", new String[]{"name", peerId});
            }
            // The pending flag lets only one candidateCheckTask be posted, 7000 ms after the first
            // reading that passes the outer check, even if the rssi test rejected that reading. No
            // further task is posted while the flag stays set.
            if (!service.candidateCheckPending) {
                service.candidateCheckPending = true;
                LapaService.getHandler(service).postDelayed(service.candidateCheckTask, 7000);
            }
        }
    }
    @Override
    public void onSafetyModeChanged(String peerId, boolean state) {
        LapaItem item = AppState.lapas.get(peerId);
        // STATE_ACTIVE is recorded only for a tracked item entering safety mode; leaving it, or
        // any untracked peer, removes the recorded state.
        if (state && item != null)
            service.connectionStates.put(peerId, LapaService.STATE_ACTIVE);
        else
            service.connectionStates.remove(peerId);

        // Leaving safety mode turns auto-connect back on for the active item when
        // keepActiveConnection is set.
        if (!state)
            if (service.activeLapa != null && service.keepActiveConnection && service.activeLapa.key.equals(peerId))
                service.connectionManager.setAutoConnect(peerId, true);
    }
}
