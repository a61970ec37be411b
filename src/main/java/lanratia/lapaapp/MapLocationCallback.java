/*
 * Runs when the map fragment reports ready, and does nothing unless LapaService.instance has an
 * active lapa. It copies that lapa's entry from AppState.lapaLocations into the fragment. Then it
 * either moves the marker or re-centers the map, and shows how long ago the fix was fetched. It
 * always asks the service to start location updates. Unless the fix is younger than 60 * 1000, it
 * also asks for location reports and, while online, the server's last location, and queues the
 * fragment's scan runnable again.
 */
package lanratia.lapaapp;

import android.os.Handler;

import lanratia.lapaapp.Services.LapaService;

/**
 * Shows the active lapa's cached location once the map is ready. If that location is not fresh, it
 * requests a new one and schedules retries.
 */
public class MapLocationCallback extends MapFragment.MapReadyCallback {
    public final MapFragment fragment;

    public MapLocationCallback(MapFragment fragment) {
        // MapReadyCallback is an inner class of MapFragment, so the fragment is passed as its
        // enclosing instance.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onMapUnavailable() {
        // Only the error is logged; nothing here retries when the map is unavailable.
        AppLogger.forTag("FragmentMap").error("MapSetupCallback: OnError");
    }

    @Override
    public void onMapReady() {
        AppLogger.forTag("FragmentMap").debug("MapSetupCallback: onFinished ");
        // Set only by a fresh cached fix. While it stays false, the retry block below runs.
        boolean success = false;
        // Without a running service and an active lapa, nothing is done.
        if (LapaService.instance != null && LapaService.instance.activeLapa != null) {
            if (AppState.lapaLocations.containsKey(LapaService.instance.activeLapa.key)) {
                // Read before the overwrite on the next line so the distance and accuracy checks
                // can compare the old fix with the new one.
                LapaService.LocationEntry oldLocation = MapFragment.getCurrentLocation(fragment);
                MapFragment.setCurrentLocation(fragment, AppState.lapaLocations.get(LapaService.instance.activeLapa.key));
                // Guards against a null value stored under the key.
                if (MapFragment.getCurrentLocation(fragment) != null) {
                    AppLogger.forTag("FragmentMap").debug("MapSetupCallback: centerMapAndAddMarker onGps");
                    AppLogger.forTag("FragmentMap").debug("MapSetupCallback: centerMapAndAddMarker onSetup");
                    AppLogger.forTag("FragmentMap").debug("Locations -> latitude " + MapFragment.getCurrentLocation(fragment).latitude + " longitude" + MapFragment.getCurrentLocation(fragment).longitude);
                    // Example: with an old fix and a distance of 0.004, filter is true and only
                    // the marker may move. With a distance of 0.02, or with no old fix, filter is
                    // false and the map re-centers.
                    boolean filter;
                    // filter is true only when a previous location exists and the new one is less
                    // than 0.01 away. In that case the marker is updated without re-centering.
                    if (oldLocation != null && !(TimeUtils.DistanceCalculator.distance(MapFragment.getCurrentLocation(fragment).latitude, MapFragment.getCurrentLocation(fragment).longitude, oldLocation.latitude, oldLocation.longitude) >= 0.01)) {
                        filter = true;
                    }
                    else {
                        filter = false;
                    }
                    if (filter) {
                        // With location checks enabled, the marker moves only if the accuracy gets
                        // better. For example, new 12 and old 8 gives 12 - 5 = 7 < 8, so the
                        // marker is updated.
                        if (MapFragment.checkLocationDisabled(fragment) || (MapFragment.getCurrentLocation(fragment).accuracy - 5.0f) < oldLocation.accuracy) {
                            AppLogger.forTag("FragmentMap").debug("MapSetupCallback: UIHandler addMarker");
                            Handler uiHandler = MapFragment.getMainHandler(fragment);
                            // The marker update is posted to the fragment's main handler rather
                            // than run here.
                            uiHandler.post(() -> MapFragment.updateMarker(fragment));
                        }
                    }
                    else {
                        AppLogger.forTag("FragmentMap").debug("MapSetupCallback: centerMapAndAddMarker onGps");
                        // Taken when there is no previous fix or the fix moved at least 0.01.
                        MapFragment.centerOnLocation(fragment);
                        AppLogger.forTag("FragmentMap").debug("MapSetupCallback: centerMapAndAddMarker onSetup");
                    }
                    // Age of the fix, in the units of TimeUtils.currentTime and fetchTime. It is
                    // shown even when the fix is stale.
                    long time_loc_change = TimeUtils.currentTime() - MapFragment.getCurrentLocation(fragment).fetchTime;
                    MapFragment.showLastSeenText(fragment, MapFragment.formatElapsedTime(fragment, time_loc_change));
                    // A fix younger than 60 * 1000 stops the retrieving animation and counts as
                    // success, so no retry is scheduled.
                    if (time_loc_change < 60 * 1000) {
                        AppLogger.forTag("FragmentMap").debug("Locations -> latitude " + MapFragment.getCurrentLocation(fragment).latitude + " longitude" + MapFragment.getCurrentLocation(fragment).longitude);
                        AppLogger.forTag("FragmentMap").debug("MapSetupCallback: location getLastLapaLocation < 60 * 1000 lat " + MapFragment.getCurrentLocation(fragment).latitude + " long " + MapFragment.getCurrentLocation(fragment).longitude);
                        MapFragment.stopRetrievingAnimation(fragment);
                        success = true;
                    }
                }
            }
            // This runs whether or not the cached fix was fresh.
            LapaService.instance.startUpdateLocation("", false, true);
            if (!success) {
                // Starts true and turns false only when NetworkUtils reports no connection. It
                // picks the retry timing below.
                boolean networkAvailable = true;
                if (NetworkUtils.isConnected(MapFragment.getAppContext(fragment))) {
                    // Requested whenever the fix is stale or missing and the device is online,
                    // before the server request.
                    MapFragment.requestLocationReports(fragment);
                    // The server is asked only for the user's own lapas that are not currently
                    // connected.
                    if (!LapaService.instance.isActiveConnectionReady(LapaService.instance.activeLapa.key) &&
                            AppState.lapas.containsKey(LapaService.instance.activeLapa.key)) {
                        // Also runs when no cached fix existed, since success is still false. The
                        // reply goes to a MapSetupCallback built around this callback.
                        MapFragment.getApiClient(fragment).services.locations.requestLastLocation(LapaService.instance.activeLapa.key, new MapSetupCallback(this));
                    }
                } else {
                    networkAvailable = false;
                }
                // Remove any queued scan before posting it again, so only one is pending.
                MapFragment.getHandler(fragment).removeCallbacks(MapFragment.getScanRunnable(fragment));
                if (networkAvailable) {
                    // Starts the fragment's retrieving timeout with 15, then queues the next scan
                    // one refresh interval later. For example, an interval of 30000 queues the
                    // scan at 30000 online and at 15000 offline.
                    MapFragment.scheduleTimeout(fragment, 15);
                    MapFragment.getHandler(fragment).postDelayed(MapFragment.getScanRunnable(fragment), MapFragment.getRefreshIntervalMs(fragment));
                }
                else {
                    // When offline there is no retrieving timeout, and the scan retries at half
                    // the interval.
                    MapFragment.getHandler(fragment).postDelayed(MapFragment.getScanRunnable(fragment), MapFragment.getRefreshIntervalMs(fragment) / 2);
                }
            }
        }
    }
}
