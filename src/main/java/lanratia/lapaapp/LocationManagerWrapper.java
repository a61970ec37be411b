/*
 * Tracks whether the device can deliver a location, from provider switches and location
 * permissions, and fetches fixes through either the Play services fused provider or the platform
 * LocationManager. Most state sits in static fields shared by all callers, while the single
 * instance owns the Handler, the last fix and an accelerometer-based movement flag. Provider or
 * permission changes post a 500 ms delayed notification to the observers in listeners.
 * requestLocationOnce either hands back a fresh enough cached fix, or starts updates and schedules
 * timeoutRunnable to stop them. The dialog methods ask an Activity for permission or for location
 * to be switched on.
 */
package lanratia.lapaapp;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import lanratia.lapaapp.SDK.UtilsSDK.AppMonitor;

public class LocationManagerWrapper implements
        LocationListener, SensorEventListener {

    public static final String TAG = "bsa";

    @SuppressLint("StaticFieldLeak")
    public static Context context;
    public static LocationManager locationManager;

    public static final int PROVIDER_STANDARD = 0;
    public static final int PROVIDER_FUSED = 1;
    /**
     * Chosen in the constructor: FUSED when Play services report SUCCESS, STANDARD otherwise.
     */
    public static int locationProvider = PROVIDER_STANDARD;

    public static final boolean DEBUG_ON = true;
    public static final boolean DEBUG_OFF = false;

    /**
     * Location wrapper that uses the fused location provider when Google Play services are available
     * and the standard LocationManager otherwise.
     */

    public static final int MAX_ACCURACY_METERS_STALE = 60;
    /**
     * updateLocation drops fixes with accuracy at or above 250 m, while requestLocationOnce
     * discards a cached fix worse than MAX_ACCURACY_METERS_STALE (60 m).
     */
    public static final int MAX_ACCEPTED_ACCURACY_METERS = 250;

    /**
     * Every observer here hears each availability, request and fix event; getInstance appends to
     * the list, so an observer added twice hears each event twice.
     */
    public static ArrayList<LocationObserver> listeners = new ArrayList<>();
    /**
     * requestingUpdates means a caller wants updates, and updatesActive means a provider request
     * was actually made; the two differ when no permission allowed the request, and
     * onLocationStateChangeRunnable starts it later.
     */
    public static boolean requestingUpdates = false;
    public static boolean updatesActive = false;

    public static boolean finePermissionGranted = false;
    public static boolean coarsePermissionGranted = false;
    public static boolean networkEnabled = false;
    public static boolean gpsEnabled = false;
    /**
     * True when fine permission is paired with GPS on, or coarse access (which fine also grants)
     * is paired with the network provider on.
     */
    public static boolean locationAvailable = false;

    @SuppressLint("StaticFieldLeak")
    public static LocationManagerWrapper instance = null;

    /**
     * Per-activity counts of dialog requests, keyed by getLocalClassName; this class only writes
     * them.
     */
    public static Hashtable<String, Integer> permissionDialogCounts = new Hashtable<>();
    public static Hashtable<String, Integer> settingsDialogCounts = new Hashtable<>();
    public static AlertDialog permissionDialog = null;
    public static AlertDialog settingsDialog = null;

    /**
     * Activity names with a settings check or dialog in flight, so the same screen does not get a
     * second one at the same time.
     */
    public static HashSet<String> pendingDialogActivities = new HashSet<>();

    public Handler handler;

    public Location lastLocation;
    public long lastLocationTime;

    public FusedLocationHelper fusedClient;

    public LocationListener listener;

    /**
     * Time of the last updateState; refreshLocationAvailable uses it to limit re-reads to one per
     * second.
     */
    public double lastCheckTime;

    public boolean anyProviderEnabled;

    public boolean anyPermissionGranted;

    /**
     * Set by accelerometer changes and cleared when a fix is accepted; it shortens how long a
     * cached fix counts as valid.
     */
    public boolean movementDetected;
    /**
     * Last stored accelerometer reading; the starting values of 100 make the first real reading
     * count as movement on every axis.
     */
    public float[] lastSensorValues;

    /**
     * Runs 500 ms after a state change. When location has become available and a request is
     * waiting unstarted, it starts that request before telling the observers.
     */
    void onLocationStateChangeRunnable() {
        if (locationAvailable) {
            //try to do a single request here
            if (requestingUpdates && !updatesActive) {
                AppLogger.forTag(TAG).debug("Tarno - " + "onLocationStateChangeRunnable startRequestLocationUpdate", new Object[0]);
                startLocationUpdates();
            }
            for (LocationObserver o : listeners) {
                o.onLocationAvailable();
            }
        } else {
            for (LocationObserver o : listeners) {
                o.onLocationUnavailable();
            }
        }
    }

    /**
     * Instance field initialisers, including locationTimeout and the runnables, run before this
     * body, so the handler posts below use set values.
     */
    public LocationManagerWrapper(Context context) {
        handler = new Handler();
        listener = this;
        lastLocation = null;
        lastLocationTime = 0;
        fusedClient = null;
        // currentTime() returns a Long here, and longValue stores it in the double field.
        lastCheckTime = TimeUtils.currentTime().longValue();
        anyProviderEnabled = false;
        anyPermissionGranted = false;
        movementDetected = false;
        lastSensorValues = new float[]{100.0F, 100.0F, 100.0F};
        LocationManagerWrapper.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        AppLogger.logger.debug("Tarno - " + "LocationManagerWrapper.init() Location updateState", new Object[0]);
        updateState();

        // Starts the periodic state check after locationTimeout, which is 1000 ms unless it is
        // changed later.
        handler.postDelayed(checkRunnable, locationTimeout);
        StateMonitor.register(context, new StateMonitorListener(this));

        AppMonitor.start((Application) context.getApplicationContext(), new AppStateListener(this));

        // sensor changes will show node initial movement and stillness
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }

        locationProvider = PROVIDER_STANDARD;
        // updateState has already run above with whatever provider was set before this line; the
        // choice only affects later start and stop calls.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            locationProvider = PROVIDER_FUSED;
            fusedClient = new FusedLocationHelper(context);
        }
    }

    // static helpers used by the listener and runnable classes

    public static boolean setMovementDetected(LocationManagerWrapper wrapper, boolean detected) {
        wrapper.movementDetected = detected;
        return detected;
    }

    public static Handler getHandler(LocationManagerWrapper wrapper) {
        return wrapper.handler;
    }

    public static void runUpdateState(LocationManagerWrapper wrapper) {
        wrapper.updateState();
    }

    public static int getLocationTimeout(LocationManagerWrapper wrapper) {
        return wrapper.locationTimeout;
    }

    public static Runnable getCheckRunnable(LocationManagerWrapper wrapper) {
        return wrapper.checkRunnable;
    }

    public static String getTag() {
        return TAG;
    }

    public static void deliverLocation(LocationManagerWrapper wrapper, Location location) {
        wrapper.updateLocation(location);
    }

    public static int setLocationTimeout(LocationManagerWrapper wrapper, int timeout) {
        wrapper.locationTimeout = timeout;
        return timeout;
    }

    public static boolean hasFinePermission() {
        return finePermissionGranted;
    }

    public static boolean hasCoarsePermission() {
        return coarsePermissionGranted;
    }

    /**
     * Re-reads the provider switches and the permissions. Only when GPS, network, coarse or fine
     * state differs from the stored flags does it update the statics and post the state-change
     * runnable. The background permission is only logged.
     */
    private void updateState() {
        lastCheckTime = TimeUtils.currentTime().longValue();

        boolean _gpsState = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean _networkState = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        AppLogger.forTag(TAG).debug("Tarno - " + "Location updateState _gpsState:" + _gpsState + " _networkState:" + _networkState, new Object[0]);

        // Granted fine access also counts as coarse here, so coarse is true whenever either
        // permission is held.
        boolean _permissionsCoarse = (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        boolean _permissionsFine = (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        boolean _permission_background = (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED);
        AppLogger.forTag(TAG).debug("Tarno - " + "Location updateState _permissionsCoarse:" + _permissionsCoarse + " _permissionsFine:" + _permissionsFine
                + " _permission_background: " + _permission_background, new Object[0]);

        // A change in the background permission alone posts nothing, because it is not compared.
        if (_gpsState != gpsEnabled || _networkState != networkEnabled || _permissionsCoarse != coarsePermissionGranted || _permissionsFine != finePermissionGranted) {
            gpsEnabled = _gpsState;
            networkEnabled = _networkState;
            anyProviderEnabled = gpsEnabled || networkEnabled;

            coarsePermissionGranted = _permissionsCoarse;
            finePermissionGranted = _permissionsFine;
            anyPermissionGranted = (coarsePermissionGranted || finePermissionGranted);

            // Example: fine granted with GPS off and network on gives true through the
            // coarse-and-network pair, because fine also set coarse.
            locationAvailable = (((finePermissionGranted && gpsEnabled) || (coarsePermissionGranted && networkEnabled)));

            // setup a state change event with a delay
            handler.removeCallbacks(stateChangeRunnable);
            handler.postDelayed(stateChangeRunnable, 500);
        }
    }

    /**
     * refresh Location state at most once per second while the app is in the foreground
     *
     * @return current state
     */
    public boolean refreshLocationAvailable() {
        // Only when AppMonitor.state is 1 are the flags re-read; otherwise the stored value is
        // returned as it is.
        if (AppMonitor.state == 1) {
            // Example: with the last check at t=0, a call at 1200 ms re-reads the state and pushes
            // checkRunnable 1000 ms out, while a call at 800 ms just returns the stored flag.
            if (TimeUtils.currentTime().longValue() - lastCheckTime > 1000) {
                handler.removeCallbacks(checkRunnable);
                updateState();
                handler.postDelayed(checkRunnable, 1000);
            }
        }
        return locationAvailable;
    }

    /**
     * Starts location updates
     */
    public void startLocationUpdates() {

        AppLogger.logger.debug("Tarno - " + "Location startRequestLocationUpdate", new Object[0]);

        // Cancels a pending stop from requestLocationOnce, so a new start is not cut short by an
        // older timeout.
        handler.removeCallbacks(timeoutRunnable);

        // A request made while no permission was held is started again here once one is.
        if (!updatesActive) {

            requestingUpdates = true;

            if (locationProvider == PROVIDER_FUSED) {

                // Created on demand if it does not exist yet, since the fused branch needs a
                // client.
                if (fusedClient == null) {
                    fusedClient = new FusedLocationHelper(context);
                }

                // The fused provider accepts either permission, and the accuracy it gets depends
                // on which one is held.
                if (coarsePermissionGranted || finePermissionGranted) {

                    updatesActive = true;
                    for (LocationObserver o : listeners) {
                        o.onLocationRequestStarted();
                    }

                    AppLogger.logger.debug("Tarno - " + "startRequestLocationUpdate FUSED_LOCATION", new Object[0]);
                    fusedClient.startUpdates(new FusedUpdateListener(this));
                }

            } else if (locationProvider == PROVIDER_STANDARD) {

                try {
                    // Fine permission uses GPS with a 1 ms minimum interval and no minimum
                    // distance; with only coarse permission it falls back to the network provider.
                    if (finePermissionGranted) {
                        updatesActive = true;
                        for (LocationObserver o : listeners) {
                            o.onLocationRequestStarted();
                        }

                        AppLogger.logger.debug("Tarno - " + "startRequestLocationUpdate STANDART_GPS permissionsFine", new Object[0]);
                        //minTime for notify  minDistance
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 0, listener);

                    } else if (coarsePermissionGranted) {
                        updatesActive = true;
                        for (LocationObserver o : listeners) {
                            o.onLocationRequestStarted();
                        }

                        AppLogger.logger.debug("Tarno - " + "startRequestLocationUpdate STANDART_GPS permissionsCoarse", new Object[0]);
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);

                    }
                } catch (SecurityException e) {
                }
            }
        }
    }

    /**
     * Stops the location update listener and clears all dynamic data
     */
    public void stopLocationUpdates() {
        // Does nothing unless requestingUpdates is set. Otherwise it stops the fused client, if
        // one exists, and the LocationManager listener, whichever was in use, then clears
        // updatesActive and tells the observers.
        if (requestingUpdates) {

            AppLogger.logger.debug("Tarno - " + "Location stopRequestLocationUpdate", new Object[0]);
            requestingUpdates = false;
            handler.removeCallbacks(timeoutRunnable);

            if (fusedClient != null) {
                fusedClient.stopUpdates();
            }

            try {
                locationManager.removeUpdates(listener);
            } catch (SecurityException e) {
            }

            updatesActive = false;
            for (LocationObserver o : listeners) {
                o.onLocationRequestStopped();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Platform fixes pass through the same accuracy filter as any other fix.
        updateLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

        // Only the named provider's flag is updated, and other provider names change nothing.
        // Permissions are not read again here, so availability uses the stored permission flags.
        AppLogger.logger.debug("Tarno - " + "LocationManagerWrapper onProviderEnabled %s", provider);

        boolean _gps = gpsEnabled;
        boolean _network = networkEnabled;

        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            _gps = true;
        } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            _network = true;
        }

        if (_gps != gpsEnabled || _network != networkEnabled) {
            gpsEnabled = _gps;
            networkEnabled = _network;
            anyProviderEnabled = gpsEnabled || networkEnabled;

            locationAvailable = (((finePermissionGranted && gpsEnabled) || (coarsePermissionGranted && networkEnabled)));

            // setup a state change event with a delay
            handler.removeCallbacks(stateChangeRunnable);
            handler.postDelayed(stateChangeRunnable, 500);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

        // Mirrors onProviderEnabled, clearing the named provider's flag and posting the same
        // delayed notification when the flag changes.
        AppLogger.logger.debug("Tarno - " + "LocationManagerWrapper onProviderDisabled %s", provider);

        boolean _gps = gpsEnabled;
        boolean _network = networkEnabled;

        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            _gps = false;
        } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            _network = false;
        }

        if (_gps != gpsEnabled || _network != networkEnabled) {
            gpsEnabled = _gps;
            networkEnabled = _network;
            anyProviderEnabled = gpsEnabled || networkEnabled;

            locationAvailable = (((finePermissionGranted && gpsEnabled) || (coarsePermissionGranted && networkEnabled)));

            // setup a state change event with a delay
            handler.removeCallbacks(stateChangeRunnable);
            handler.postDelayed(stateChangeRunnable, 500);
        }
    }

    // interface the sensor event

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // detect the node movement and node stillness

        boolean changed = false;

        for (int i = 0; i < 3; i++) {
            // An axis counts as moved when it differs by more than 2 m/s² from its stored value,
            // and only moved axes are stored. Example: stored 100,100,100 and a reading of 0,0,9.8
            // mark all three axes.
            if (Math.abs(lastSensorValues[i] - event.values[i]) > 2.0f) {
                changed = true;
                lastSensorValues[i] = event.values[i];
            }
        }

        if (changed && !movementDetected) {
            // The flag is never cleared here; only an accepted fix in updateLocation resets it.
            movementDetected = true;
        }
    }

    // runnables

    public Runnable timeoutRunnable = this::stopLocationUpdates;
    /**
     * Delay before the first checkRunnable run; setLocationTimeout can change it.
     */
    public int locationTimeout = 1000;
    public Runnable checkRunnable = new StateCheckRunnable(this);
    public Runnable stateChangeRunnable = this::onLocationStateChangeRunnable;

    public static boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public static boolean isNetworkEnabled() {
        return networkEnabled;
    }

    public static boolean isLocationAvailable() {
        return locationAvailable;
    }

    /**
     * Adds o to listeners on every call, even when the instance already exists. Only the first
     * call's context builds the single instance, and later contexts are ignored.
     */
    public static LocationManagerWrapper getInstance(Context context, LocationObserver o) {
        if (o != null) {
            listeners.add(o);
        }
        if (instance == null) {
            instance = new LocationManagerHelper(context);
        }
        return instance;
    }

    /**
     * Get location just once with or without force
     *
     * @param timeout timeout of the operation
     */
    public void requestLocationOnce(int timeout) {

        // means simply a request is inprogress
        if (requestingUpdates) {
            // While a request is running, the caller gets no separate answer; observers receive
            // the fix from that running request.
            return;
        }

        // check if the current location is still valid
        if (lastLocation != null) {
            // if accuracy is too bad and data too old

            if (lastLocation.getAccuracy() > MAX_ACCURACY_METERS_STALE ||
                    (!movementDetected && TimeUtils.currentTime() - lastLocationTime > 15000) ||
                    (movementDetected && TimeUtils.currentTime() - lastLocationTime > 2000)) {

                // The cached fix is dropped when it is worse than 60 m, older than 15 s without
                // movement, or older than 2 s after movement. Example: a 30 m fix from 5 s ago
                // stays valid only if no movement was detected.
                lastLocation = null;
                lastLocationTime = 0;
                AppLogger.forTag(TAG).debug("Tarno - " + "Location currentLocation is now invalid needs a new one!", new Object[0]);
            } else {
                AppLogger.forTag(TAG).debug("Tarno - " + "Location currentLocation is still valid", new Object[0]);
            }
        }

        // With no usable fix, updates start if needed and timeoutRunnable is rescheduled, so
        // updates stop after timeout ms whether or not a fix arrived; fixes that arrive meanwhile
        // reach observers through updateLocation.
        if (lastLocation == null) {
            if (!updatesActive) {
                AppLogger.forTag(TAG).debug("Tarno - " + "getLocationOnce startRequestLocationUpdate", new Object[0]);
                startLocationUpdates();
            }
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, timeout);
        } else {
            // A valid cached fix is handed to the observers at once, without touching the
            // providers.
            for (LocationObserver o : listeners) {
                o.onLocationUpdated(lastLocation);
            }
            AppLogger.forTag(TAG).debug("Tarno - " + "getLocationOnce stopRequestLocationUpdate", new Object[0]);
            stopLocationUpdates();
        }
    }

    private void updateLocation(Location location) {

        // Only fixes reporting accuracy strictly between 0 and 250 m are accepted. Example: 12 m
        // is stored and broadcast, while 0 m or 300 m is ignored without notice.
        if ((location != null) &&
                location.hasAccuracy() &&
                (location.getAccuracy() > 0) &&
                (location.getAccuracy() < MAX_ACCEPTED_ACCURACY_METERS)) {
            lastLocation = location;
            // Updates keep running after an accepted fix; stopping them is left to timeoutRunnable
            // or the callers.
            lastLocationTime = TimeUtils.currentTime();
            // Clearing the flag means the 15 s reuse window in requestLocationOnce applies to this
            // fix until movement is seen again.
            movementDetected = false;

            for (LocationObserver o : listeners) {
                o.onLocationUpdated(lastLocation);
            }
        }
    }

    /**
     * Observers must implement all five callbacks: availability on and off, request started and
     * stopped, and each accepted fix.
     */
    public abstract static class LocationObserver {
        public abstract void onLocationAvailable();

        public abstract void onLocationUnavailable();

        public abstract void onLocationRequestStarted();

        public abstract void onLocationRequestStopped();

        public abstract void onLocationUpdated(Location location);
    }

    public boolean handlePermissionRequest(final Activity activity, final int code, String message, String btnText) {

        // Returns true at once when fine location is already granted, and also clears the pending
        // settings-dialog names. Every other path returns false, and the caller waits for the
        // permission result.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            pendingDialogActivities.clear();

            return true;
        }

        final boolean _showRationale;

        // On API 29 and up the rationale check is for background location, and below that for fine
        // location. Before API 23 there are no runtime permissions, so the value is forced to
        // true.
        if (Build.VERSION.SDK_INT >= 29) { // android 10
            _showRationale = activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        } else if (Build.VERSION.SDK_INT >= 23) {
            _showRationale = activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            _showRationale = true;
        }
        AppLogger.logger.debug("Tarno - " + "Permissions showDialog %s", _showRationale);

        // show a single dialog

        if (permissionDialogCounts.containsKey(activity.getLocalClassName())) {
            // The counts are only kept up to date here; nothing in this class reads them back.
            permissionDialogCounts.put(activity.getLocalClassName(), permissionDialogCounts.get(activity.getLocalClassName()) + 1);
        } else {
            permissionDialogCounts.put(activity.getLocalClassName(), 1);
        }

        // The earlier dialog loses its dismiss listener before it is dismissed, so closing it does
        // not open the settings page.
        if (permissionDialog != null) {
            permissionDialog.setOnDismissListener(null);
            permissionDialog.dismiss();
        }

        // When the system says a rationale is due, the permissions are simply requested again.
        // Otherwise, which covers both the first ask and a "don't ask again" answer, a message is
        // shown, and dismissing it opens this app's details page in settings.
        if (_showRationale) {
            if (Build.VERSION.SDK_INT >= 29) { //安卓10 允许后台权限
                String[] permissions = {Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityUtils.requestPermissions(activity, permissions, code);
            } else {
                ActivityUtils.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, code);
            }

        } else {
            permissionDialog = new AlertDialog.Builder(activity).create();
            permissionDialog.setMessage(message);
            // The button has no action of its own; pressing it dismisses the dialog, which fires
            // the dismiss listener that opens settings.
            permissionDialog.setButton(DialogInterface.BUTTON_NEUTRAL, btnText, (dialog, which) -> {
            });

            permissionDialog.setOnDismissListener(dialog -> {
                AppLogger.logger.debug("Tarno - " + "Permissions showRationale %s", _showRationale);
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            });
            permissionDialog.show();
        }
        return false;
    }

    /**
     * Starts a one-second one-shot request, then re-reads the GPS switch and returns if GPS is on.
     * With the fused provider it asks Play services to check the settings and, if they can be
     * resolved, shows the system enable dialog under the given request code. Otherwise it shows
     * its own dialog that links to the location settings. pendingDialogActivities keeps one check
     * or dialog in flight per activity.
     */
    public void showLocationSettingsDialog(final Activity activity, final int code, String message, String btnText) {
        try {
            instance.requestLocationOnce(1000);
            // Only the GPS switch is read again; the network flag keeps its stored value.
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            anyProviderEnabled = gpsEnabled || networkEnabled;
            locationAvailable = (((finePermissionGranted && gpsEnabled) || (coarsePermissionGranted && networkEnabled)));
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        AppLogger.logger.debug("Tarno - " + "gpsEnabled:" + gpsEnabled + " locationProvider:" + locationProvider +
                " enableDialogShown:" + pendingDialogActivities.contains(activity.getLocalClassName()), new Object[0]);

        if (gpsEnabled) {
            pendingDialogActivities.clear();
            return;
        }
        try {
            if (locationProvider == PROVIDER_FUSED) {
                if (!pendingDialogActivities.contains(activity.getLocalClassName())) {
                    pendingDialogActivities.add(activity.getLocalClassName());

                    LocationRequest mLocationRequest = new LocationRequest();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setInterval(FusedLocationHelper.UPDATE_INTERVAL);
                    mLocationRequest.setFastestInterval(FusedLocationHelper.FASTEST_UPDATE_INTERVAL);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(mLocationRequest);
                    builder.setAlwaysShow(true); //this is the key ingredient

                    AppLogger.logger.debug("Tarno - " + "builder", new Object[0]);
                    PendingResult<LocationSettingsResult> result =
                            LocationServices.SettingsApi.checkLocationSettings(instance.fusedClient.googleApiClient, builder.build());

                    // The callback runs later; it removes the activity name first, so a later call
                    // can ask again whatever the status turns out to be.
                    result.setResultCallback(locationSettingsResult -> {
                        final Status status = locationSettingsResult.getStatus();
                        pendingDialogActivities.remove(activity.getLocalClassName()); //remove from pending dialog

                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.SUCCESS:
                                AppLogger.logger.debug("Tarno - " + "All location settings are satisfied.", new Object[0]);
                                break;
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                AppLogger.logger.debug("Tarno - " + "LocationManagerWrapper settings are not satisfied. Show the user a dialog to upgrade location settings ", new Object[0]);

                                try {
                                    status.startResolutionForResult(activity, code);
                                } catch (IntentSender.SendIntentException e) {
                                    AppLogger.logger.debug("Tarno - " + "PendingIntent unable to execute request.", new Object[0]);
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                AppLogger.logger.debug("Tarno - " + "LocationManagerWrapper settings are inadequate, and cannot be fixed here. Dialog not created.", new Object[0]);
                                break;
                        }
                    });

                    if (settingsDialogCounts.containsKey(activity.getLocalClassName())) {
                        settingsDialogCounts.put(activity.getLocalClassName(), settingsDialogCounts.get(activity.getLocalClassName()) + 1);
                    } else {
                        settingsDialogCounts.put(activity.getLocalClassName(), 1);
                    }
                    // Returning here skips the custom dialog below.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached with the standard provider, or with the fused provider when a check is already
        // pending for this activity, in which case this same test skips the dialog.
        if (!pendingDialogActivities.contains(activity.getLocalClassName())) {
            pendingDialogActivities.add(activity.getLocalClassName());

            // dismiss any existing one dialog
            if (settingsDialog != null && settingsDialog.isShowing()) {
                settingsDialog.dismiss();
            }
            // The old dialog is dismissed and dropped before a new one is built on the current
            // activity.
            settingsDialog = null;

            settingsDialog = new AlertDialog.Builder(activity).create();
            settingsDialog.setMessage(message);
            // The button opens the system location settings; both it and any dismissal remove the
            // pending name, so the next call can show the dialog again.
            settingsDialog.setButton(DialogInterface.BUTTON_POSITIVE, btnText, (dialog, which) -> {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                pendingDialogActivities.remove(activity.getLocalClassName());
            });

            settingsDialog.setOnDismissListener(dialog -> pendingDialogActivities.remove(activity.getLocalClassName()));

            if (settingsDialogCounts.containsKey(activity.getLocalClassName())) {
                settingsDialogCounts.put(activity.getLocalClassName(), settingsDialogCounts.get(activity.getLocalClassName()) + 1);
            } else {
                settingsDialogCounts.put(activity.getLocalClassName(), 1);
            }
            settingsDialog.show();
        }
    }

    // The names the screens and the service call.

    /** One fix now, within 10 s. */
    public void start() {
        // Goes through requestLocationOnce, so a fresh enough cached fix is delivered at once
        // instead of starting updates.
        requestLocationOnce(10000);
    }

    /** Reads providers and permissions again. */
    public boolean refresh() {
        return refreshLocationAvailable();
    }

    public void enableLocation(final Activity activity, final int code, String message, String btnText) {
        showLocationSettingsDialog(activity, code, message, btnText);
    }
}
