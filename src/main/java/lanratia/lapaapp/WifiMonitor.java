/*
 * Tracks the phone's Wi-Fi connection in static state and drives reconnection to a chosen network.
 * register creates the single instance, keeps the first Context and adds listeners.
 * WifiStateReceiver handles network, Wi-Fi on/off and signal broadcasts by refreshing ssid, bssid
 * and rssi, setting connectionState and posting connectedCheck or disconnectedCheck one second
 * later on the main-thread handler. connect and disconnect set the target network and start or
 * cancel the delayed scan and reconnect runnables. register must run before refreshWifiInfo,
 * isConnected or connect, because they dereference context.
 */
package lanratia.lapaapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class WifiMonitor {
    public static final String TAG = StringUtils.builder("Lapa/").append(WifiMonitor.class.getPackage().getName()).append("/")
            .append(WifiMonitor.class.getSimpleName()).toString();
    public static String getTag() { return TAG; }

    /**
     * These are the values of connectionState, which starts at STATE_SCANNING; the receiver sets
     * CONNECTING and DISCONNECTED.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_SCANNING = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_DISCONNECTED = 3;
    /**
     * Signal levels are computed with SIGNAL_LEVELS + 1 buckets, so rssi holds a bucket from 0 to
     * 4, not dBm, or -1 when no network is known.
     */
    public static int SIGNAL_LEVELS = 4;
    /**
     * Created once by the first register call; later calls only add listeners.
     */
    public static WifiMonitor instance = null;
    /**
     * Every runnable in this class is posted here, so checks, signal reports, scans and reconnects
     * all run on the main thread.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    public static Context context = null;

    /**
     * True when the last scheduled reconnect was for Wi-Fi being off.
     */
    public static boolean wifiDisabled = false;

    /**
     * This is static and shared, whereas securityType and the delays belong to the instance. Scans
     * and reconnects are scheduled only while it is true.
     */
    public static boolean running = false;
    public static String ssid = "";
    public static String bssid = "";
    public static int rssi = -1;
    /** The network connect joins; ssid, bssid and rssi are the one the phone is on. */
    public static String targetSsid = "";
    public static String password = "";
    public static String previousSsid = "";
    public static String previousBssid = "";

    /**
     * Lets WIFI_STATE_ENABLED notify listeners only on an off-to-on change.
     */
    public static boolean wifiWasEnabled = false;
    public static int connectionState = STATE_SCANNING;
    /**
     * register appends to this list without checking for duplicates.
     */
    public static ArrayList<WifiListener> listeners = new ArrayList<>();
    /**
     * The pending delayed signal-level report, or null; disconnects and every Wi-Fi state
     * broadcast cancel it.
     */
    public static Runnable pendingRetry = null;

    public abstract static class WifiListener {
        public abstract void onConnected();
        public abstract void onDisconnected();
        public abstract void onNetworkChanged(String previousSsid, String currentSsid);
        public abstract void onNetworkUpdated(String ssid, String bssid, int rssi);
        public abstract void onSignalChanged(int level);
    }

    public enum ReconnectReason {DISABLED, DISCONNECTED, REQUEST_ERROR}
    public enum SecurityType {WPA, WEP, INSECURE}

    /**
     * Reconnect delays in milliseconds, chosen by reason in scheduleReconnect.
     */
    public int disabledDelayMs = 10000;
    public int disconnectedDelayMs = 10000;
    public int requestErrorDelayMs = 60000;
    /**
     * connect sets this and disconnect resets it to INSECURE.
     */
    public SecurityType securityType = SecurityType.INSECURE;

    /**
     * Clears the fields first, so any failed lookup leaves ssid and bssid empty and rssi at -1.
     * The quotes the platform puts around an SSID are stripped, and the placeholder names "0x" and
     * "<unknown ssid>" count as no network.
     */
    public static void refreshWifiInfo()
    {
        bssid = "";
        ssid = "";
        rssi = -1;

        WifiManager wm = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo info = wm.getConnectionInfo();
            if (info != null && info.getSSID() != null && info.getSSID().length() > 0) {
                String newSsid = info.getSSID().replace("\"", "");
                if (!newSsid.equals("0x") && !newSsid.equals("<unknown ssid>")) {
                    String newBssid = info.getBSSID();
                    // Nothing is stored unless both a name and a BSSID are present.
                    if (newBssid != null && newBssid.length() > 0) {
                        ssid = newSsid;
                        bssid = newBssid;
                        rssi = WifiManager.calculateSignalLevel(info.getRssi(), SIGNAL_LEVELS + 1);
                    }
                }
            }
        }
    }

    /**
     * True only when connectionState is STATE_IDLE and a fresh lookup finds both ssid and bssid.
     * As a side effect the call refreshes the static fields.
     */
    public static boolean isConnected()
    {
        boolean result = true;

        if (connectionState == STATE_IDLE) {
            refreshWifiInfo();
            if (!(ssid.length() > 0 && bssid.length() > 0))
                result = false;
        } else
            result = false;

        return result;
    }

    /**
     * Only the first call creates the instance, keeps its Context and records whether Wi-Fi is on;
     * contexts passed later are ignored.
     */
    public static void register(Context context, WifiListener listener)
    {
        if (instance == null) {
            instance = new WifiMonitor();
            WifiMonitor.context = context;
            WifiManager wm = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null)
                wifiWasEnabled = wm.isWifiEnabled();
        }
        listeners.add(listener);
    }

    public static Runnable connectedCheck = new WifiConnectedCheck();

    public static Runnable disconnectedCheck = new WifiDisconnectedCheck();

    public static class WifiStateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // Handles three broadcast actions and ignores all others.
            if (action != null && action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
            {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.State state = NetworkInfo.State.DISCONNECTED;
                if (info != null)
                    state = info.getState();

                // previousSsid and previousBssid are copied only from a non-empty ssid, so after a
                // disconnect they still name the last network joined.
                if (ssid.length() > 0) {
                    previousSsid = ssid;
                    previousBssid = bssid;
                }

                refreshWifiInfo();
                // Cancelling both checks before posting means a burst of broadcasts leaves only
                // the last event's check, which runs one second after it.
                handler.removeCallbacks(disconnectedCheck);
                handler.removeCallbacks(connectedCheck);

                if (info != null) {
                    // Network info of a type other than Wi-Fi changes nothing beyond the refresh.
                    if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                        if (state == NetworkInfo.State.CONNECTED) {
                            // A CONNECTED event with no readable name or BSSID posts nothing and
                            // leaves connectionState as it was.
                            if (ssid.length() > 0 && bssid.length() > 0) {
                                connectionState = STATE_CONNECTING;
                                handler.postDelayed(connectedCheck, 1000);
                            }
                        } else if (state == NetworkInfo.State.DISCONNECTED) {
                            connectionState = STATE_DISCONNECTED;
                            // Dropping the pending signal report keeps a level from the lost link
                            // from being announced.
                            handler.removeCallbacks(pendingRetry);
                            pendingRetry = null;

                            handler.postDelayed(disconnectedCheck, 1000);
                        }
                    }
                } else {
                    // Missing network info is treated as a disconnect.
                    connectionState = STATE_DISCONNECTED;
                    handler.removeCallbacks(pendingRetry);
                    pendingRetry = null;

                    handler.postDelayed(disconnectedCheck, 1000);
                }
            } else if (action != null && action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

                // These cancellations run for every Wi-Fi state, including unknown states, which
                // then return.
                handler.removeCallbacks(pendingRetry);
                pendingRetry = null;
                handler.removeCallbacks(disconnectedCheck);
                handler.removeCallbacks(connectedCheck);

                switch (state) {
                    // Disabling does nothing further and waits for the DISABLED broadcast.
                    case WifiManager.WIFI_STATE_DISABLING: break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        wifiWasEnabled = false;
                        connectionState = STATE_DISCONNECTED;
                        handler.removeCallbacks(pendingRetry);
                        pendingRetry = null;

                        handler.postDelayed(disconnectedCheck, 1000);
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        // Wi-Fi turning on cancels any reconnect queued while it was off.
                        if (instance != null) instance.cancelReconnect();
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        //only notify when wifi was off before
                        if (!wifiWasEnabled) {
                            // Set before listeners are notified, so a repeated ENABLED broadcast
                            // does not notify them again.
                            wifiWasEnabled = true;

                            for (WifiListener listener : listeners) listener.onDisconnected();

                            if (instance != null) instance.cancelReconnect();
                        }
                        break;
                    default: return;
                }
            } else if (action != null && action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                int newRssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);

                // A missing extra reads as 0, so only real negative readings taken while
                // connectionState is STATE_IDLE are considered.
                if (newRssi< 0 && connectionState == STATE_IDLE) {
                    // A reading at the level rssi holds cancels a pending report. While a report is
                    // pending, later different readings are dropped, so the first reading in the
                    // two-second window is the one reported.
                    if (WifiManager.calculateSignalLevel(newRssi, SIGNAL_LEVELS + 1) == rssi) {
                        handler.removeCallbacks(pendingRetry);
                        pendingRetry = null;
                    } else if (pendingRetry == null) {
                        //report the new signal level after a short delay
                        pendingRetry = new Runnable() {
                            // The reading is fixed through init at posting time, because the
                            // anonymous class cannot capture the changing local later.
                            int newSignal = 0;

                            public Runnable init(int newSignal) {
                                this.newSignal = newSignal;
                                return this;
                            }

                            @Override
                            public void run() {
                                // Compares levels in the buckets refreshWifiInfo stores (0 to
                                // SIGNAL_LEVELS), so dBm changes within one bucket notify no one.
                                int level = WifiManager.calculateSignalLevel(newSignal, SIGNAL_LEVELS + 1);
                                if (level != rssi) {
                                    rssi = level;
                                    for (WifiListener listener : listeners) listener.onSignalChanged(level);
                                }

                                // Clearing the field lets the next different reading schedule a
                                // new report.
                                handler.removeCallbacks(pendingRetry);
                                pendingRetry = null;
                            }
                        }.init(newRssi);
                        // For example, a different level read at 0 s is reported at 2 s unless a
                        // reading at the stored level arrives first and cancels it.
                        handler.postDelayed(pendingRetry, 2000);
                    }
                }

            }
        }
    }

    //### instance ###
    public Runnable scanRunnable = new WifiReconnector(this);
    /**
     * scheduleScan and scheduleReconnect post these runnables, and cancelScan and cancelReconnect
     * remove them.
     */
    public Runnable reconnectRunnable = new WifiReconnectTask(this);

    /**
     * Removing first keeps at most one scan pending; when not running, the call only cancels.
     */
    public void scheduleScan()
    {
        handler.removeCallbacks(scanRunnable);
        if (running)
            handler.postDelayed(scanRunnable, 30000);
    }

    public void cancelScan()
    {
        handler.removeCallbacks(scanRunnable);
    }

    public void cancelReconnect()
    {
        handler.removeCallbacks(reconnectRunnable);
    }

    /**
     * Needs running to be true and targetSsid to be non-empty, or it only cancels. The delay is 10
     * s when Wi-Fi is off or disconnected and 60 s after a request error, and wifiDisabled is set
     * only for DISABLED.
     */
    public void scheduleReconnect(ReconnectReason reason)
    {
        handler.removeCallbacks(reconnectRunnable);
        if (running && targetSsid.length() > 0) {
            if (reason == ReconnectReason.DISABLED) {
                wifiDisabled = true;
                handler.postDelayed(reconnectRunnable, disabledDelayMs);
            } else if (reason == ReconnectReason.DISCONNECTED) {
                wifiDisabled = false;
                handler.postDelayed(reconnectRunnable, disconnectedDelayMs);
            } else if (reason == ReconnectReason.REQUEST_ERROR) {
                wifiDisabled = false;
                handler.postDelayed(reconnectRunnable, requestErrorDelayMs);
            }
        }
    }

    /**
     * Does nothing unless running; it clears the target network and password so that a later
     * connect starts from scratch.
     */
    public void disconnect()
    {
        if (running) {
            running = false;
            password = "";
            targetSsid = "";
            securityType = SecurityType.INSECURE;

            cancelScan();
            cancelReconnect();
        }
    }

    /**
     * Ignored while already running, so switching networks needs disconnect first. The ssid
     * parameter is the target stored in targetSsid, not the static ssid field.
     */
    public void connect(String ssid, String password, SecurityType securityType)
    {
        if (!running) {
            running = true;
            cancelScan();
            cancelReconnect();

            WifiMonitor.targetSsid = ssid;
            WifiMonitor.password = password;
            this.securityType = securityType;

            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // If WifiManager is unavailable or Wi-Fi is not off, a scan is queued only while
            // connectionState is STATE_SCANNING. With Wi-Fi off, a reconnect is queued with the
            // DISABLED delay. An empty ssid queues neither.
            if (wm == null || wm.getWifiState() != WifiManager.WIFI_STATE_DISABLED) {
                if (connectionState == STATE_SCANNING && ssid.length() > 0) scheduleScan();
            } else {
                if (ssid.length() > 0) scheduleReconnect(ReconnectReason.DISABLED);
            }
        }
    }
}
