/*
 * Handles the server's answer to a location report request for MapFragment. Each row of the JSON
 * array is parsed into LocationReportData and filtered to tag and beacon devices. A row that beats
 * the cached entry is stored in AppState.lapaLocations and saved. The map state is then refreshed
 * from the active lapa's entry, and the scan runnable is rescheduled when that fix is under a
 * minute old.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Merges server location reports into AppState.lapaLocations, then updates the map for the active
 * lapa. scansUpdating is cleared after both success and error.
 */
public class LocationReportCallback extends Api.ResponseListener {

    public final MapFragment owner;

    public LocationReportCallback(MapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(JSONArray response) {
        if (response != null) {
            try {
                int i = 0;
                while (i < response.length()) {

                    // A JSONException from any row ends the loop, which skips later rows and the
                    // map refresh, but the updating flag is still cleared below.
                    JSONArray reportData = response.getJSONArray(i);
                    if (reportData != null) {
                        LocationReportData data = LocationReportData.fromJson(reportData);
                        if (LapaItem.getDeviceType(data.name) == LapaItem.DEVICE_TYPE_TAG || LapaItem.getDeviceType(data.name) == LapaItem.DEVICE_TYPE_BEACON) {
                            // delta counts seconds before now, so a delta of 30 gives a timestamp
                            // 30000 ms in the past.
                            long timestamp = TimeUtils.currentTime() - (data.delta * 1000L);
                            AppLogger.forTag("FragmentMap").log("getLocationReports: onSuccess get_scans for " + data.name + " delta:" + data.delta);
                            // A report replaces the cached entry when there is none, when it is at
                            // least 60 s newer, or when it is not older and its accuracy value is
                            // both more than 10 below and under 75% of the cached one. With a
                            // cached 40, a new 25 passes because it is below both 30 and 30, but
                            // 32 does not.
                            if (!AppState.lapaLocations.containsKey(data.name)
                                    || timestamp >= AppState.lapaLocations.get(data.name).fetchTime + 60000L
                                    || (timestamp >= AppState.lapaLocations.get(data.name).fetchTime && data.accuracy < AppState.lapaLocations.get(data.name).accuracy - 10.0f
                                        && data.accuracy < AppState.lapaLocations.get(data.name).accuracy * 0.75d)) {
                                LapaService.LocationEntry entry = new LapaService.LocationEntry(data.name, data.latitude, data.longitude, data.accuracy, timestamp, 0);
                                AppLogger.logger.log("Locations -> locationReport latitude " + data.latitude + "longitude" + data.longitude);
                                // Overrides the source of 0 given to the constructor with 2.
                                entry.source = 2;
                                AppState.lapaLocations.put(data.name, entry);
                                AppLogger.logger.log("getLocationReports: onSuccess updatedPosition for %s", data.name);
                                // Locations are saved once for each accepted row, not once per
                                // response.
                                AppState.saveLocations(MapFragment.getAppContext(this.owner));
                            }
						}
                    }
                    i++;
                }
                if (LapaService.instance.activeLapa != null && AppState.lapaLocations.containsKey(LapaService.instance.activeLapa.key)) {
                    LapaService.LocationEntry previousLocation = MapFragment.getCurrentLocation(this.owner);
                    MapFragment.setCurrentLocation(this.owner, AppState.lapaLocations.get(LapaService.instance.activeLapa.key));
                    if (MapFragment.getCurrentLocation(this.owner) != null) {
                        // A move of less than 0.01 only redraws the marker, and only when location
                        // is disabled or the new accuracy value minus 5 is below the old one. A
                        // larger move, or no earlier location, recenters the map.
                        if (previousLocation != null && !(TimeUtils.DistanceCalculator.distance(MapFragment.getCurrentLocation(this.owner).latitude, MapFragment.getCurrentLocation(this.owner).longitude, previousLocation.latitude, previousLocation.longitude) >= 0.01d)) {
                            if (MapFragment.checkLocationDisabled(this.owner) || MapFragment.getCurrentLocation(this.owner).accuracy - 5.0f < previousLocation.accuracy) {
                                // The marker update is posted to the main handler so it runs on
                                // that handler's thread.
                                MapFragment.getMainHandler(this.owner).post(() -> {
                                        AppLogger.forTag("FragmentMap").log("getLocationReports: onSuccess addMarker");
                                        MapFragment.updateMarker(this.owner);
                                });
                            }
                        } else {
                            AppLogger.forTag("FragmentMap").log("getLocationReports: onSuccess centerMapAndAddMarker onGps");
                            MapFragment.centerOnLocation(this.owner);
                        }
                        long timePast = TimeUtils.currentTime() - MapFragment.getCurrentLocation(this.owner).fetchTime;
                        MapFragment.showLastSeenText(this.owner, MapFragment.formatElapsedTime(this.owner, timePast));
                        if (timePast < 60000L) {
                            AppLogger.forTag("FragmentMap").log("getLocationReports: onSuccess location getLastLapaLocation lat - " + MapFragment.getCurrentLocation(this.owner).latitude + " long - " + MapFragment.getCurrentLocation(this.owner).longitude);
                            MapFragment.stopRetrievingAnimation(this.owner);
                            // Removing pending callbacks first keeps only one scan scheduled.
                            MapFragment.getHandler(this.owner).removeCallbacks(MapFragment.getScanRunnable(this.owner));
                            MapFragment.getHandler(this.owner).postDelayed(MapFragment.getScanRunnable(this.owner), MapFragment.getRefreshIntervalMs(this.owner));
                        }
                    }
                }
            } catch (JSONException e) {
                AppLogger.logger.log(e.getLocalizedMessage());
            }
        }
        MapFragment.setUpdatingScans(this.owner, false);
    }

    @Override
    public void onError(String error) {
        MapFragment.setUpdatingScans(this.owner, false);
    }
}
