/*
 * Runs the app's background work for lapa tags: it keeps Bluetooth connections through a
 * connector, tracks one active lapa that is being searched for or added, attaches phone locations
 * to tags seen in range and uploads them as crowd scans, uploads connection logs, raises
 * left-behind alerts and rings the phone when a tag's button is pressed. One object is both the
 * app's singleton and the service the system starts. getOrCreate builds it with the Application,
 * and ComponentFactory hands that same object to the system on API 28 and up. Its constructor
 * connects the connector, Wi-Fi monitor, app monitor and location wrapper to listeners that hold
 * this object and call back into its public methods. Delayed steps run on one Handler, and
 * per-name Runnable tables let a newer post cancel an older one. activate must run before
 * startActiveSearch, deactivateActive ends what activate started, and a periodic job and onDestroy
 * both call startServiceIfNeeded so the service is started again.
 */
package lanratia.lapaapp.Services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import lanratia.lapaapp.ConnectTask;
import lanratia.lapaapp.LocationManagerWrapper;
import lanratia.lapaapp.RingerTask;
import lanratia.lapaapp.PublicLapaPoller;
import lanratia.lapaapp.PublicLapaListener;
import lanratia.lapaapp.PeriodicTask;
import lanratia.lapaapp.LocationTask;
import lanratia.lapaapp.ReconnectTask;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import lanratia.lapaapp.ApiScanUploadCallback;
import lanratia.lapaapp.LapaItem;
import lanratia.lapaapp.LapaTheme;
import lanratia.lapaapp.LocationData;
import lanratia.lapaapp.SilentSpotsFragment;
import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.SDK.UtilsSDK.AppMonitor;
import lanratia.lapaapp.UI.home.HomeActivity;
import lanratia.lapaapp.Utils.BarNotifications;
import lanratia.lapaapp.WifiMonitor;
import lanratia.lapaapp.TimeUtils;
import lanratia.lapaapp.AppState;
import lanratia.lapaapp.LapaServiceListener;
import lanratia.lapaapp.AppLogger;
import lanratia.lapaapp.BluetoothConnectionManager;
import lanratia.lapaapp.LapaConnector;
import lanratia.lapaapp.WifiEventListener;
import lanratia.lapaapp.AppMonitorListener;
import lanratia.lapaapp.LocationCallback;
import lanratia.lapaapp.StartupTask;
import lanratia.lapaapp.ReceiverUnbindTask;
import lanratia.lapaapp.LogUploadCallback;
import lanratia.lapaapp.BestCandidateTask;

/**
 * The fields are public because the listener and task objects built with this service are handed
 * the service itself, and the static accessors below return the same fields to them.
 */
@SuppressLint("NewApi")
public class LapaService extends Service {
    /**
     * startServiceIfNeeded and the job service only use this as a tag. A caller that passes it to
     * isServiceRunning relies on it matching this class's real name.
     */
    public static final String SERVICE_CLASS_NAME = "lanratia.lapaapp.Services.LapaService";

    /**
     * mode holds one of these three values. activate chooses the item and the log tag from it. The
     * two stopSearch methods set the add modes. endAddLapaMode and resetAll set MODE_NORMAL, and
     * candidateCheckTask only runs in MODE_ADD_LAPA_1.
     */
    public static final int MODE_ADD_LAPA_1 = 0;
    public static final int MODE_ADD_LAPA_2 = 1;
    public static final int MODE_NORMAL = 2;
    public static final int RINGER_STATE_ZERO = 0;
    public static final int RINGER_STATE_ONE = 1;
    public static final int RINGER_STATE_TWO = 2;
    public static final long LOCATION_TIMEOUT_MS = 10000;
    public static final int MIN_RSSI = -70;
    public static final int MAX_RANGE_ELAPSED_MS = 20000;
    /**
     * IDLE_STATE is never assigned, so it is 0. ACTIVE_STATE is written into connectionRetries by
     * connect and ADD_LAPA_STATE by updateAddressDevice. removeConnection schedules a
     * ReconnectTask only for ADD_LAPA_STATE, and deactivateActive leaves priority 3 in place only
     * for ACTIVE_STATE.
     */
    public static int IDLE_STATE;
    public static int ACTIVE_STATE = 1;
    public static int ADD_LAPA_STATE = 2;
    /**
     * removeConnection uses this when connectionRetries has no entry for the name, so that case
     * matches neither state.
     */
    public static int NO_VALUE = -1;
    /**
     * Source of LocationEntry ids. After each use the value wraps modulo 99999999, so following
     * 99999998 the next id is 0.
     */
    public static int nextLocationId = 1;
    public static final int FOREGROUND_NOTIFICATION_ID = 1;
    /**
     * Set true after a start request in startServiceIfNeeded and in onStartCommand, and false in
     * onDestroy. startServiceIfNeeded sends a start intent only while it is false.
     */
    public static boolean isRunning;

    /**
     * Made by getOrCreate or startServiceIfNeeded. ComponentFactory hands this object to the
     * system, so the static instance and the running service are one object.
     */
    public static LapaService instance;
    public static final Object INSTANCE_LOCK = new Object();

    /**
     * The same object as this. ConnectTask receives it.
     */
    public final LapaService self = this;
    public BluetoothConnectionManager connectionManager = null;
    public LocationManagerWrapper locationUpdater = null;
    public LapaItem activeLapa = null;
    /**
     * In an add mode this is the only name activate accepts, and endAddLapaMode stops logging for
     * it. Several reset paths set it back to empty.
     */
    public String connectingName = "";

    /**
     * A no-argument Handler binds to the looper of the thread that builds the object, so every
     * post below runs on that thread. resetAll removes all pending posts at once.
     */
    public Handler handler = new Handler();
    public Api api = Api.instance;

    /**
     * Keeps the constructor from registering the Wi-Fi listener a second time on the same object.
     */
    public boolean isConnectedFlag = false;
    public boolean safetyModeOn = true;
    /**
     * Starts as MODE_NORMAL.
     */
    public int mode = 2;
    /**
     * True while the phone is on a Wi-Fi saved as an active paired entry. While it is set, tags
     * keep safety mode off and left-behind alerts are held in pendingBroadcastNames instead of
     * shown. removeConnection recomputes it, and deactivatePaired and resetAll clear it.
     */
    public boolean forceBluetoothEnabled = false;

    /**
     * Set by startActiveSearch and cleared by deactivateActive. handleReady re-enables signal
     * reads for the active lapa only while it is true.
     */
    public boolean activeSearch = false;
    public boolean scanScheduled = false;

    /**
     * Set when ringing starts. While it is true, runRingerRoutine does nothing, so repeated button
     * presses do not restart the ring.
     */
    public boolean ringerForced = false;
    public boolean ringerForcedWarning = false;

    /**
     * -1 means not yet saved. The ringer mode is saved only on the first ring, so a second ring
     * cannot overwrite the user's setting with the forced normal mode.
     */
    public int originalRingerMode = -1;
    public int originalStreamVolume = -1;

    public long lastScanTime = 0;
    public long lastUploadTime = 0;
    /**
     * 2700000 ms is 45 minutes. locationRunnable is posted this long after construction and after
     * every startUpdateLocation call, which pushes it back each time.
     */
    public long locationIntervalMs = 2700000;

    public String lastScannedName = "";
    public String lastUploadedName = "";
    /**
     * Name of the lapa a crowd scan is locating, or empty when there is none. setLocation uploads
     * once this lapa's fix reaches 60 m accuracy or better, and uploadCrowdLocations clears it
     * when that lapa's fix is at most 60 s old.
     */
    public String forceEnableAddress = "";

    public HashSet<String> trackedNames = new HashSet<>();
    /**
     * Add-mode candidates by name. candidateCheckTask fills it, and the stop, end and reset paths
     * clear it.
     */
    public Hashtable<String, RetryState> retryStates = new Hashtable<>();
    public HashSet<String> disconnectedNames = new HashSet<>();
    /**
     * Pending ConnectTask per name, so connect and removeConnection can cancel a previous one
     * before another is posted.
     */
    public Hashtable<String, Runnable> connectTasks = new Hashtable<>();
    /**
     * Pending ReconnectTask per name, posted by removeConnection and cancelled there first.
     */
    public Hashtable<String, Runnable> reconnectTasks = new Hashtable<>();
    /**
     * Per-name mark, ACTIVE_STATE or ADD_LAPA_STATE, read and removed by removeConnection and
     * checked by deactivateActive.
     */
    public Hashtable<String, Integer> connectionRetries = new Hashtable<>();
    public Hashtable<String, Runnable> disconnectTasks = new Hashtable<>();
    /**
     * Locations by "ssid<bssid>". startUpdateLocation uses one of these in place of a fresh fix.
     */
    public HashMap<String, LocationData> cachedWifiLocations = new HashMap<>();

    public Hashtable<String, Runnable> scanTasks = new Hashtable<>();
    /**
     * Names waiting for the public-lapa poller. push adds at the front and add at the back, and
     * enqueueScan posts the poller only when the queue was empty.
     */
    public ConcurrentLinkedDeque<String> scanQueue = new ConcurrentLinkedDeque<>();
    public final IBinder binder = new ServiceBinder();
    /**
     * Names whose left-behind alert was held back while Bluetooth was forced on.
     * updateAddressDevice adds each name at most once, and handlePendingBroadcast and the alert
     * path remove it.
     */
    public ArrayList<String> pendingBroadcastNames = new ArrayList<>();

    /**
     * Name mapped to the time its location was first requested. startUpdateLocation adds own and
     * crowd-scanned lapas here, and setLocation removes the name once a location arrives.
     */
    public ConcurrentHashMap<String, Long> locationUpdateQueue = new ConcurrentHashMap<>();

    public Location lastLocation = null;

    /**
     * Each task is built once, so removeCallbacks with the same object cancels the earlier post
     * and leaves at most one copy pending.
     */
    public Runnable scanRunnable = new BestCandidateTask(this);
    public Runnable ringerRunnable = new RingerTask(this);
    public Runnable queueRunnable = new PublicLapaPoller(this);
    public final Runnable periodicRunnable = new PeriodicTask(this);
    public Runnable locationRunnable = new LocationTask(this);

    public boolean filterRegistered = false;

    public Context appContext = null;

    /**
     * Builds the singleton from the Application, before the system has attached it as a service.
     * It marks the service as started in preferences, creates the connector and location wrapper
     * if missing, starts the Wi-Fi and app monitors, records the current Wi-Fi as a paired entry,
     * and schedules the location, periodic and startup tasks.
     */
    public LapaService(Application application) {
        this.appContext = application;

        AppLogger.logger.debug("Lapa - Service LapaService()");

        SharedPreferences sp = this.appContext.getSharedPreferences("default", Context.MODE_PRIVATE);
        if (!filterRegistered) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("LOGOUT.lapaapp");
            filterRegistered = true;
        }
        // Written on every construction, with apply, so it is saved without blocking.
        sp.edit().putBoolean("is_started", true).apply();

        if (connectionManager == null) {
            connectionManager = new LapaConnector(appContext, new LapaServiceListener(this));
        }

        if (!isConnectedFlag) {
            isConnectedFlag = true;
            WifiMonitor.register(appContext, new WifiEventListener(this));
        }

        // On a connected Wi-Fi an existing entry for the SSID is kept. Otherwise a new inactive
        // entry is created with the BSSID as lapaId. The map is saved either way.
        if (WifiMonitor.isConnected()) {
            PairedLapa pairedLapa = AppState.pairedLapas.get(WifiMonitor.ssid);
            if (pairedLapa != null) {
                AppState.pairedLapas.remove(WifiMonitor.ssid);
            } else {
                pairedLapa = new PairedLapa(WifiMonitor.ssid, WifiMonitor.bssid, false);
                AppState.pairedLapas.put(WifiMonitor.ssid, pairedLapa);
            }
            AppState.pairedLapas.put(WifiMonitor.ssid, pairedLapa);
            AppState.savePairedLapas(appContext);
        }
        // Computed after pairedLapas is updated, so a Wi-Fi just added as inactive gives false.
        forceBluetoothEnabled = this.isForcedBluetoothActive();

        AppMonitor.start((Application) appContext, new AppMonitorListener(this));

        if (locationUpdater == null) {
            locationUpdater = LocationManagerWrapper.getInstance(appContext, new LocationCallback(this));
        }

        // Removing before posting keeps a single pending copy. The periodic task first runs after
        // 300000 ms (5 minutes) and the startup task after 420000 ms (7 minutes).
        handler.removeCallbacks(locationRunnable);
        handler.postDelayed(locationRunnable, locationIntervalMs);

        handler.removeCallbacks(periodicRunnable);
        handler.postDelayed(periodicRunnable, 300000);
        handler.postDelayed(new StartupTask(this), 7 * 60 * 1000);
    }

    /**
     * These static accessors give the task and listener classes the service's handler, queue, API
     * and checks.
     */
    public static Handler getHandler(LapaService service) {
        return service.handler;
    }

    public static ConcurrentLinkedDeque getScanQueue(LapaService service) {
        return service.scanQueue;
    }

    public static boolean checkForcedBluetooth(LapaService service) {
        return service.isForcedBluetoothActive();
    }

    public static Api getApi(LapaService service) {
        return service.api;
    }

    public static LapaService getSelf(LapaService service) {
        return service.self;
    }

    public static void runRinger(LapaService service) {
        service.runRingerRoutine();
    }

    public static boolean isSafetyModeOn(LapaService service) {
        return service.safetyModeOn;
    }

    /**
     * Acts only when the item is one of the user's lapas, a connection exists and its safety mode
     * is on. It marks the name ACTIVE_STATE, raises the connection to priority 3 with the item's
     * firmware, and replaces any pending ConnectTask with a new one that runs after 10 s.
     */
    private void connect(String name) {
        LapaItem lapa = AppState.lapas.get(name);
        BluetoothConnectionManager.DeviceConnection tempConn = this.connectionManager.getConnection(name);
        if (lapa != null && tempConn != null && lapa.safetyMode) {
            this.connectionRetries.put(name, ACTIVE_STATE);
            this.connectionManager.updateConnection(tempConn.address, tempConn.gattName, 3, lapa.firmware);
            if (this.connectTasks.containsKey(name)) {
                this.handler.removeCallbacks(this.connectTasks.get(name));
                this.connectTasks.remove(name);
            }
            ConnectTask connectTask = new ConnectTask(self, name, lapa, tempConn);
            this.handler.postDelayed(connectTask, 10000);
            this.connectTasks.put(name, connectTask);
        }
    }

    /**
     * True only when Wi-Fi is connected and the pairedLapas entry for the current SSID exists and
     * is active. Off Wi-Fi it is always false.
     */
    private boolean isForcedBluetoothActive() {
        boolean result = false;
        if (WifiMonitor.isConnected()) {
            PairedLapa pairedLapa = AppState.pairedLapas.get(WifiMonitor.ssid);
            if (pairedLapa != null && pairedLapa.isActive)
                result = true;
        }
        return result;
    }

    /**
     * Forces the phone audible: it sets the ringer to normal, turns on the speakerphone and raises
     * notification volume to maximum, then posts ringerRunnable after 6900 ms. setRingerMode can
     * throw SecurityException without notification policy access. In that case, on API 23 and up,
     * the policy-access settings screen is opened instead. The alarm notification is shown in both
     * cases.
     */
    private void runRingerRoutine() {
        if (!this.ringerForced) {
            this.ringerForced = true;
            AudioManager audioManager = (AudioManager) this.appContext.getSystemService(Context.AUDIO_SERVICE);
            if (this.originalRingerMode == -1 && audioManager != null) {
                this.originalRingerMode = audioManager.getRingerMode();
            }
            try {
                if (audioManager != null) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(true);
                    // Read before the volume is raised, so it records the user's level at the
                    // moment of this ring.
                    this.originalStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                    if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) < audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)) {
                        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
                    }
                }

                // Cancelling first means a new ring restarts the 6.9 s countdown and does not add
                // a second one.
                this.handler.removeCallbacks(this.ringerRunnable);
                this.handler.postDelayed(this.ringerRunnable, 6900);
            } catch (SecurityException e) {
                NotificationManager notificationManager = (NotificationManager) this.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.startActivity(intent);
                        } catch (SecurityException | NullPointerException exception) {
                            // the settings screen may be unavailable; ignored
                        }
                    }
                }
            }
            BarNotifications.showAlarmNotification(appContext);
        }
    }

    private void startForegroundNotification() {
        PendingIntent broadcastIntent = null;
        // On API 25 and up, tapping the notification sends a broadcast to
        // ForegroundNotificationBroadcastReceiver, which opens the app's notification settings. On
        // older versions the PendingIntent stays null.
        if (Build.VERSION.SDK_INT >= 25) {
            Intent receiverIntent = new Intent(this.appContext, ForegroundNotificationBroadcastReceiver.class);
            broadcastIntent = PendingIntent.getBroadcast(this.appContext, 1, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AppLogger.logger.debug("Lapa - Service startForeground");
        this.startForeground(FOREGROUND_NOTIFICATION_ID, BarNotifications.buildForegroundNotification(this.appContext, broadcastIntent));
        // On API 24 and lower, SecondaryForegroundNotificationService is also started. It goes
        // foreground with the same id 1 and then stops itself.
        if (Build.VERSION.SDK_INT <= 24) {
            this.startService(new Intent(this.appContext, SecondaryForegroundNotificationService.class));
        }
    }

    /**
     * Enters add mode 1 with empty candidate state. deactivateActive runs first so that the
     * current active lapa's log and crowd locations are handled and its priority is lowered while
     * activeLapa still points at it.
     */
    public void stopSearchAndClear() {
        this.deactivateActive();
        this.retryStates.clear();
        this.connectingName = "";
        this.candidateName = "";
        this.disconnectedNames.clear();
        this.mode = MODE_ADD_LAPA_1;
    }

    /**
     * The same reset as stopSearchAndClear, but it enters add mode 2.
     */
    public void stopSearchAndClearAddMode() {
        this.deactivateActive();
        this.retryStates.clear();
        this.disconnectedNames.clear();
        this.connectingName = "";
        this.candidateName = "";
        this.mode = MODE_ADD_LAPA_2;
    }

    /**
     * Only when leaving an add mode does it upload the log kept for connectingName and cancel the
     * best-candidate scan. In every case it then ends the active lapa and returns to MODE_NORMAL.
     */
    public void endAddLapaMode() {
        if (this.mode == MODE_ADD_LAPA_1 || this.mode == MODE_ADD_LAPA_2) {
            BluetoothConnectionManager.LogSession session = this.connectionManager.stopLogging(this.connectingName);
            if (session != null) {
                this.uploadLogs(session);
            }
            // scanScheduled is cleared together with the cancel, so the flag and the pending post
            // agree.
            handler.removeCallbacks(this.scanRunnable);
            scanScheduled = false;
            this.retryStates.clear();
            this.connectingName = "";
        }
        this.deactivateActive();
        this.mode = MODE_NORMAL;
    }

    /**
     * Turns off the active lapa's beep. activeLapa must be set, because its key is read without a
     * null check.
     */
    public void stopActiveConnection() {
        this.connectionManager.setBeep(this.activeLapa.key, false);
    }

    /**
     * Needs activate to have set activeLapa. It does nothing without a connection. A ready
     * connection starts signal reads and broadcasts READY. Otherwise it broadcasts INRANGE
     * followed by CONNECTABLE_CHANGE (with "1" or "0"), or ACTION_GATT_UNREACHABLE when the tag is
     * out of range.
     */
    public void startActiveSearch() {
        if (this.activeLapa != null) {
            AppLogger.logger.debug("Lapa - activate startActiveSearch %s", this.activeLapa.name);
            BluetoothConnectionManager.DeviceConnection conn = this.connectionManager.getConnection(this.activeLapa.key);
            if (conn != null) {
                this.activeSearch = true;
                if (conn.ready) {
                    this.connectionManager.setActiveRssi(this.activeLapa.key, true);
                    AppLogger.logger.debug("Lapa - Active Connection ready ");
                    this.broadcastWithExtras("READY", new String[]{"name", this.activeLapa.key});
                } else {
                    AppLogger.logger.debug("Lapa - activate Active Connection not ready");
                    if (this.connectionManager.rangeDetector.isInRange(this.activeLapa.key)) {
                        this.broadcastWithExtras("INRANGE", new String[]{"name", this.activeLapa.key});
                        String name = this.activeLapa.key;
                        this.broadcastWithExtras("CONNECTABLE_CHANGE", new String[]{"name", name, "connectable", this.connectionManager.isConnectable(name) ? "1" : "0"});
                        AppLogger.logger.debug("Lapa - activate Active Connection inRange");
                    } else {
                        AppLogger.logger.debug("Lapa - activate Active Connection outOfRange");
                        this.broadcastWithExtras("ACTION_GATT_UNREACHABLE", new String[]{"name", this.activeLapa.key});
                    }
                }
            }
        }
    }

    /**
     * Uploads stored crowd locations only while a crowd scan is open, then always stops location
     * updates. locationUpdater must not be null.
     */
    public void uploadScansIfNeeded() {
        if (this.forceEnableAddress.length() > 0) {
            this.uploadCrowdLocations();
        }
        this.locationUpdater.stopLocationUpdates();
    }

    /**
     * Sends every stored location with real coordinates that has not been sent yet. The first pass
     * sets uploadState to 1, so a second call before the callback does not send the same entry
     * again. The second pass writes six strings per entry in this order: name, latitude,
     * longitude, accuracy, age in seconds and an empty field.
     */
    public void uploadCrowdLocations() {
        HashMap<String, LocationEntry> locationEntryHashMap = new HashMap<>();
        for (LocationEntry entry : AppState.lapaLocations.values()) {
            float latitude = entry.latitude;
            int defaultValue = LocationEntry.defaultDelta;
            // A coordinate still equal to defaultDelta (999) means no real fix, so that entry is
            // skipped.
            if (latitude != defaultValue && entry.longitude != defaultValue && entry.uploadState == 0) {
                entry.uploadState = 1;
                locationEntryHashMap.put(entry.name, entry);
            }
        }

        if (locationEntryHashMap.size() > 0) {
            // Six slots per entry, so three entries fill 18 values.
            String[] values = new String[locationEntryHashMap.size() * 6];
            int index = 0;

            for (LocationEntry entry : locationEntryHashMap.values()) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                values[index++] = entry.name;
                values[index++] = "" + entry.latitude;
                values[index++] = "" + entry.longitude;
                values[index++] = "" + entry.accuracy;
                // Long division truncates before rounding. A fix taken 90500 ms ago gives 90.
                long deltaSec = Math.round((TimeUtils.currentTime().longValue() - entry.fetchTime) / 1000L);
                values[index++] = "" + deltaSec;
                values[index++] = "";
                // When the crowd-scanned lapa's fix is at most 60 s old, the scan has done its
                // work. forceEnableAddress is cleared, the forced active scan stops and the
                // connector runs its pending action.
                if (entry.name.equals(this.forceEnableAddress) && deltaSec <= 60L) {
                    this.forceEnableAddress = "";
                    if (this.connectionManager != null) {
                        AppLogger.logger.debug("Lapa - endForceEnableBluetooth insert_scans");
                        this.connectionManager.stopActiveScan();
                        this.connectionManager.runPendingAction();
                    }
                }

                AppLogger.logger.debug("Lapa - Location inserting scans for " + entry.name + " with delta sec " + deltaSec);
            }

            if (AppState.userId == -1) {
                int guestId = AppState.guestUserId;
            }

            // The callback receives the map of entries that were sent.
            this.api.scanStore.scans.insertScans(values, new ApiScanUploadCallback(this, locationEntryHashMap));
        }
    }

    /**
     * Binding clients receive ServiceBinder, whose getService returns this object.
     */
    @Override
    public IBinder onBind(@NonNull Intent intent) {
        AppLogger.logger.debug("Lapa - Service onBind");
        return this.binder;
    }

    /**
     * Once the system creates the service, appContext is reset to the application context.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.logger.debug("Lapa - Service onCreate");
        this.appContext = this.getApplicationContext();
    }

    /**
     * Clears the running flags and posts ReceiverUnbindTask, then asks for a restart. isRunning
     * must already be false, because startServiceIfNeeded sends a start intent only while it is
     * false.
     */
    @Override
    public void onDestroy() {
        AppLogger.logger.error("Lapa - Service onDestroy");
        isRunning = false;
        AppState.serviceActive = false;
        AppState.serviceBound = false;
        AppState.serviceConnected = false;
        this.handler.post(new ReceiverUnbindTask(this));
        this.startServiceIfNeeded(this.appContext);
        super.onDestroy();
    }

    /**
     * startForegroundNotification has to run soon after a startForegroundService call on API 26
     * and up. START_STICKY asks the system to create the service again after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        AppLogger.logger.debug("Lapa - Service onStartCommand");
        this.appContext = this.getApplicationContext();
        this.startForegroundNotification();
        isRunning = true;
        return START_STICKY;
    }

    /**
     * Static wrappers that let task and listener classes reach private methods and state values.
     */
    public static void applySafetyMode(LapaService service, boolean isEnable) {
        service.setSafetyMode(isEnable);
    }

    public static int getIdleState() {
        return IDLE_STATE;
    }

    public static int getActiveState() {
        return ACTIVE_STATE;
    }

    /**
     * Turns on the active lapa's beep. activeLapa must be set.
     */
    public void startActiveConnection() {
        this.connectionManager.setBeep(this.activeLapa.key, true);
    }

    /**
     * Ends the active lapa. Does nothing when there is none.
     */
    public void deactivateActive() {
        if (this.activeLapa != null) {
            AppLogger.logger.debug("Lapa - deactivate %s", this.activeLapa.name);
            this.activeSearch = false;
            if (AppState.lapas.containsKey(this.activeLapa.key)) {
                BluetoothConnectionManager.LogSession session = this.connectionManager.stopLogging(this.activeLapa.key);
                // A log is uploaded only if the session reached ready or lasted more than 15 s. A
                // session from start 1000 to last update 17000 (16 s) qualifies; one lasting 14 s
                // without ready does not.
                if (session != null && (session.readyTime != 0L || session.lastUpdateTime - session.startTime > 15000L)) {
                    this.uploadLogs(session);
                }
            } else if (AppState.publicLapas.containsKey(this.activeLapa.key)) {
                // A public lapa is queued at the front for another poll after 5 s.
                enqueueScan(this.activeLapa.key, 5000, true);
            }

            BluetoothConnectionManager.DeviceConnection conn = this.connectionManager.getConnection(this.activeLapa.key);
            if (conn != null) {
                // A protected lapa falls back to priority 2 only when it has a mark other than
                // ACTIVE_STATE. With ACTIVE_STATE or no mark, its priority is left as it is. An
                // unprotected lapa always falls back to priority 1.
                if (this.activeLapa.safetyMode) {
                    if (this.connectionRetries.containsKey(this.activeLapa.key)) {
                        if (this.connectionRetries.get(this.activeLapa.key) != ACTIVE_STATE) {
                            this.connectionManager.updateConnection(this.activeLapa.key, conn.gattName, 2, conn.firmware);
                        }
                    }
                } else {
                    this.connectionManager.updateConnection(this.activeLapa.key, conn.gattName, 1, conn.firmware);
                }
            }

            // Signal reads, beep, log and crowd-location steps all use activeLapa, so it is
            // cleared last.
            this.connectionManager.setActiveRssi(this.activeLapa.key, false);
            this.connectionManager.setBeep(this.activeLapa.key, false);
            uploadCrowdLocations();
            this.activeLapa = null;
        }
    }

    /**
     * Locates a lapa for the crowd upload. With a stored location at most 30 s old, it uploads
     * right away. Otherwise it uploads what is stored if there is neither Wi-Fi nor location, or
     * it marks the lapa as the crowd-scan target and forces Bluetooth on. Then it either takes a
     * location now (the tag is in range) or starts an active scan. connectionManager being null
     * skips everything.
     */
    public void crowdScan(String name) {
        if (this.connectionManager != null) {
            if (!AppState.lapaLocations.containsKey(name) || TimeUtils.currentTime() - AppState.lapaLocations.get(name).fetchTime > 30000L) {
                boolean locationAvailable = LocationManagerWrapper.getInstance(this.appContext, null).refreshLocationAvailable();
                if (!WifiMonitor.isConnected() && !locationAvailable) {
                    this.uploadCrowdLocations();
                } else {
                    AppLogger.logger.debug("Lapa - CrowdScan updating Location for %s", name);
                    this.forceEnableAddress = name;
                    // 60000 ms when location is available, otherwise 240000 ms. The same value
                    // times both the forced Bluetooth and the active scan.
                    int timeout = locationAvailable ? 60000 : 60000 * 4;
                    this.connectionManager.forceEnableBluetooth(timeout);
                    if (this.connectionManager.rangeDetector.isInRange(name)) {
                        AppLogger.logger.debug("Lapa - CrowdScan updating inRange startUpdateLocation %s", name);
                        this.startUpdateLocation(name, true, false);
                    } else {
                        this.connectionManager.startActiveScan(timeout);
                        AppLogger.logger.debug("Lapa - CrowdScan bluetooth.proximity.outRange for %s", name);
                    }
                }
            } else {
                AppLogger.logger.debug("Lapa - CrowdScan uploading Locations " + name + " < " + 30 + " * 1000");
                this.uploadCrowdLocations();
            }
        }
    }

    /**
     * This counts protected items in lapas. Connection state is not read.
     */
    public int countReadyConnections() {
        int result = 0;
        for (LapaItem data : AppState.lapas.values()) {
            if (data.safetyMode) {
                ++result;
            }
        }
        return result;
    }

    public static String getServiceClassName() {
        return SERVICE_CLASS_NAME;
    }

    public static boolean setSafetyModeOn(LapaService service, boolean isOn) {
        service.safetyModeOn = isOn;
        return isOn;
    }

    /**
     * Returns the ready flag of the active lapa's connection, or false when there is no
     * connection. activeLapa must be set.
     */
    public boolean isActiveConnectionReady(String name) {
        BluetoothConnectionManager.DeviceConnection conn = this.connectionManager.getConnection(this.activeLapa.key);
        return conn == null ? false : conn.ready;
    }

    /**
     * Asks the connector to power off the named device.
     */
    public void refreshConnection(String name) {
        this.connectionManager.powerOffDevice(name);
    }

    public static void enqueueScanFor(LapaService service, String name, int afterMillis, boolean atFront) {
        service.enqueueScan(name, afterMillis, atFront);
    }

    /**
     * Sends the new safety mode only to protected lapas whose connection is ready. Other tags keep
     * their current setting.
     */
    private void setSafetyMode(boolean isEnable) {
        for (LapaItem info : AppState.lapas.values()) {
            if (info.safetyMode) {
                BluetoothConnectionManager.DeviceConnection conn = this.connectionManager.getConnection(info.key);
                if (conn != null && conn.ready) {
                    AppLogger.logger.debug("Lapa - toggleSafetyMode %s %s", conn.address, Boolean.toString(isEnable));
                    this.connectionManager.setSafetyMode(conn.address, isEnable);
                }
            }
        }
    }

    /**
     * Returns true whenever the current Wi-Fi is paired, whether or not anything changed. Safety
     * mode goes off on all tags only when Bluetooth was not yet forced, the pair is active and its
     * lapaId equals name.
     */
    private boolean enableSafetyIfNeeded(String name) {
        if (WifiMonitor.isConnected()) {
            String ssid = WifiMonitor.ssid;
            PairedLapa pairedLapa = AppState.pairedLapas.get(ssid);
            if (pairedLapa != null) {
                if (!this.forceBluetoothEnabled && pairedLapa.isActive && pairedLapa.lapaId.equals(name)) {
                    this.forceBluetoothEnabled = true;
                    this.setSafetyMode(false);
                }

                return true;
            }
        }

        return false;
    }

    public static void connectLapa(LapaService service, String name) {
        service.connect(name);
    }

    /**
     * namevals holds name and value pairs, so {"name", "A1"} adds one extra. An odd length makes
     * the last lookup go past the end of the array. An empty array sends the bare action.
     */
    public void broadcastWithExtras(String action, String[] namevals) {
        Intent intent = new Intent(action);

        for (int i = 0; i < namevals.length; i += 2) {
            intent.putExtra(namevals[i], namevals[i + 1]);
        }
        this.appContext.sendBroadcast(intent);
    }

    /**
     * Sends only for a signed-in user (userId above -1). A session with startTime 0 is logged as
     * an error and dropped.
     */
    private void uploadLogs(BluetoothConnectionManager.LogSession log) {
        if (AppState.userId > -1) {
            if (log.startTime == 0L) {
                AppLogger.logger.error("Lapa - Logs uploadLogs error log.getStartTime() == 0");
                return;
            }

            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(log.startTime);
            // Times are in UTC and built from Calendar fields. Month adds 1 because Calendar
            // months start at 0. Fields are not zero-padded, so minute 5 prints as 5, not 05.
            String startTime = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
            cal.setTimeInMillis(log.lastUpdateTime);
            String lastUpdateText = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
            String loggedText = "";
            // Optional milestones left at 0 are sent as empty strings.
            if (log.loggedTime > 0L) {
                cal.setTimeInMillis(log.loggedTime);
                loggedText = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
            }

            String inRangeText = "";
            if (log.inRangeTime > 0L) {
                cal.setTimeInMillis(log.inRangeTime);
                inRangeText = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
            }

            String connectedText = "";
            if (log.connectedTime > 0L) {
                cal.setTimeInMillis(log.connectedTime);
                connectedText = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
            }

            String readyText = "";
            if (log.readyTime > 0L) {
                cal.setTimeInMillis(log.readyTime);
                readyText = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
            }

            // The log text is cut to at most 800 characters. The item id is sent only when
            // lapas holds the address.
            String[] vals = new String[]{log.logId + "", AppState.lapas.containsKey(log.address) ? "" + AppState.lapas.get(log.address).id : "", startTime, lastUpdateText, inRangeText, loggedText, connectedText, readyText, log.log.substring(0, Math.min(log.log.length(), 800)), log.connected ? "1" : "0", log.inRange ? "1" : "0", log.ready ? "1" : "0", !log.activeMode ? "0" : "1"};
            String versionName;

            try {
                versionName = this.appContext.getPackageManager().getPackageInfo(this.appContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException exception) {
                AppLogger.logger.error("Lapa - Exception %s", exception.getMessage());
                versionName = "";
            }

            // Defaults to 0 when the counter has never been written.
            int gattProblems = this.appContext.getSharedPreferences("default", Context.MODE_PRIVATE).getInt("num_gatt_problems", 0);
            this.api.logStore.logs.uploadLogs(AppState.userId, vals, gattProblems, versionName, new LogUploadCallback(this));
        }
    }

    /**
     * Raises a left-behind alert. The ADD_LAPA_STATE mark makes a later removeConnection schedule
     * a reconnect. Without a connection only the mark is written.
     */
    public void updateAddressDevice(String name) {
        this.connectionRetries.put(name, ADD_LAPA_STATE);
        if (this.connectionManager.getConnection(name) != null) {
            if (this.forceBluetoothEnabled) {
                // While forced Bluetooth is on, the device is only recorded, and no notification
                // is shown. A name is recorded once, so one remove clears it.
                if (!this.pendingBroadcastNames.contains(name)) {
                    this.pendingBroadcastNames.add(name);
                }
            } else {
                // Clears any held copy of this alert, because it is now being shown.
                this.pendingBroadcastNames.remove(name);
                new Intent(this.appContext, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NotificationManager notificationManager = (NotificationManager) this.appContext.getSystemService(Context.NOTIFICATION_SERVICE);

                // On API 23 and up, without notification policy access, the settings screen is
                // opened before the notification is posted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                        try {
                            Intent settingsIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.startActivity(settingsIntent);
                        } catch (SecurityException | NullPointerException exception) {
                            // the settings screen may be unavailable; ignored
                        }
                    }
                }

                // Only the user's own lapas get a notification. An unknown name is only marked.
                LapaItem lapa = AppState.lapas.get(name);
                if (lapa != null) {
                    BarNotifications.showLapaNotification(this.appContext, lapa.id, lapa.key, lapa.name, this.forceBluetoothEnabled);
                }
            }
        }
    }

    /**
     * Brings the connector in line with AppState.lapas in three passes. It disconnects addresses
     * that are no longer lapas, updates firmware where it differs while keeping the priority, and
     * creates connections for lapas that have none.
     */
    public void resetConnections() {
        for (BluetoothConnectionManager.DeviceConnection conn : this.connectionManager.getConnections()) {
            if (!AppState.lapas.containsKey(conn.address)) {
                AppLogger.logger.debug("Lapa - resetConnections unsetConnection %s", conn.address);
                this.connectionManager.scheduleDisconnect(conn.address);
            }
        }

        for (BluetoothConnectionManager.DeviceConnection conn : this.connectionManager.getConnections()) {
            LapaItem lapa = AppState.lapas.get(conn.address);
            if (lapa != null && lapa.firmware != conn.firmware) {
                AppLogger.logger.debug("Lapa - resetConnections setConnection %s", lapa.name);
                this.connectionManager.updateConnection(lapa.key, conn.gattName, conn.priority, lapa.firmware);
            }
        }

        // Missing connections are collected first, so the creation loop does not change the
        // connector while it is still being read.
        ArrayList<String> connections = new ArrayList<>();
        for (LapaItem lapa : AppState.lapas.values()) {
            if (this.connectionManager.getConnection(lapa.key) == null) {
                connections.add(lapa.key);
            }
        }

        if (connections.size() > 0) {
            for (String name : connections) {
                String encryptedId = this.api.getHelper().encryptLapaId(name);
                if (AppState.lapas.containsKey(name)) {
                    LapaItem lapa = AppState.lapas.get(name);
                    // The active lapa gets priority 3, a protected one 2 and any other 1. The name
                    // given to the connection is the encrypted lapa id.
                    if (this.activeLapa != null && this.activeLapa.key.equals(lapa.key)) {
                        this.connectionManager.updateConnection(name, encryptedId, 3, lapa.firmware);
                        continue;
                    }

                    if (lapa.safetyMode) {
                        this.connectionManager.updateConnection(name, encryptedId, 2, lapa.firmware);
                        continue;
                    }
                    this.connectionManager.updateConnection(name, encryptedId, 1, lapa.firmware);
                    continue;
                }
                AppLogger.logger.debug("Lapa - encrypt_lapaIds !Globals.hashLapas.containsKey %s", name);
            }
        }
    }

    public static LapaService getInstance() {
        return instance;
    }

    /**
     * Handles a lost connection. It cancels any pending reconnect and connect task and reads and
     * removes the name's mark, then resets the tag according to its safety mode.
     */
    public void removeConnection(String name) {
        if (this.reconnectTasks.containsKey(name)) {
            this.handler.removeCallbacks(this.reconnectTasks.get(name));
            this.reconnectTasks.remove(name);
        }

        // NO_VALUE stands in when there is no mark, so it matches neither state below.
        int keyVal = NO_VALUE;
        if (this.connectionRetries.containsKey(name)) {
            keyVal = this.connectionRetries.get(name);
        }
        this.connectionRetries.remove(name);
        if (this.connectTasks.containsKey(name)) {
            this.handler.removeCallbacks(this.connectTasks.get(name));
            this.connectTasks.remove(name);
        }

        LapaItem lapa = AppState.lapas.get(name);
        if (lapa != null) {
            BluetoothConnectionManager.DeviceConnection connection = this.connectionManager.getConnection(name);
            if (connection != null) {
                if (lapa.safetyMode) {
                    // The active lapa keeps its priority. The address is compared ignoring case.
                    if (this.activeLapa == null || !this.activeLapa.key.equalsIgnoreCase(connection.address)) {
                        this.connectionManager.updateConnection(name, connection.gattName, 2, connection.firmware);
                    }

                    // Recomputed first, so the safety-mode choice below uses the current Wi-Fi.
                    this.forceBluetoothEnabled = this.isForcedBluetoothActive();
                    // After a left-behind alert (ADD_LAPA_STATE) that is not being held back, a
                    // reconnect runs after 10 s. Otherwise safety mode is turned on unless
                    // Bluetooth is forced.
                    if (keyVal == ADD_LAPA_STATE && !this.pendingBroadcastNames.contains(name)) {
                        ReconnectTask reconnectTask = new ReconnectTask(this, name);
                        this.reconnectTasks.put(name, reconnectTask);
                        this.handler.postDelayed(reconnectTask, 10000L);
                    } else {
                        this.connectionManager.setSafetyMode(name, !this.forceBluetoothEnabled);
                    }
                } else {
                    this.connectionManager.setSafetyMode(name, false);
                    if (this.activeLapa == null || !this.activeLapa.key.equalsIgnoreCase(connection.address)) {
                        this.connectionManager.updateConnection(name, connection.gattName, 1, connection.firmware);
                    }
                }
            }
        }
    }

    /**
     * Scans at most 50 entries from getRunningServices and compares class names. A null
     * ActivityManager gives false.
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            for (ActivityManager.RunningServiceInfo service : am.getRunningServices(50)) {
                if (service.service.getClassName().equals(serviceClassName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Used when the system creates the object without ComponentFactory. Such an object has no
     * appContext until onCreate, and its connector and location wrapper stay null.
     */
    public LapaService() {
    }

    /**
     * Makes a lapa the active one and returns whether it did. Returns false when no item matches
     * or the item is already active.
     */
    public boolean activate(String name, LapaTheme theme) {
        AppLogger.logger.debug("Lapa - activate %s %s", name, this.mode);
        LapaItem info = null;
        // In normal mode, the user's lapas are searched first, then public ones.
        if (this.mode == MODE_NORMAL) {
            info = AppState.lapas.get(name);
            if (info == null) {
                info = AppState.publicLapas.get(name);
            }
        } else if ((this.mode == MODE_ADD_LAPA_1 || this.mode == MODE_ADD_LAPA_2) && this.connectingName.equals(name)) {
            // In an add mode, a temporary item is made only for connectingName, with firmware 1
            // and isAdding set.
            info = new LapaItem();
            info.firmware = 1;
            info.key = name;
            info.isAdding = true;
            info.index = AppState.getLapaIndex(name);
            info.theme = theme;
        }

        if (info != null && (this.activeLapa == null || !this.activeLapa.key.equals(info.key))) {
            this.activeLapa = info;
            // The log tag follows the mode: "scan", "addlapa2" or "addlapa1".
            this.connectionManager.startLogging(this.activeLapa.key, this.mode == MODE_NORMAL ? "scan" : this.mode == MODE_ADD_LAPA_2 ? "addlapa2" : "addlapa1");
            BluetoothConnectionManager.DeviceConnection conn = this.connectionManager.getConnection(name);

            // An existing connection is raised to priority 3. Otherwise a new one is made with the
            // encrypted id and firmware 1.
            if (conn != null) {
                this.connectionManager.updateConnection(name, conn.gattName, 3, conn.firmware);
            } else {
                this.connectionManager.updateConnection(this.activeLapa.key, this.api.getHelper().encryptLapaId(this.activeLapa.key), 3, 1);
            }

            return true;
        } else {
            AppLogger.logger.debug("Lapa - activate FAILED");
            if (this.mode == MODE_NORMAL) {
                AppLogger.logger.debug("Lapa - activate FAILED  mode == NORMAL");
            } else {
                AppLogger.logger.debug("Lapa - activate FAILED  mode == ADD_LAPA");
            }

            return false;
        }
    }

    /**
     * Unknown or unchanged entries are ignored. The new flag is saved before being applied, so it
     * is already stored when the safety-mode change runs.
     */
    public void setPairedLapaActive(String name, boolean isChecked) {
        PairedLapa pairedLapa = AppState.pairedLapas.get(name);
        if (pairedLapa != null) {
            if (isChecked == pairedLapa.isActive) {
                return;
            }

            pairedLapa.isActive = isChecked;
            AppState.savePairedLapas(this.appContext);
            if (isChecked) {
                this.enableSafetyIfNeeded(name);
            } else {
                this.deactivatePaired(name);
            }
        }
    }

    /**
     * Acts only while Bluetooth is forced. It stays forced only when Wi-Fi is connected and the
     * current SSID's entry is still active. Safety mode turns back on when the current entry's
     * lapaId equals name. The screen is told to refresh with an extra-less broadcast.
     */
    public void deactivatePaired(String name) {
        if (this.forceBluetoothEnabled) {
            PairedLapa pairedLapa = null;
            if (WifiMonitor.isConnected()) {
                String ssid = WifiMonitor.ssid;
                pairedLapa = AppState.pairedLapas.get(ssid);
                if (pairedLapa == null || !pairedLapa.isActive) {
                    this.forceBluetoothEnabled = false;
                }
            } else {
                this.forceBluetoothEnabled = false;
            }

            if (pairedLapa != null && pairedLapa.lapaId.equals(name)) {
                this.setSafetyMode(true);
            }

            this.broadcastWithExtras(SilentSpotsFragment.ACTION_UPDATE, new String[0]);
        }
    }

    /**
     * The size is read before adding, and the poller is posted only when the queue was empty.
     * Example: enqueueing A with 5000 into an empty queue posts the poller in 5 s. Enqueueing B
     * with 100 right after only queues B, and the 5 s post stays.
     */
    private void enqueueScan(final String name, int afterMillis, boolean atFront) {
        int queueSize = this.scanQueue.size();
        if (atFront) {
            this.scanQueue.push(name);
        } else {
            this.scanQueue.add(name);
        }

        if (queueSize == 0) {
            this.handler.removeCallbacks(queueRunnable);
            this.handler.postDelayed(queueRunnable, afterMillis);
        }
    }

    /**
     * Each call pushes the 45-minute location task back.
     */
    public void startUpdateLocation(String name, boolean allowWifi, boolean needBattery) {
        AppLogger.logger.debug("Lapa - Location startUpdateLocation for %s" + " " + " forceGps: %s", name, needBattery);
        if (this.locationUpdater != null) {
            this.handler.removeCallbacks(locationRunnable);
            this.handler.postDelayed(locationRunnable, locationIntervalMs);
            // Shortcut: on Wi-Fi with an rssi of at least 2 and a cached location for this
            // network, the cached location is used without asking for a fix. Battery-mode requests
            // and allowWifi false skip the shortcut.
            if (allowWifi && !needBattery && WifiMonitor.isConnected() && WifiMonitor.rssi >= 2) {
                LocationData data = this.cachedWifiLocations.get(WifiMonitor.ssid + "<" + WifiMonitor.bssid + ">");
                if (data != null) {
                    for (String inRangeName : this.connectionManager.rangeDetector.getInRangeNames()) {
                        long elapsedTime = this.connectionManager.rangeDetector.getElapsedTime(inRangeName);
                        // Only tags seen in range within the last 20 s get the cached location. -1
                        // means never seen.
                        if (elapsedTime > -1L && elapsedTime < 20000L) {
                            AppLogger.logger.debug("Lapa - Location from Wifi %s Location for %s" + " " + " elapsedTime: %s", WifiMonitor.ssid, inRangeName, elapsedTime);
                            this.setLocation(inRangeName, data.latitude, data.longitude, data.accuracy);
                        }
                    }
                    if (name.length() > 0 && name.equals(this.forceEnableAddress)) {
                        this.uploadCrowdLocations();
                    }
                    // The shortcut returns without a location request even if no tag qualified.
                    return;
                }
            }

            // A fix is requested for own lapas, the crowd-scan target, battery requests, or in
            // normal mode when no active lapa is waiting on a connection that is not ready.
            if (AppState.lapas.containsKey(name) || name.equals(this.forceEnableAddress) || needBattery || this.mode == MODE_NORMAL && (this.activeLapa == null || this.connectionManager.getConnection(this.activeLapa.key) == null || this.connectionManager.getConnection(this.activeLapa.key).ready)) {
                // Only a name already present keeps its first request time. An empty name is never
                // queued.
                if (name.length() > 0 && (AppState.lapas.containsKey(name) || name.equals(this.forceEnableAddress)) && !this.locationUpdateQueue.containsKey(name)) {
                    AppLogger.logger.debug("Lapa - Location add to updateLocationQueue %s", name);
                    this.locationUpdateQueue.put(name, TimeUtils.currentTime());
                }

                // allowWifi asks for one fix with a 45000 ms limit. Otherwise continuous updates
                // start, and uploadScansIfNeeded stops them.
                if (allowWifi) {
                    this.locationUpdater.requestLocationOnce(45000);
                } else {
                    String tag = SERVICE_CLASS_NAME;
                    this.locationUpdater.startLocationUpdates();
                }
            }
        }
    }

    /**
     * Stores a fix for a tag and may finish a crowd scan.
     */
    public void setLocation(String name, float lat, float lng, int accuracy) {
        this.locationUpdateQueue.remove(name);
        // A stored location under 20 s old is replaced only if the new accuracy is both more than
        // 10 m better and under 75% of the old one. With old 40, new must be below 30: 29
        // replaces, 30 does not. With old 100, new must be below 75.
        if (AppState.lapaLocations.containsKey(name) && TimeUtils.currentTime() - AppState.lapaLocations.get(name).fetchTime <= 20000L) {
            // keep the stored location unless the new one is clearly more accurate
            if (!(accuracy < AppState.lapaLocations.get(name).accuracy - 10.0F)) {
                return;
            }
            double previousAccuracy = AppState.lapaLocations.get(name).accuracy;
            if (!(accuracy < previousAccuracy * 0.75)) {
                return;
            }
        }

        // rssi stays 0 without a connector, so the accuracy is not widened.
        int rssi = 0;
        if (this.connectionManager != null) {
            rssi = this.connectionManager.getRssi(name);
        }

        AppLogger.logger.debug("Lapa - Location setLocation for " + name + " " + lat + ";" + lng + ";" + (accuracy + rssi));
        LocationEntry locationEntry = new LocationEntry(name, lat, lng, accuracy, TimeUtils.currentTime(), rssi);
        // Only tag and beacon device types are stored and saved. Other names are dropped after
        // leaving the queue.
        if (LapaItem.getDeviceType(name) == LapaItem.DEVICE_TYPE_TAG || LapaItem.getDeviceType(name) == LapaItem.DEVICE_TYPE_BEACON) {
            AppState.lapaLocations.put(name, locationEntry);
            AppState.saveLocations(this.appContext);
            if (this.activeLapa != null && this.activeLapa.key.equals(name)) {
                this.broadcastWithExtras("LOCATION_CHANGED", new String[]{"name", this.activeLapa.key});
            }

            // The threshold checks the widened accuracy, so a 50 m fix at rssi -60 becomes 65 m
            // and does not trigger the upload.
            if (this.forceEnableAddress.length() > 0 && this.forceEnableAddress.equals(name) && AppState.lapaLocations.get(name).accuracy <= 60.0F) {
                AppLogger.logger.debug("Lapa - Location uploading CrowdLocation for " + name + " delta:" + (TimeUtils.currentTime().longValue() - AppState.lapaLocations.get(name).fetchTime));
                this.uploadCrowdLocations();
            }
        }
    }

    /**
     * Removes every pending post on the handler, including the location, periodic and startup
     * tasks, so none of them run again until something posts them. It then returns to normal mode
     * and clears the connector and range state.
     */
    public void resetAll(boolean force) {
        this.handler.removeCallbacksAndMessages(null);
        this.activeLapa = null;
        this.connectingName = "";
        this.mode = MODE_NORMAL;
        this.connectionRetries.clear();
        this.forceBluetoothEnabled = false;
        this.pendingBroadcastNames.clear();
        BarNotifications.cancelAll(this.appContext);
        this.trackedNames.clear();
        this.connectionManager.rangeDetector.clear();
        this.connectionManager.reset();
    }

    /**
     * Double-checked creation under INSTANCE_LOCK. Only the call that builds the object also asks
     * for the service to start.
     */
    public static LapaService getOrCreate(Application application) {
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new LapaService(application);
                    instance.startServiceIfNeeded((Context) application);
                }
            }
        }
        return instance;
    }

    /**
     * Makes sure the singleton exists and asks the system to start the service while it is not
     * running. On API 26 and up this uses startForegroundService, and an IllegalStateException
     * from the start is logged. On API 24 and up it then schedules the periodic job if none is
     * pending, whether or not a start was sent.
     */
    public static void startServiceIfNeeded(Context context) {
        String tag = SERVICE_CLASS_NAME;
        try {
            if (!isRunning) {
                try {
                    if (instance == null) instance = new LapaService((Application) context.getApplicationContext());
                    Intent intent = new Intent(context, LapaService.class);
                    if (Build.VERSION.SDK_INT >= 26) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                    // Set when the request is sent, before onStartCommand runs, so a second call
                    // in between does not send another.
                    isRunning = true;
                    String startedTag = SERVICE_CLASS_NAME;
                } catch (IllegalStateException e) {
                    String errorTag = SERVICE_CLASS_NAME;
                    String message = "Lapa - Service startService exception " + e.getLocalizedMessage();
                    AppLogger.logger.error(message);
                }
            }
        } catch (IllegalStateException e) {
            String errorTag = SERVICE_CLASS_NAME;
            String message = "Lapa - Service startForegroundService exception " + e.getLocalizedMessage();
            AppLogger.logger.error(message);
        }
        if (Build.VERSION.SDK_INT >= 24 && !isJobScheduled(context, LapaJobService.class.getName())) {
            LapaJobService.schedule(context);
        }
    }

    /**
     * True when any pending job targets the given service class name.
     */
    @RequiresApi(api = 21)
    public static boolean isJobScheduled(Context context, String serviceClassName) {
        for (JobInfo info : ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (info.getService().getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A persisted job that runs every 900000 ms (15 minutes) and only makes sure the singleton
     * exists, which in turn starts the service and keeps the job scheduled.
     */
    @TargetApi(24)
    @RequiresApi(api = 24)
    public static class LapaJobService extends JobService {
        public static final int JOB_ID = 1;

        public static void schedule(Context context) {
            String tag = LapaService.SERVICE_CLASS_NAME;
            ComponentName name = new ComponentName(context, LapaJobService.class);
            // Scheduling with job id 1 replaces any earlier job with that id. Persisting across
            // reboot requires the RECEIVE_BOOT_COMPLETED permission.
            JobInfo info = new JobInfo.Builder(1, name).setPeriodic(900000L).setPersisted(true)
                    .setTriggerContentMaxDelay(0L).build();
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(info);
        }

        @Override
        public void onCreate() {
            String tag = LapaService.SERVICE_CLASS_NAME;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public boolean onStartJob(JobParameters parameters) {
            // getOrCreate creates and starts the service only when no instance exists yet.
            LapaService.getOrCreate(getApplication());
            // The work is done above, so false tells JobScheduler this run has ended.
            return false;
        }

        /**
         * false means this stopped run is not retried. The periodic schedule continues.
         */
        @Override
        public boolean onStopJob(JobParameters parameters) {
            String tag = LapaService.SERVICE_CLASS_NAME;
            return false;
        }
    }

    /**
     * Returned by onBind, so a bound client can reach this object.
     */
    public class ServiceBinder extends Binder {
        public LapaService getService() {
            return LapaService.this;
        }
    }

    /**
     * Posts an empty foreground notification with id 1 and stops itself at once. Its onDestroy
     * removes its own foreground notification.
     */
    public static class SecondaryForegroundNotificationService extends Service {
        @Override
        public void onCreate() {
            super.onCreate();
            this.startForeground(1, new Notification.Builder(this).getNotification());
            this.stopSelf();
        }

        @Override
        public void onDestroy() {
            this.stopForeground(true);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * A location recorded for one lapa. It is stored in AppState.lapaLocations and read by the
     * crowd upload and the map.
     */
    public static class LocationEntry {
        public static int defaultDelta = 999;
        public long id = 0L;
        public String name = "";
        public long fetchTime = 0L;
        public float latitude;
        public float longitude;
        public float accuracy;
        /**
         * 0 means not yet sent. uploadCrowdLocations sets 1 when the entry goes into an upload.
         */
        public int uploadState;
        /** The map's accuracy circle (m): the accuracy as widened by the signal. */
        public float radius;
        /** Where the fix came from: 0 this phone, 2 a server location report. */
        public int source;

        /**
         * Takes the id from the shared counter and widens accuracy by the signal. Zero or positive
         * rssi leaves it unchanged.
         */
        public LocationEntry(String name, float lat, float lng, int accuracy, long fetchTime, int rssi) {
            this.latitude = defaultDelta;
            this.longitude = defaultDelta;
            this.accuracy = defaultDelta;
            this.uploadState = 0;
            this.id = nextLocationId;
            nextLocationId = (nextLocationId + 1) % 99999999;
            this.name = name;
            this.latitude = lat;
            this.longitude = lng;
            this.fetchTime = fetchTime;
            this.accuracy = accuracy;
            // weaker signals widen the reported accuracy radius
            if (rssi < 0) {
                int negativeRssi = Math.abs(rssi);
                if (negativeRssi < 50) {
                    // Integer division before rounding: rssi -47 adds 4, -49 adds 4 and -50 moves
                    // to the other branch and adds 5. From rssi -70 the widening is 70 - 50 + 5 =
                    // 25, so 20 m becomes 45 m.
                    this.accuracy = this.accuracy + (float) Math.round((float) (negativeRssi / 10));
                } else {
                    this.accuracy = this.accuracy + (float) Math.round(negativeRssi - 50 + 5);
                }
            }
            // radius starts equal to the widened accuracy.
            this.radius = this.accuracy;
        }
    }

    /**
     * Opens this app's notification settings when the foreground notification is tapped.
     */
    public static class ForegroundNotificationBroadcastReceiver extends BroadcastReceiver {
        public ForegroundNotificationBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Intent settingsIntent = new Intent();
            settingsIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From API 26 the settings screen reads the package from EXTRA_APP_PACKAGE. Older
            // versions read app_package and app_uid.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                AppLogger.logger.error("Lapa - ForegroundNotificationBroadcastReceiver onReceive");
                settingsIntent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            } else {
                settingsIntent.putExtra("app_package", context.getPackageName());
                settingsIntent.putExtra("app_uid", context.getApplicationInfo().uid);
            }

            context.startActivity(settingsIntent);
        }
    }

    /**
     * A saved Wi-Fi entry in AppState.pairedLapas, keyed by SSID. The service constructor stores
     * the BSSID in lapaId. isActive makes the network force Bluetooth on and tag safety mode off.
     */
    public static class PairedLapa {
        public String lapaName;
        public String lapaId;
        public long pairedTime;
        public boolean isActive;

        public PairedLapa(String lapaName, String lapaId, boolean isActive) {
            this.lapaName = "";
            this.lapaId = "";
            this.pairedTime = 0L;
            this.isActive = false;
            this.lapaId = lapaId;
            this.isActive = isActive;
            this.pairedTime = TimeUtils.currentTime();
        }

        /**
         * Shorthand with an empty name.
         */
        public PairedLapa(String lapaId, boolean isActive) {
            this("", lapaId, isActive);
        }
    }

    /**
     * Add-mode candidate state. retryCount starts at 1, and each setStateValue or incrementRetry
     * adds one.
     */
    public class RetryState {
        public int stateValue = 0;
        public int retryCount = 0;
        public String name = "";
        // The candidate's name and strongest signal, as the best-candidate task reads them.
        public String lapaName = "";
        /**
         * -99999 is below any real reading, so the first measurement is always stronger.
         */
        public int rssi = -99999;

        public RetryState(String name, int initialState) {
            this.stateValue = initialState;
            this.lapaName = name;
            this.name = name;
            this.retryCount = 1;
        }

        public void setStateValue(int newState) {
            this.stateValue = newState;
            ++this.retryCount;
        }

        public void incrementRetry() {
            ++this.retryCount;
        }
    }

    // ---- The members the listeners, tasks and screens use ----

    /** connectionStates: a lapa whose safety mode is on in the tag is STATE_ACTIVE. */
    public static final int STATE_INACTIVE = 0;
    /**
     * connectionStates holds these two values by name.
     */
    public static final int STATE_ACTIVE = 1;

    public Hashtable<String, Runnable> outOfRangeTasks = new Hashtable<>();
    public HashSet<String> notifiedLapas = new HashSet<>();
    public Hashtable<String, Integer> connectionStates = new Hashtable<>();
    public Hashtable<String, Runnable> buttonTasks = new Hashtable<>();
    public boolean keepActiveConnection = false;
    public String statusName = "";
    public String statusValue = "";
    /** The BSSID of the last Wi-Fi location upload (its SSID is kept in connectingName). */
    public String pendingName = "";

    // Adding a lapa: pre-candidates are unknown tags seen nearby (counted), candidates (in
    // retryStates) the ones seen most; the strongest of them becomes the lapa being added.
    public String candidateName = "";
    public String activeLapaName = "";
    /** Told when a lapa saved on the edit screen is public (set by whoever shows public lapas). */
    public PublicLapaListener publicListener = null;
    public HashMap<String, AddCandidate> preCandidates = new HashMap<>();
    public HashSet<String> rejectedCandidates = new HashSet<>();
    public boolean candidateCheckPending = false;
    public boolean logUploadPending = false;
    /**
     * Turns the most-seen pre-candidates into candidates, only in MODE_ADD_LAPA_1. Every
     * pre-candidate whose count equals the highest is kept, so A=3, B=3, C=1 keeps A and B. With
     * none, nothing is added. Pre-candidates are then cleared and the best-candidate scan runs
     * now, replacing any pending post.
     */
    public Runnable candidateCheckTask = () -> {
        // Cleared first, so a new check can be scheduled even if the mode test returns early.
        candidateCheckPending = false;
        if (mode != MODE_ADD_LAPA_1) {
            return;
        }
        int bestCount = 0;
        for (AddCandidate candidate : preCandidates.values()) {
            bestCount = Math.max(bestCount, candidate.count);
        }
        for (AddCandidate candidate : preCandidates.values()) {
            if (candidate.count == bestCount) {
                RetryState state = new RetryState(candidate.name, 0);
                state.rssi = candidate.rssi;
                retryStates.put(candidate.name, state);
            }
        }
        preCandidates.clear();
        handler.removeCallbacks(scanRunnable);
        handler.post(scanRunnable);
    };

    /**
     * An unknown tag seen while adding. count starts at 1 and grows with each sighting.
     */
    public class AddCandidate {
        public String name;
        public int rssi;
        public int count = 1;

        public AddCandidate(String name, int rssi) {
            this.name = name;
            this.rssi = rssi;
        }

        /** A stronger reading. */
        public void update(int rssi) {
            // The stored rssi is replaced, not compared, so the caller decides which reading is
            // stronger.
            this.rssi = rssi;
            ++this.count;
        }

        public void increment() {
            ++this.count;
        }
    }

    /**
     * These aliases forward to getApi, activate and startUpdateLocation.
     */
    public static Api getDataManager(LapaService service) {
        return getApi(service);
    }

    public boolean selectLapa(String name, LapaTheme theme) {
        return activate(name, theme);
    }

    public void updateLocation(String name, boolean allowWifi, boolean needBattery) {
        startUpdateLocation(name, allowWifi, needBattery);
    }

    /** A lapa's settings changed (e.g. made public): its connection is brought up to date. */
    public void refreshLapa(String name) {
        // The name is not used to narrow anything; the whole connection list is checked again.
        resetConnections();
    }

    /** The map stopped: its location request ends (uploading a pending crowd location). */
    public void pause() {
        // Nothing happens without a location wrapper, because uploadScansIfNeeded stops its
        // updates.
        if (this.locationUpdater != null) {
            uploadScansIfNeeded();
        }
    }

    /**
     * A lapa's connection is ready: a protected lapa's tag gets safety mode on (off while at an
     * active silent spot), another's off; the active lapa's signal is read again if searching.
     */
    public void handleReady(String name) {
        LapaItem lapa = AppState.lapas.get(name);
        if (lapa != null) {
            // Unknown names change no safety mode. The signal read is still restarted for the
            // active lapa.
            this.connectionManager.setSafetyMode(name, lapa.safetyMode && !this.forceBluetoothEnabled);
        }
        if (this.activeLapa != null && this.activeLapa.key.equals(name) && this.activeSearch) {
            this.connectionManager.setActiveRssi(name, true);
        }
    }

    /** The tag holding a kept connection dropped it while its safety mode was on: left behind. */
    public static void handleSeparation(LapaService service, String name) {
        // The same path as a left-behind alert, including the ADD_LAPA_STATE mark.
        service.updateAddressDevice(name);
    }

    /** The tag's button was pressed: the phone rings. */
    public static void onButtonPress(LapaService service) {
        // No effect while a ring is already in progress.
        runRinger(service);
    }

    /** A connect attempt after delay ms: one of the user's lapas, or an unknown tag checked as a public lost lapa. */
    public static void scheduleConnect(final LapaService service, final String name, int delay, final boolean known) {
        // Known names connect after the delay, through connect's own checks. Unknown names go to
        // the back of the public-lapa scan queue with that delay.
        if (known) {
            service.handler.postDelayed(() -> connectLapa(service, name), delay);
        } else {
            enqueueScanFor(service, name, delay, false);
        }
    }

    /** Bluetooth is not woken for Wi-Fi events while community tracking is off. */
    public static boolean isBluetoothWakeBlocked(LapaService service) {
        // Depends only on the app-wide community tracking flag.
        return !AppState.communityTrack;
    }

    /** True on a Wi-Fi that is an active silent spot. */
    public static boolean checkSilentSpot(LapaService service) {
        // The same test as checkForcedBluetooth: the current Wi-Fi is paired and active.
        return checkForcedBluetooth(service);
    }

    /**
     * Alias of applySafetyMode.
     */
    public static void toggleSafetyModes(LapaService service, boolean isEnable) {
        applySafetyMode(service, isEnable);
    }

    /** A left-behind alert held back at a silent spot: raised now unless the lapa is back in range. */
    public static void handlePendingBroadcast(LapaService service, String name) {
        // A lapa back in range only loses its held alert. Otherwise the alert goes through
        // updateAddressDevice again.
        if (service.connectionManager.rangeDetector.isInRange(name)) {
            service.pendingBroadcastNames.remove(name);
        } else {
            service.updateAddressDevice(name);
        }
    }

    /**
     * The app's component factory (API 28+): when the system creates LapaService it gets the
     * instance the app made, so the static instance and the system's service are one object. A
     * new object only replaces one the system has already run and destroyed.
     */
    @RequiresApi(api = 28)
    public static class ComponentFactory extends androidx.core.app.CoreComponentFactory {
        /**
         * Used only when declared as the application's appComponentFactory. getBaseContext is null
         * until the system attaches the object, so the singleton is returned only before its first
         * attachment. Otherwise, and for every other service class, the default factory builds a
         * new object.
         */
        @NonNull
        @Override
        public Service instantiateService(@NonNull ClassLoader cl, @NonNull String className, Intent intent) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
            if (LapaService.class.getName().equals(className) && instance != null && instance.getBaseContext() == null) {
                return instance;
            }
            return super.instantiateService(cl, className, intent);
        }
    }
}
