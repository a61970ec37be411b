/*
 * Shows the active item's last stored location on a Google map inside a fragment. The map gets a
 * pin and a shaded circle of the location's radius, a "last seen" age text and a fading
 * "retrieving location" text while a lookup runs. Lifecycle callbacks drive it: onCreateView loads
 * the location and starts map setup, onResume registers the broadcast receiver and refreshes, and
 * onPause, onStop and onDestroyView undo that. Objects built with this fragment (scan and timeout
 * runnables, receiver, animation listeners, map callback) reach its state through the static
 * accessors. Shared state lives in AppState and LapaService.instance, and view and map updates are
 * posted to mainHandler.
 */
package lanratia.lapaapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.UnknownFormatConversionException;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;

/**
 * Also the map's marker-click listener; initializeMap and setupMapAsync register it on the
 * GoogleMap once getMapAsync delivers it.
 */
public class MapFragment extends BaseFragment
        implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public final static String TAG = "FragmentMap";
    public final static int REQUEST_CODE_LOCATION = 1001;

    public final static int REQUEST_CODE_SETTINGS = 2001;

    public TextView lastSeenText;
    public TextView retrievingText;
    public MapView mapView;
    public GoogleMap googleMap;

    /**
     * Static, so it is shared by every instance; addMarker replaces it each time it redraws, and
     * onMarkerClick compares taps against it.
     */
    public static Marker selectedMarker;

    public final int initialMode = 0;
    /**
     * Compared against 0, 1 and 2 in isLocationDisabled; addMarker resets it to 0 on each redraw.
     */
    public int locationMode = initialMode;

    /**
     * Set when fetchLocationReports starts a fetch and cleared by refreshMapState or
     * setUpdatingScans; with updateScansStartTime it blocks a new fetch for up to 30 seconds.
     */
    public boolean updatingScans = false;
    /**
     * True while no retrieving animation runs; scheduleRetrievingTimeout does nothing unless it is
     * true.
     */
    public boolean animationStopped = true;


    /**
     * Fade in to half opacity, then to full, then back to half; startRetrievingAnimation gives
     * each a 500 ms duration and its listener.
     */
    public final AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 0.5f);
    public final AlphaAnimation fadeToFullAnimation = new AlphaAnimation(0.5f, 1.0f);
    public final AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.5f);

    public Context viewContext;

    public Api apiClient = Api.instance;

    public LapaService.LocationEntry currentLocation = null;

    public long updateScansStartTime = TimeUtils.currentTime();

    public Snackbar snackbar = null;

    public LocationManagerWrapper locationPermission = null;

    public View rootView = null;

    public ImageView mapMask;

    public Context appContext;
    public FirebaseAnalytics analytics;

    public boolean visibleToUser = true;
    public boolean receiverRegistered = false;
    public boolean paused = false;
    public boolean initialLoad = true;

    /**
     * Delay between scan runs: setUserVisibleHint posts scanRunnable on handler after 45,000 ms.
     */
    public int refreshIntervalMs = 45000;

    /**
     * Active item, taken from LapaService on first use by initializeCurrentLocation; its key
     * selects the stored location.
     */
    public LapaItem locationInfo = null;

    /**
     * mainHandler always runs on the main thread; handler uses the looper of the thread that
     * constructs the fragment and carries only scanRunnable here.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public Handler handler = new Handler();

    /**
     * Kept so centerMapOnLocation can remove a still-pending centering before posting a new one.
     */
    public Runnable pendingCenterRunnable = null;
    public Runnable centerMapRunnable = null;
    public Runnable scanRunnable = new ScanRunnable(this);
    public Runnable refreshRunnable = () -> refreshMapState();

    public Runnable retrievingAnimationRunnable = () -> startRetrievingAnimation();


    /**
     * Factory returning a fresh fragment with no arguments.
     */
    public static BaseFragment newInstance() {
        AppLogger.forTag(TAG).log("newInstance");

        return new MapFragment();
    }

    /**
     * Static accessors take the fragment as their argument and read or write its fields or call
     * its private methods, so objects built with this fragment can reach them.
     */
    public static LapaService.LocationEntry getCurrentLocation(MapFragment fragment) {
        return fragment.currentLocation;
    }

    public static void centerMap(MapFragment fragment) {
        fragment.centerMapOnLocation();
    }

    public static Runnable getScanRunnable(MapFragment fragment) {
        return fragment.scanRunnable;
    }

    public static Handler getHandler(MapFragment fragment) {
        return fragment.handler;
    }

    public static int getRefreshIntervalMs(MapFragment fragment) {
        return fragment.refreshIntervalMs;
    }

    public static Api getApiClient(MapFragment fragment) {
        return fragment.apiClient;
    }

    public static void showMarker(MapFragment fragment) {
        fragment.addMarker();
    }

    public static Context getViewContext(MapFragment fragment) {
        return fragment.viewContext;
    }

    public static TextView getRetrievingText(MapFragment fragment) {
        return fragment.retrievingText;
    }

    public static boolean isAnimationStopped(MapFragment fragment) {
        return fragment.animationStopped;
    }

    public static AlphaAnimation getFadeToFullAnimation(MapFragment fragment) {
        return fragment.fadeToFullAnimation;
    }

    public static boolean checkLocationDisabled(MapFragment fragment) {
        return fragment.isLocationDisabled();
    }

    public static AlphaAnimation getFadeOutAnimation(MapFragment fragment) {
        return fragment.fadeOutAnimation;
    }

    public static boolean isPaused(MapFragment fragment) {
        return fragment.paused;
    }

    public static Handler getMainHandler(MapFragment fragment) {
        return fragment.mainHandler;
    }

    public static void stopRetrievingAnimation(MapFragment fragment) {
        fragment.stopAnimatingRetrievingTextView();
    }

    public static Context getAppContext(MapFragment fragment) {
        return fragment.appContext;
    }

    public static void requestLocationReports(MapFragment fragment) {
        fragment.fetchLocationReports();
    }

    /**
     * Setters return the value they stored, so a caller can assign and use it in one expression.
     */
    public static LapaService.LocationEntry setCurrentLocation(MapFragment fragment,
            LapaService.LocationEntry location) {
        fragment.currentLocation = location;
        return location;
    }

    public static boolean setAnimationStopped(MapFragment fragment, boolean stopped) {
        fragment.animationStopped = stopped;
        return stopped;
    }

    public static boolean setUpdatingScans(MapFragment fragment, boolean updating) {
        fragment.updatingScans = updating;
        return updating;
    }

    public static String formatElapsedTime(MapFragment fragment, long elapsed) {
        return fragment.formatElapsed(elapsed);
    }

    public static void scheduleTimeout(MapFragment fragment, int seconds) {
        fragment.scheduleRetrievingTimeout(seconds);
    }

    /**
     * Posted to the main thread so it may be called from any thread; lastSeenText must already be
     * bound by onCreateView.
     */
    public static void showLastSeenText(MapFragment fragment, String s) {
        fragment.mainHandler.post(() -> fragment.lastSeenText.setText(s));
    }

    /* Under the names the map's callbacks and tasks call them by. */

    public static void updateMarker(MapFragment fragment) {
        fragment.addMarker();
    }

    public static void centerOnLocation(MapFragment fragment) {
        fragment.centerMapOnLocation();
    }

    /** The wait for a location is over: the retrieving text stops and the stored location shows. */
    public static void updateLocation(MapFragment fragment) {
        fragment.stopAnimatingRetrievingTextView();
        if (fragment.locationInfo != null || LapaService.instance.activeLapa != null) {
            fragment.initializeCurrentLocation();
        }
    }

    /** The shown location's address (its tag's name), or null when no location is known. */
    public static String getAddress(MapFragment fragment) {
        // Example: a stored entry with name "Home" gives "Home"; with no currentLocation the
        // result is null.
        return fragment.currentLocation == null ? null : fragment.currentLocation.name;
    }

    /**
     * Skipped silently when onCreate had no context to build analytics from.
     */
    public static void logEvent(MapFragment fragment, int activity, String event) {
        FirebaseAnalytics analytics = fragment.analytics;
        if (analytics != null) {
            AnalyticsLogger.logEvent(analytics, activity, event, "inside_lapa",
                    AppState.userId);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppLogger.forTag(TAG).log("onActivityCreated");

        // initialLoad is only cleared when the fragment is already visible at this point;
        // otherwise it stays true.
        if (isVisible()) {
            if (initialLoad) {
                initialLoad = false;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.forTag(TAG).log("onCreate");

        // Falls back to the activity when getContext gives null; with neither, analytics stays
        // null and the logging helpers skip their events.
        appContext = getContext();
        if (appContext == null) {
            appContext = getActivity();
        }
        if (appContext != null) {
            analytics = FirebaseAnalytics.getInstance(appContext);
        }

        locationPermission = LocationManagerWrapper.getInstance(appContext, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        AppLogger.forTag(TAG).log("onCreateView");
        // Views are looked up before initializeCurrentLocation, since loadLocation posts text into
        // lastSeenText.
        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        viewContext = rootView.getContext();

        lastSeenText = rootView.findViewById(R.id.lapa_detail_map_last_view);
        retrievingText = rootView.findViewById(R.id.lapa_text_animation_retrieving);
        mapView = rootView.findViewById(R.id.lapa_details_map);
        mapMask = rootView.findViewById(R.id.lapa_details_map_mask);

        initializeCurrentLocation();
        initializeMap(savedInstanceState, rootView.getContext());
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.forTag(TAG).log("onDestroy");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLogger.forTag(TAG).log("onDestroyView");

        // Drops any scheduled scan so it cannot run against a destroyed view.
        handler.removeCallbacks(scanRunnable);

        mapView.onDestroy();
        // onPause clears receiverRegistered, so after a normal pause this check skips a second
        // unregister.
        if (receiverRegistered && getActivity() != null)
            getActivity().unregisterReceiver(locationReceiver);
    }


    @Override
    public void onDetach() {
        AppLogger.logger.log("onDetach");
        // Marks the map hidden for other code reading AppState and pauses the location service
        // while no fragment is attached.
        AppState.mapVisible = false;
        if (LapaService.instance != null)
            LapaService.instance.pause();
        super.onDetach();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        AppLogger.forTag(TAG).log("onInfoWindowClick: %s", marker.getPosition());
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        AppLogger.forTag(TAG).log("onMarkerClick: %s", marker.getPosition());

        // A tap on the current pin opens directions in a maps app; a tap on any other marker only
        // logs.
        if (marker.equals(selectedMarker)) {
            openInMaps();
        }

        AppLogger.forTag(TAG).log("onMarkerClick: %s", marker.getPosition());
        // Returning false lets the map run its default marker handling as well.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        AppLogger.forTag(TAG).log("onPause");

        // Read through isPaused by objects that must not update a paused fragment.
        paused = true;

        mapView.onPause();

        handler.removeCallbacks(scanRunnable);

        // unregisterReceiver removes every filter the receiver was registered with, so this one
        // call undoes all three registrations made in registerReceivers.
        if (receiverRegistered && getActivity() != null)
            getActivity().unregisterReceiver(locationReceiver);

        // Cleared even when no activity was present, so onStop and onDestroyView do not unregister
        // again.
        receiverRegistered = false;

    }

    @Override
    public void onResume() {
        super.onResume();

        AppLogger.forTag(TAG).log("onResume");

        // The MapView must get the fragment's lifecycle calls; registering receivers, reloading
        // the location and refreshing follow once it resumes.
        mapView.onResume();
        paused = false;
        registerReceivers();
        initializeCurrentLocation();
        refreshMapState();
    }

    @Override
    public void onStart() {
        super.onStart();

        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        AppLogger.logger.log("onStop");

        LapaService.instance.pause();

        if (receiverRegistered && getActivity() != null)
            getActivity().unregisterReceiver(locationReceiver);
        mapView.onStop();
    }

    @Override
    public void setUserVisibleHint(final boolean visible) {
        super.setUserVisibleHint(visible);

        AppLogger.forTag(TAG).log("setUserVisibleHint %s", visible);

        visibleToUser = visible;
        // The map counts as visible only when the hint is true and the fragment is shown.
        AppState.mapVisible = visibleToUser && isVisible();

        // Removed first so at most one scan is pending; it is reposted 45 seconds out only while
        // visible.
        handler.removeCallbacks(scanRunnable);
        if (AppState.mapVisible) {
            handler.postDelayed(scanRunnable, refreshIntervalMs);
            refreshMapState();
        }
    }

    /**
     * @param s - the key of the location that will be loaded
     */
    private void loadLocation(String s) {

        // If the key has no stored entry, currentLocation keeps its previous value and the text is
        // left alone.
        if (AppState.lapaLocations.get(s) != null) {
            currentLocation = AppState.lapaLocations.get(s);
            // The age is now minus the entry's fetch time, for example 5,400,000 ms, which
            // formatElapsed turns into one hour and thirty minutes.
            postLastSeenText(formatElapsed(
                    TimeUtils.currentTime() - currentLocation.fetchTime));
        }
    }


    private void addMarker() {
        AppLogger.forTag(TAG).log("addMarker");
        // Reloads the location first so the pin reflects the latest stored entry.
        initializeCurrentLocation();
        // Draws only with an active item, a known location, a ready map and the fragment visible
        // to the user; otherwise the map is left as it is.
        if (LapaService.instance.activeLapa != null && currentLocation != null &&
                googleMap != null && visibleToUser) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(currentLocation.latitude, currentLocation.longitude));
            AppLogger.forTag(TAG).log(
                    "Locations -> latitude " + currentLocation.latitude + " longitude" +
                            currentLocation.longitude);
            markerOptions.snippet((currentLocation.name));

            // The circle is centred on the pin and its radius is the entry's radius, which the map
            // takes in meters.
            CircleOptions circleOptions = new CircleOptions().center(markerOptions.getPosition())
                    .radius(currentLocation.radius)
                    .strokeWidth(0f)
                    .clickable(false);

            final int STROKE_COLOR = 0xAA23A2D3;
            final int FILL_COLOR = 0x5523A2D3;

            locationMode = 0;
            markerOptions.icon(BitmapDescriptorFactory.fromResource(
                    R.drawable.location_pin_normal));
            circleOptions.strokeColor(STROKE_COLOR);
            circleOptions.fillColor(FILL_COLOR);

            // Clearing first keeps exactly one pin and one circle on the map after each call.
            googleMap.clear();
            selectedMarker = googleMap.addMarker(markerOptions);
            googleMap.addCircle(circleOptions);
        }
    }

    private void centerMapOnLocation() {
        // Only the latest centering request may run, so earlier queued ones are removed.
        if (centerMapRunnable != null) {
            mainHandler.removeCallbacks(centerMapRunnable);
        }
        if (pendingCenterRunnable != null) {
            mainHandler.removeCallbacks(pendingCenterRunnable);
        }

        // The activity is captured now, but visibility and the location are checked again when the
        // runnable runs.
        Activity activity = this.getActivity();
        centerMapRunnable = () -> {

            if (activity == null || !isVisible() || currentLocation == null) {
                return;
            }

            if (googleMap != null) {
                googleMap.stopAnimation();

                // Zoom is picked so that the location's diameter (twice its radius) fits across
                // the shorter screen side.
                float radiusMeters = currentLocation.radius * 2f;

                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = activity.getWindowManager();
                wm.getDefaultDisplay().getMetrics(dm);

                // Shorter side of the display, so the fit holds in portrait and landscape.
                final int mapWidth = Math.min(dm.widthPixels, dm.heightPixels);

                double desiredMetersPerPx = radiusMeters / mapWidth;

                double earthCircumferenceMeters = 40075004;
                double metersPerTile = 256;
                double metersPerPixelAtZoom0 = (desiredMetersPerPx * metersPerTile);
                double zoom0CircumferenceInPixels = earthCircumferenceMeters / metersPerPixelAtZoom0;
                double log2 = Math.log(2.0);
                // q equals log2 of circumference over (meters per pixel × 256) plus one. For a 100
                // m radius on a 1080 px side: 200 / 1080 ≈ 0.185 m/px, × 256 ≈ 47.4, 40,075,004 /
                // 47.4 ≈ 845,300, log2 ≈ 19.69, so q ≈ 20.69.
                double q = 1.0 + (Math.log(zoom0CircumferenceInPixels) / log2);

                // q is scaled by 0.8 and capped at 16.5, so the example's 20.69 becomes about
                // 16.55 and then 16.5.
                double r = 0.8f;

                q = q * r;

                // Cap the zoom level
                q = Math.min(q, 16.5);

                AppLogger.logger.log("Lapa - Map zoomLevel: %s", q);
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(currentLocation.latitude, currentLocation.longitude),
                        (float) q);
                // animateCamera and addMarker run inside the try, so an exception skips the pin
                // and is only logged.
                try {
                    googleMap.animateCamera(center);
                    addMarker();

                    AppLogger.logger.warn("Lapa - Map centerMapAndAddMarker");
                } catch (Exception e) {
                    AppLogger.logger.warn("Lapa - Map animateCamera exception %s",
                            e.getLocalizedMessage());
                }
            } else {
                AppLogger.logger.warn("Lapa - Map centerMapAndAddMarker googleMap isNull");
            }
        };

        mainHandler.post(centerMapRunnable);
    }

    private void fetchLocationReports() {
        final String METHOD = "getLocationReports: ";
        AppLogger.forTag(TAG).log(METHOD + "get_scans_my_lapas 1");
        // A fetch is skipped while one is marked in progress and began at most 30 seconds ago;
        // after 30 seconds a new fetch starts even if the old one never answered.
        if (updatingScans && TimeUtils.currentTime() -
                updateScansStartTime <= 30 * 1000) {
            if (updatingScans)
                AppLogger.forTag(TAG)
                        .log(METHOD + "Map get_scans_my_lapas PROBLEM updatingScans");
            else
                AppLogger.forTag(TAG).log(METHOD + "get_scans_my_lapas PROBLEM " +
                        "Utils.getTimeUtc() - updateScansStartTime < 30 * 1000");
        } else {
            // Start time and flag are set before the request goes out, so a second call made
            // meanwhile is refused.
            updateScansStartTime = TimeUtils.currentTime();
            updatingScans = true;

            AppLogger.forTag(TAG).log(METHOD + "get_scans_my_lapas 2");
            // With no Api instance the flag stays set until refreshMapState clears it or 30
            // seconds pass.
            if (Api.instance != null) {
                Api.instance.store.scans.fetch(AppState.scanUrl,
                        new LocationReportCallback(this));
            }
        }
    }


    /**
     * Takes locationInfo from the active item on first use, then reloads its stored location each
     * call. Without either, nothing is loaded.
     */
    private void initializeCurrentLocation() {

        AppLogger.forTag(TAG).log("initializeCurrentLocation");

        if (locationInfo == null) {
            LapaItem activeLapaItem = LapaService.instance.activeLapa;
            if (activeLapaItem != null) {
                locationInfo = activeLapaItem;
                loadLocation(locationInfo.key);
                // Returns here so a location taken on first use is loaded only once.
                return;
            }
        }

        if (locationInfo != null) {
            loadLocation(locationInfo.key);
        }
    }

    private boolean isGoogleMapsInstalled() {
        boolean installed;
        if (getActivity() != null) {

            installed = true;
            PackageManager pm = getActivity().getPackageManager();
            if (pm != null) {
                try {
                    // getPackageInfo throws NameNotFoundException when the package is not
                    // installed, which turns the result false.
                    pm.getPackageInfo("com.google.android.apps.maps", PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e) {
                    AppLogger.forTag(TAG).log("Exception: %s", e.getLocalizedMessage());
                    installed = false;
                }
            } else {
                installed = false;
            }
        } else {
            installed = false;
        }
        return installed;
    }

    @SuppressLint({"MissingPermission"})
    private void openInMaps() {

        logAnalyticsEvent(32, "click_in_map");
        try {
            // The my-location layer is switched on only long enough to read the device position;
            // without location permission this throws SecurityException, which the outer catch
            // logs.
            googleMap.setMyLocationEnabled(true);
            Location currentLocation = googleMap.getMyLocation();
            googleMap.setMyLocationEnabled(false);

            // With both positions known, the link asks for directions from the device to the
            // stored location; otherwise only the destination is given.
            if (currentLocation != null && this.currentLocation != null) {
                try {
                    String packageName = null;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "http://maps.google.com/maps" + "?saddr=" +
                                    currentLocation.getLatitude() + "," +
                                    currentLocation.getLongitude() +
                                    "&daddr=" + this.currentLocation.latitude + "," +
                                    this.currentLocation.longitude));
                    AppLogger.forTag(TAG).log(
                            "Locations -> latitude " + this.currentLocation.latitude +
                                    " longitude" +
                                    this.currentLocation.longitude);

                    // With the maps app installed the intent targets its activity directly;
                    // otherwise any app that can view the link may handle it.
                    if (isGoogleMapsInstalled()) {
                        packageName = "com.google.android.apps.maps";
                    }
                    if (packageName != null) {

                        intent.setClassName(packageName, "com.google.android.maps.MapsActivity");
                    }
                    startActivity(intent);

                } catch (final ActivityNotFoundException e) {
                    AppLogger.forTag(TAG).error("getMapAsync: Map onMarkerClick Exception");
                }
            } else {
                if (this.currentLocation != null) {

                    try {
                        String packageName = null;
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "http://maps.google.com/maps" + "?daddr=" + this.currentLocation.latitude + "," +
                                        this.currentLocation.longitude));
                        if (isGoogleMapsInstalled())
                            packageName = "com.google.android.apps.maps";
                        if (packageName != null) {

                            intent2.setClassName(packageName, "com.google.android.maps.MapsActivity");
                        }
                        startActivity(intent2);
                    } catch (final ActivityNotFoundException e) {
                        AppLogger.forTag(TAG).error(e.getLocalizedMessage());
                    }
                }
            }
        } catch (SecurityException execms) {
            AppLogger.forTag(TAG).error(execms.getLocalizedMessage());
        }
    }

    private boolean isLocationDisabled() {

        boolean disabledClickableMarker = false;

        // Dereferences activeLapa without a check, so it must be set before this runs.
        LapaTheme theme = LapaService.instance.activeLapa.theme;
        if (theme != null) {
            // Each rule names the mode expected for a state: mode 2 with a theme and a cached
            // "location_main" file or in safety mode, mode 1 when reported lost, mode 0 when
            // neither flag is set; any mismatch gives true.
            if (AppState.cachedFiles.size() > 0 &&
                    AppState.cachedFiles.get("location_main") != null) {
                if (AppState.cachedFiles.get("location_main").exists() && locationMode != 2)
                    disabledClickableMarker = true;
            }
        }

        if (LapaService.instance.activeLapa.safetyMode && locationMode != 2)
            disabledClickableMarker = true;

        if (LapaService.instance.activeLapa.reportedLost && locationMode != 1)
            disabledClickableMarker = true;

        // Example: safetyMode false, reportedLost false and locationMode 1 give true; with
        // locationMode 0 and no cached file the result stays false.
        if (!LapaService.instance.activeLapa.safetyMode &&
                !LapaService.instance.activeLapa.reportedLost
                && locationMode != 0)
            disabledClickableMarker = true;

        return disabledClickableMarker;
    }

    private void refreshMapState() {
        // Removing a queued refresh first keeps a single refresh in flight.
        mainHandler.removeCallbacks(refreshRunnable);
        // The visible branch stops the retrieving text, cancels pending requests and checks
        // location access; the hidden branch resets the map and drops the shown location.
        if (visibleToUser && getView() != null) {
            stopAnimatingRetrievingTextView();

            Api.ApiRequest request2 = new Api.ApiRequest(
                    DataStore.Keys.shared.locationKey);
            Api.ApiRequest request1 = new Api.ApiRequest(DataStore.Keys.shared.scansKey);
            // Fresh requests built on the same keys are cancelled, which stops the location and
            // scans fetches pending under those keys.
            request2.cancel();
            request1.cancel();
            // the cancelled fetch answers no more: a new one may start at once
            updatingScans = false;


            if (!locationPermission.refreshLocationAvailable()) {
                // A new indefinite snackbar is made only when none is showing or queued, so
                // repeated refreshes do not stack them.
                if (snackbar == null || !snackbar.isShownOrQueued()) {
                    try {
                        snackbar = Snackbar.make(getView(),
                                getString(R.string.str_enable_locations_denied_info),
                                Snackbar.LENGTH_INDEFINITE);
                        snackbar.show();
                    } catch (final NullPointerException e) {
                        AppLogger.logger.log(e.getLocalizedMessage());
                    }
                }
            } else {
                // Once location is available again the hint is dismissed and dropped so it can be
                // shown anew later.
                if (snackbar != null && snackbar.isShownOrQueued())
                    snackbar.dismiss();
                snackbar = null;
            }
        } else {

            if (googleMap != null) {
                googleMap.clear();
                googleMap.stopAnimation();
                // The default camera target has latitude and longitude each drawn from [-90, 0) at
                // zoom 3; a known location replaces it with its own point at zoom 15.5.
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(
                        Math.random() * 90.0 - 90.0, Math.random() * 90.0 - 90.0), 3);
                if (currentLocation != null) {
                    center = CameraUpdateFactory.newLatLngZoom(
                            new LatLng(currentLocation.latitude, currentLocation.longitude),
                            (float) 15.5);
                    AppLogger.forTag(TAG).log(
                            "Locations -> latitude " + currentLocation.latitude + " longitude" +
                                    currentLocation.longitude);
                }
                googleMap.moveCamera(center);
            }

            if (lastSeenText != null)
                lastSeenText.setText("");

            // The location is dropped and the service paused, so the next visible refresh or
            // resume must reload them.
            currentLocation = null;
            if (LapaService.instance != null)
                LapaService.instance.pause();

            if (snackbar != null && snackbar.isShownOrQueued()) {
                snackbar.dismiss();
            }

            snackbar = null;
        }
    }

    /**
     * One receiver object serves all three actions registered below.
     */
    public final BroadcastReceiver locationReceiver = new LocationReceiver(this);

    private void registerReceivers() {

        AppLogger.forTag(TAG).log("registerReceivers");

        // Three filters registered separately on the same receiver.
        final IntentFilter filter1 = new IntentFilter("ACTION_LOCATION_START"),
                filter2 = new IntentFilter("LOCATION_CHANGED"),
                filter3 = new IntentFilter("CROWDSCAN");

        if (getActivity() != null) {
            getActivity().registerReceiver(locationReceiver, filter1);
            getActivity().registerReceiver(locationReceiver, filter2);
            getActivity().registerReceiver(locationReceiver, filter3);
        }

        // Set even when no activity was available, so later unregister calls rely on the activity
        // check too.
        receiverRegistered = true;
    }

    /**
     * Posted by scheduleRetrievingTimeout to end the wait after the given number of seconds.
     */
    public Runnable retrievingTimeoutRunnable = new LocationLookupTask(this);

    private void startRetrievingAnimation() {
        // Needs the fragment attached, since getString reads its resources.
        if (isAdded()) {
            if (retrievingText != null && appContext != null) {
                retrievingText.setText(getString(R.string.lapa_detail_retrieving_location));
                animationStopped = false;
                fadeInAnimation.setDuration(500);
                fadeInAnimation.setFillAfter(true);
                fadeToFullAnimation.setDuration(500);
                fadeToFullAnimation.setFillAfter(true);
                fadeOutAnimation.setDuration(500);
                fadeOutAnimation.setFillAfter(true);
                fadeInAnimation.setAnimationListener(new FadeStartListener(this));
                // Only the first fade starts here; the other two get their durations and listeners
                // so they can be started afterwards.
                retrievingText.startAnimation(fadeInAnimation);
                fadeToFullAnimation.setAnimationListener(new LoopAnimationListener(this));
                fadeOutAnimation.setAnimationListener(new FadeEndListener(this));
            } else {
                // Views not ready yet, retry later
                scheduleRetrievingTimeout(100);
            }
        }
    }

    // Restarts the retrieving animation and posts the timeout after the given seconds
    private void scheduleRetrievingTimeout(int seconds) {
        // Acts only when no animation runs, so a running animation keeps its current timeout.
        if (animationStopped) {
            mainHandler.removeCallbacks(retrievingTimeoutRunnable);
            mainHandler.removeCallbacks(retrievingAnimationRunnable);
            if (retrievingText != null && appContext != null) {
                // Starts at once when views and context exist, otherwise after 250 ms; the timeout
                // is seconds × 1000 ms, so 30 gives 30,000 ms.
                mainHandler.postDelayed(retrievingAnimationRunnable, 0);
            } else {
                mainHandler.postDelayed(retrievingAnimationRunnable, 250);
            }
            mainHandler.postDelayed(retrievingTimeoutRunnable, seconds * 1000);
        }
    }


    private void stopAnimatingRetrievingTextView() {
        AppLogger.logger.log("stopAnimatingRetrievingTextView");
        // The flag is set at once, so scheduleRetrievingTimeout may restart straight away; the
        // view reset itself waits for the main thread.
        animationStopped = true;
        mainHandler.post(() -> {
            // Only animations that have started are cancelled.
            if (fadeToFullAnimation.isInitialized())
                fadeToFullAnimation.cancel();
            if (fadeOutAnimation.isInitialized())
                fadeOutAnimation.cancel();
            if (fadeInAnimation.isInitialized())
                fadeInAnimation.cancel();
            if (retrievingText != null) {
                retrievingText.clearAnimation();
                retrievingText.setText("");
                // Hidden rather than removed, so the layout keeps its space.
                retrievingText.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void postLastSeenText(final String s) {
        // Posted to the main thread so callers on other threads can set the text.
        mainHandler.post(() -> lastSeenText.setText(s));
    }

    private void initializeMap(Bundle savedInstanceState, Context context) {
        if (mapView != null) {
            // MapView needs onCreate with the saved state before it can hand out the map.
            mapView.onCreate(savedInstanceState);
            // When the map is ready it gets the click listener, rotation, toolbar and zoom buttons
            // switched off, and the current pin.
            mapView.getMapAsync((map) -> {
                googleMap = map;
                googleMap.setOnMarkerClickListener(this);
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(false);

                addMarker();
            });
            MapsInitializer.initialize(context);
            // Runs right away, before the map may be ready; refreshMapState checks googleMap
            // before using it.
            refreshMapState();
        }
        // Runs after the first request, which is usually still pending here, so setupMapAsync may
        // ask for the map a second time.
        setupMapAsync(new MapLocationCallback(this));
    }


    // Sets up the map if necessary, then notifies the callback
    private void setupMapAsync(MapReadyCallback callback) {
        // Requests the map only when none is held and the fragment is shown; otherwise the
        // callback hears onMapReady at once, even with no map.
        if (googleMap == null && isVisible()) {
            if (getActivity() != null) {
                mapView.getMapAsync((map) -> {
                    googleMap = map;
                    googleMap.setOnMarkerClickListener(this);
                    googleMap.getUiSettings().setRotateGesturesEnabled(false);
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                    googleMap.getUiSettings().setZoomControlsEnabled(false);

                    if (googleMap != null) {
                        // The location comes straight from AppState by the active item's key, so
                        // activeLapa must be set when the map arrives.
                        currentLocation =
                                AppState.lapaLocations.get(LapaService.instance.activeLapa.key);
                        if (currentLocation != null) {

                            // Each time the camera settles the pin is redrawn on the main thread,
                            // so it follows the latest stored location.
                            googleMap.setOnCameraIdleListener(() -> {
                                mainHandler.post(() -> addMarker());
                            });
                            // onMapReady is called only when a stored location exists; with none
                            // the callback hears nothing.
                            callback.onMapReady();
                        }
                    } else {
                        mapMask = rootView.findViewById(R.id.lapa_details_map_mask);
                        mapMask.setVisibility(View.INVISIBLE);
                        lastSeenText.setVisibility(View.INVISIBLE);
                        callback.onMapUnavailable();
                    }
                });
            }
        } else {
            callback.onMapReady();
        }
    }

    /**
     * Two hooks for setupMapAsync: one when the map is usable, one when it is not.
     */
    abstract class MapReadyCallback {
        public abstract void onMapReady();
        public abstract void onMapUnavailable();
    }


    /**
     * Turns a millisecond age into a "last seen" text: minutes under one hour, hours and minutes
     * up to three hours, a clock time with today or yesterday below one day, yesterday or a
     * weekday below seven days, and a full date after that.
     */
    private final  String formatElapsed(long elapsed) {
        Calendar now = null;

        now = Calendar.getInstance();

        Calendar openDate = Calendar.getInstance();
        // The past moment is now minus the age in whole seconds, taken before the sign is dropped.
        openDate.add(Calendar.SECOND, (int) (-elapsed / 1000));

        if(elapsed < 0) elapsed *= -1;

        AppLogger.forTag(TAG).log("formatTime: %s", elapsed);
        // elapsed / 60000L is integer division, so minutes are truncated before rounding: 119,999
        // ms gives 1.
        long minsPassed = Math.round(elapsed / 60000L);
        String amOrPm, resTime = "";

        // Only this branch checks appContext; the later branches call it without a check.
        if (minsPassed < 60 && appContext != null && appContext.getResources() != null) {
            try {
                return appContext.getResources()
                        .getString(R.string.lapa_detail_last_seen_min, minsPassed + "");
            } catch (final UnknownFormatConversionException ex) {
                return appContext.getResources()
                        .getString(R.string.lapa_detail_last_seen_min, "0");
            }
        }

        // Calendar.HOUR runs from 0 to 11, so 0 is shown as "12" below and minutes are padded to
        // two digits.
        int hr = openDate.get(Calendar.HOUR),
                min = openDate.get(Calendar.MINUTE);
        String hrStr;
        String minStr;

        if (openDate.get(Calendar.AM_PM) == Calendar.AM) amOrPm = "am";
        else amOrPm = "pm";

        if (openDate.get(Calendar.HOUR) == 0) hrStr = "12";
        else hrStr = "" + hr;

        if(hr == 12 && min == 0)
            min = 1;
        
        minStr = "" + min;
        if (min < 10)
            minStr = "0" + min;

        // Compares only the day of the month, so the same date in another month also counts as the
        // same day.
        boolean sameDay = openDate.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH);
        if (minsPassed < 24 * 60) {
            if (minsPassed <= 180) {
                // Example: 150 minutes give 2 hours and 30 minutes; 120 minutes give 2 hours and
                // use the hours-only string.
                int resultHours = (int) minsPassed / 60;
                int resultMinutes = (int) (minsPassed - resultHours * 60);

                if (resultMinutes == 0)
                    return appContext.getResources()
                            .getString(R.string.lapa_detail_last_seen_h, resultHours + "");
                else
                    return appContext.getResources()
                            .getString(R.string.lapa_detail_last_seen_h_min, resultHours + "",
                                    resultMinutes + "");
            } else {
                if (sameDay) {
                    resTime = appContext.getResources()
                            .getString(R.string.lapa_detail_last_seen_today, hrStr, minStr, amOrPm);
                } else {
                    resTime = appContext.getResources()
                            .getString(R.string.lapa_detail_last_seen_yesterday, hrStr, minStr,
                                    amOrPm);
                }
            }
        } else if (minsPassed < 24 * 60 * 7) {
            String[] days = appContext.getResources().getStringArray(R.array.days);
            // DAY_OF_WEEK starts at 1, so 1 reads index 0 of the days array.
            String date = "" + days[openDate.get(Calendar.DAY_OF_WEEK) - 1];
            // Between one and two days the yesterday text is used; from two days on, the weekday
            // name is.
            if (minsPassed < 24 * 60 * 2) {
                resTime = appContext.getResources()
                        .getString(R.string.lapa_detail_last_seen_yesterday, hrStr, minStr,
                                amOrPm);
            } else {
                resTime = appContext.getResources()
                        .getString(R.string.lapa_detail_last_seen_day_week, date, hrStr, minStr,
                                amOrPm);
            }
        } else {
            String[] months = appContext.getResources().getStringArray(R.array.months);
            String day = "" + openDate.get(Calendar.DAY_OF_MONTH),
                    month = "" + months[openDate.get(Calendar.MONTH)],
                    year = "" + openDate.get(Calendar.YEAR);
            resTime = appContext.getResources()
                    .getString(R.string.lapa_detail_last_seen, day, month, year, hrStr, minStr,
                            amOrPm);
        }

        return resTime;
    }

    private void logAnalyticsEvent(final int activity, final String event) {
        // Skipped when analytics could not be created in onCreate.
        if (analytics != null)
            AnalyticsLogger.logEvent(analytics, activity, event, "inside_lapa",
                    AppState.userId);
    }
}
