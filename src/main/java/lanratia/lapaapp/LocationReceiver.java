/*
 * Each broadcast is first matched to the service's active lapa, then its action picks one
 * MapFragment step: start the timeout, refresh and move to the new location, or fetch reports.
 */
package lanratia.lapaapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lanratia.lapaapp.Services.LapaService;

/**
 * The map's receiver: the service started a fix for the active lapa (ACTION_LOCATION_START: the
 * "retrieving" text, for the 45 s the service waits for a fix), it got one (LOCATION_CHANGED: the
 * map moves to it, or only its marker when it barely moved), or a push says another phone reported
 * it (CROWDSCAN: the server's reports are fetched).
 */
public class LocationReceiver extends BroadcastReceiver {
    public final MapFragment fragment;

    public LocationReceiver(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LapaService service = LapaService.instance;
        String name = intent.getStringExtra("name");
        // Broadcasts are dropped while the service or its active lapa is missing, or when a name
        // extra names another lapa; a broadcast without a name passes.
        if (service == null || service.activeLapa == null || (name != null && !name.equals(service.activeLapa.key))) {
            return;
        }
        if ("ACTION_LOCATION_START".equals(intent.getAction())) {
            MapFragment.scheduleTimeout(fragment, 45);
        } else if ("LOCATION_CHANGED".equals(intent.getAction())) {
            // The location is read before and after updateLocation so the move between the two can
            // be measured.
            LapaService.LocationEntry old = MapFragment.getCurrentLocation(fragment);
            MapFragment.updateLocation(fragment);
            LapaService.LocationEntry current = MapFragment.getCurrentLocation(fragment);
            if (current != null) {
                // No earlier location, or a move of 0.01 or more as distance measures it,
                // recentres the map; a smaller move only refreshes the marker.
                if (old == null || TimeUtils.DistanceCalculator.distance(current.latitude, current.longitude, old.latitude, old.longitude) >= 0.01) {
                    MapFragment.centerOnLocation(fragment);
                } else {
                    // Posted to the fragment's main handler rather than run here.
                    MapFragment.getMainHandler(fragment).post(() -> MapFragment.updateMarker(fragment));
                }
            }
        } else if ("CROWDSCAN".equals(intent.getAction())) {
            MapFragment.requestLocationReports(fragment);
        }
    }
}
