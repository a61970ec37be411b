/*
 * Wraps Play services' fused location client for one listener at a time. The constructor connects
 * a GoogleApiClient and gets the client. startUpdates replaces any running listener and requests
 * high-accuracy fixes on the main looper, and stopUpdates removes it. updateListener is the shared
 * state: it is set while a request is registered and null otherwise.
 */
package lanratia.lapaapp;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/** The fused location provider of Play services, used when Play services are available. */
public class FusedLocationHelper {
    /**
     * Milliseconds: a fix about every 10 s, but never more often than every 5 s.
     */
    public static final long UPDATE_INTERVAL = 10000;
    public static final long FASTEST_UPDATE_INTERVAL = 5000;

    public final GoogleApiClient googleApiClient;
    public final FusedLocationProviderClient client;
    public FusedUpdateListener updateListener = null;

    public FusedLocationHelper(Context context) {
        googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
        googleApiClient.connect();
        client = LocationServices.getFusedLocationProviderClient(context);
    }

    public void startUpdates(FusedUpdateListener listener) {
        // Stopping first means a second start never leaves the old listener registered.
        stopUpdates();
        updateListener = listener;
        LocationRequest request = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, UPDATE_INTERVAL)
                .setMinUpdateIntervalMillis(FASTEST_UPDATE_INTERVAL).build();
        try {
            // The main looper delivers fixes on the UI thread.
            client.requestLocationUpdates(request, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Without location permission the request throws; clearing the listener makes a later
            // stopUpdates do nothing.
            updateListener = null;
        }
    }

    public void stopUpdates() {
        if (updateListener != null) {
            client.removeLocationUpdates(updateListener);
            updateListener = null;
        }
    }
}
