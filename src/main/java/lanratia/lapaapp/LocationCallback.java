/*
 * Location observer for the service. It broadcasts location on/off changes and announces the start
 * of location updates for the active lapa. On each fix it stores the location and passes it to
 * every name seen within the last 20000 ms. When location updates stop, it restarts updates for
 * queued names that are still recent and uploads crowd locations once nothing is queued. A precise
 * fix may also upload the current Wi-Fi network's position when enough time has passed or the
 * network has changed.
 */
package lanratia.lapaapp;

import android.location.Location;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lanratia.lapaapp.SDK.UtilsSDK.AppMonitor;
import lanratia.lapaapp.Services.LapaService;

public class LocationCallback extends LocationManagerWrapper.LocationObserver {

    public final LapaService service;

    public LocationCallback(LapaService service) {
        this.service = service;
    }

    @Override
    public void onLocationUnavailable() {
        service.broadcastWithExtras("ACTION_LOCATION_STATE_CHANGED", new String[]{"state", "off"});
    }

    @Override
    public void onLocationRequestStopped() {
        // Works from a snapshot, then clears the queue, so the loop can call startUpdateLocation
        // while the service's queue changes.
        HashMap copyLocationUpdateQueue = new HashMap<>(service.locationUpdateQueue);
        service.locationUpdateQueue.clear();
        for (Map.Entry entry : (Set<Map.Entry>) copyLocationUpdateQueue.entrySet()) {
            long elapsedTime = service.connectionManager.rangeDetector.getElapsedTime((String) entry.getKey());
            // Recent means an elapsed time from 0 to 19999 ms; -1, which the check rules out, and
            // anything older are dropped from the queue.
            if (elapsedTime > -1 && elapsedTime < 20000) {
                service.startUpdateLocation((String) entry.getKey(), true, false);
            }
        }
        AppLogger.logger.log("Lapa - Location onLocationStop updateLocationQueue.size() " + service.locationUpdateQueue.size() + " " + AppMonitor.state, new Object[0]);
        // Crowd locations are uploaded only when no updates were restarted and either no lapa is
        // active or AppMonitor.state is 0.
        if (service.locationUpdateQueue.size() == 0 && (service.activeLapa == null || AppMonitor.state == 0)) {
            service.uploadCrowdLocations();
        }
    }

    @Override
    public void onLocationRequestStarted() {
        if (service.activeLapa != null) {
            service.broadcastWithExtras("ACTION_LOCATION_START", new String[]{"name", service.activeLapa.key});
        }
    }

    @Override
    public void onLocationUpdated(Location location) {
        AppLogger.logger.log("Lapa - Location onLocationChanged %s, %s", new Object[]{location.getLatitude(), location.getLongitude()});
        service.lastLocation = location;
        service.lastScanTime = TimeUtils.currentTime();
        // Each name seen within 20000 ms gets this fix; the coordinates are narrowed to float and
        // the accuracy is truncated to int.
        for (String name : service.connectionManager.rangeDetector.getNames()) {
            long elapsedTime = service.connectionManager.rangeDetector.getElapsedTime(name);
            if (elapsedTime > -1 && elapsedTime < 20000) {
                AppLogger.logger.log("Lapa - Location setLocation for " + name + " elapsedTime:" + elapsedTime, new Object[0]);
                service.setLocation(name, (float) location.getLatitude(),
                        (float) location.getLongitude(),
                        (int) location.getAccuracy());
            }
        }

        // An upload is due when more than 10800000 ms (3 hours) have passed, or the SSID or BSSID
        // differs from the stored pair, and only for fixes with accuracy of 30 or less.
        if ((TimeUtils.currentTime() - service.lastUploadTime > 10800000L
                || !WifiMonitor.ssid.equals(service.connectingName) || !WifiMonitor.bssid.equals(service.pendingName))
                && location.getAccuracy() <= 30) {
            AppLogger.logger.log("Lapa - Location Changed Wifi Set %s", new Object[]{WifiMonitor.rssi});

            // Also needs a connected Wi-Fi with rssi of at least 3; the stored SSID goes into
            // connectingName and the BSSID into pendingName.
            if (WifiMonitor.isConnected() && WifiMonitor.rssi >= 3) {
                // The time and network are recorded before the upload's result is known, so a
                // failed upload is not repeated until the next change or the 3-hour limit.
                service.lastUploadTime = TimeUtils.currentTime();
                service.connectingName = WifiMonitor.ssid;
                service.pendingName = WifiMonitor.bssid;
                LapaService.getApi(this.service).services.locationApi.uploadWifiLocation(WifiMonitor.ssid,
                        WifiMonitor.bssid,
                        location.getLatitude(),
                        location.getLongitude(),
                        location.getAccuracy(),
                        new WifiUploadCallback(this));
            }
        }
    }

    @Override
    public void onLocationAvailable() {
        service.broadcastWithExtras("ACTION_LOCATION_STATE_CHANGED", new String[]{"state", "on"});
    }

}
