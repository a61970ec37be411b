/*
 * Holds every piece of per-device BLE state for the app in tables keyed by device name or address,
 * and turns app requests into GATT writes, reads, notification toggles, bonding and teardown. The
 * constructor loads the saved non-bondable set, registers a bond-state receiver and builds the
 * GATT callback hub around this instance. The command methods share a pattern: a write or read is
 * issued, or the matching command is dropped from the head of that device's queue. Connect,
 * disconnect and close runnables are posted on a main-looper Handler, with at most one tracked per
 * device in pendingConnects. destroyConnectionData cancels that device's runnables, clears its
 * entries and closes its gatt.
 */
package lanratia.lapaapp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class contains all device interaction and state logic.
 */
public class BleConstants {
    /**
     * BLE device specific constants
     */
    public final static int                         SHORT_NAME_LENGTH       = 13;
    public final static int                         KEY_LENGTH              = 16;
    /**
     * Used as a base for timeouts, in Handler milliseconds: TIMEOUT_DELAY * 500 / 30 = 300000 / 30
     * = 10000 ms after an authentication write, and TIMEOUT_DELAY * 6 = 3600 ms for a bond
     * attempt.
     */
    public final static int                         TIMEOUT_DELAY           = 600;

    /**
     * Generic numeric levels. LEVEL_ZERO also serves as the first bond-attempt count and as the
     * empty-queue size in removeCommand.
     */
    public final static int                         LEVEL_ZERO              = 0;
    public final static int                         LEVEL_ONE               = 1;
    public final static int                         LEVEL_TWO               = 2;
    public final static int                         LEVEL_THREE             = 3;
    public final static int                         LEVEL_FOUR              = 4;

    /**
     * Alert levels sent as the last byte of the beep payload: ALERT_HIGH (3) turns the alert on
     * and ALERT_OFF (0) turns it off.
     */
    public final static int                         ALERT_OFF               = LEVEL_ZERO;
    public final static int                         ALERT_LOW               = LEVEL_ONE;
    public final static int                         ALERT_MEDIUM            = LEVEL_TWO;
    public final static int                         ALERT_HIGH              = LEVEL_THREE;

    /**
     * Debugging strings for connection states.
     */
    public static final String                      CONNECT_DEVICE_NULL                 = "CONNECT_DEVICE_NULL";
    /**
     * Error reasons passed to scheduleDisconnect and disconnectGatt. Each value equals its own
     * name, so the text that reaches the listeners and logs reads the same as the constant.
     */
    public static final String                      GATT_ERROR_CONNECTING               = "GATT_ERROR_CONNECTING";
    public static final String                      GATT_ERROR_CONNECTED                = "GATT_ERROR_CONNECTED";
    public static final String                      GATT_ERROR_DEVICE_NULL_DISCOVER_SERVICES = "GATT_ERROR_DEVICE_NULL_DISCOVER_SERVICES";
    public static final String                      DISCOVER_SERVICES_TIMEOUT           = "DISCOVER_SERVICES_TIMEOUT";
    public static final String                      GATT_ERROR_DISCOVER_CHARACTERISTICS = "GATT_ERROR_DISCOVER_CHARACTERISTICS";
    public static final String                      CHARACTERISTICS_INCOMPLETE          = "CHARACTERISTICS_INCOMPLETE";
    public static final String                      CHARACTERISTIC_WRITE_TIMEOUT        = "CHARACTERISTIC_WRITE_TIMEOUT";
    public static final String                      GATT_ERROR_WRITE_CHARACTERISTIC     = "GATT_ERROR_WRITE_CHARACTERISTIC";
    public static final String                      GATT_ERROR_WRITE_DESCRIPTOR         = "GATT_ERROR_WRITE_DESCRIPTOR";
    public static final String                      GATT_ERROR_DISCONNECTED             = "GATT_ERROR_DISCONNECTED";
    public static final String                      CREATE_BOND_ERROR                   = "CREATE_BOND_ERROR";
    public static final String                      GATT_ACL_DISCONNECT                 = "GATT_ACL_DISCONNECT";
    public static final String                      GATT_TEST_CONNECTION_FAILED         = "GATT_TEST_CONNECTION_FAILED";

    /**
     * Gatt states.
     */
    public static int                               STATE_DISCONNECTED                  = 0;
    /**
     * The gap between 2 and 10 splits the states. isDeviceActive, getActiveDeviceNames and
     * requestBond count AUTHENTICATING (2), CONNECTED (10) and BONDED (11) as live connections.
     * destroyConnectionData updates disconnectTimes only for those three states.
     */
    public static int                               STATE_CONNECTING                    = 1;
    public static int                               STATE_AUTHENTICATING                = 2;
    public static int                               STATE_CONNECTED                     = 10;
    public static int                               STATE_BONDED                        = 11;

    /**
     * BLE UUIDs
     */
    public static String CLIENT_CONFIG_UUID_STR             = "00002902-0000-1000-8000-00805f9b34fb"; //Generic
    /**
     * The custom service UUID. Each characteristic UUID below shares its last four groups and
     * differs only in the first group.
     */
    public static String SERVICE_UUID_STR                   = "920e1600-e117-11e3-a1b0-0002a5d5c51b";

    public static String BUTTON_UUID_STR                    = "920e1527-e117-11e3-a1b0-0002a5d5c51b";
    public static String CONTROL_UUID_STR                   = "920e1520-e117-11e3-a1b0-0002a5d5c51b";
    public static String BEEP_UUID_STR                      = "920e1521-e117-11e3-a1b0-0002a5d5c51b";
    public static String SAFETY_UUID_STR                    = "920e1522-e117-11e3-a1b0-0002a5d5c51b";
    public static String RSSI_UUID_STR                      = "920e1523-e117-11e3-a1b0-0002a5d5c51b";
    public static String BATTERY_UUID_STR                   = "920e1524-e117-11e3-a1b0-0002a5d5c51b";
    public static String POWER_UUID_STR                     = "920e1525-e117-11e3-a1b0-0002a5d5c51b";
    public static String AUTH_UUID_STR                      = "920e1526-e117-11e3-a1b0-0002a5d5c51b";

    /**
     * Parsed once when the class loads. toggleCharacteristicNotification compares BUTTON_UUID and
     * RSSI_UUID against a characteristic's UUID to decide which state table to update.
     */
    public static final UUID BUTTON_UUID  = UUID.fromString(BUTTON_UUID_STR);
    public static final UUID CONTROL_UUID = UUID.fromString(CONTROL_UUID_STR);
    public static final UUID BEEP_UUID    = UUID.fromString(BEEP_UUID_STR);
    public static final UUID SAFETY_UUID  = UUID.fromString(SAFETY_UUID_STR);
    public static final UUID RSSI_UUID    = UUID.fromString(RSSI_UUID_STR);
    public static final UUID BATTERY_UUID = UUID.fromString(BATTERY_UUID_STR);
    public static final UUID POWER_UUID   = UUID.fromString(POWER_UUID_STR);
    public static final UUID AUTH_UUID    = UUID.fromString(AUTH_UUID_STR);

    /**
     * Bond states
     */
    public final static String     NON_BONDABLE_PREFS_KEY       = "non_bondable_devices";

    /**
     * Log tag.
     */
    public static final String LOG_TAG = "Lapa/" + BleConstants.class.getPackage().getName() + "/" + BleConstants.class.getSimpleName();

    /**
     * Alias of LOG_TAG. Both resolve to "Lapa/" plus this class's package and simple name.
     */
    public static final String TAG = LOG_TAG;

    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Common
     */
    public Handler                                  mainHandler             = new Handler(Looper.getMainLooper());
    /**
     * Taken from the service in the constructor. It must be set before loadNonBondableDevices
     * reads SharedPreferences and before the bond receiver is registered.
     */
    public Context                                  context                 = null;

    /**
     * Local Interface vars
     */
    public GattListener gattListener = null;

    /**
     * Connected phone vars
     */
    // Gatt interactions
    public Hashtable<String, BluetoothGatt>         gatts                   = new Hashtable<>();
    /**
     * Passkeys are hex strings keyed by device name. authenticateDevice decodes two hex characters
     * into each byte it writes. As Hashtable entries they cannot hold a null key or value.
     */
    public Hashtable<String, String>                passKeys                = new Hashtable<>();
    public Hashtable<String, Integer>               firmwareVersions        = new Hashtable<>();
    public Hashtable<String, String>                deviceAliases           = new Hashtable<>();

    //Reconnection stuff
    public Hashtable<String, Long>                  connectTimes            = new Hashtable<>();
    /**
     * Set to the current time only when a device is torn down from an active state
     * (authenticating, connected or bonded).
     */
    public Hashtable<String, Long>                  disconnectTimes         = new Hashtable<>();
    public Hashtable<String, Long>                  connectStartTimes       = new Hashtable<>();
    /**
     * The time of the latest connect attempt. destroyConnectionData reads it to measure how soon a
     * generic error followed the attempt, then removes it.
     */
    public Hashtable<String, Long>                  attemptTimes            = new Hashtable<>();
    /**
     * Devices whose connection failed with error 133 between 2500 and 7500 time units after the
     * attempt. destroyConnectionData adds them, and a later teardown of the same device removes
     * them again.
     */
    public HashSet<String>                          retryDevices            = new HashSet<>();
    /**
     * At most one scheduled runnable per device: a connect, a delayed disconnect or a close. Each
     * scheduler cancels and replaces the current entry, so posting a new one never leaves an older
     * runnable to fire.
     */
    public Hashtable<String, Runnable>              pendingConnects         = new Hashtable<>();
    /**
     * Insertion order is kept, so getActiveDeviceNames lists devices in the order they first got a
     * state. Unlike the Hashtables around it, this map is not synchronized.
     */
    public LinkedHashMap<String, Integer>           deviceStateMap          = new LinkedHashMap<>();

    /**
     * Timeout runnables for reads and writes in flight. destroyConnectionData cancels them on the
     * handler before removing them.
     */
    public Hashtable<String, Runnable>              pendingReads            = new Hashtable<>();
    public Hashtable<String, Runnable>              pendingWrites           = new Hashtable<>();

    // Services
    public Hashtable<String, BluetoothGattCharacteristic>  controlCharacteristics  = new Hashtable<>();
    /**
     * Characteristic objects cached per device after discovery. The command methods check these
     * tables before writing, so removing an entry makes that command a no-op that only drops
     * itself from the queue.
     */
    public Hashtable<String, BluetoothGattCharacteristic>  buttonCharacteristics   = new Hashtable<>();
    public Hashtable<String, BluetoothGattCharacteristic>  authCharacteristics     = new Hashtable<>();
    public Hashtable<String, BluetoothGattCharacteristic>  rssiCharacteristics     = new Hashtable<>();
    public Hashtable<String, BluetoothGattCharacteristic>  safetyCharacteristics   = new Hashtable<>();
    public Hashtable<String, BluetoothGattCharacteristic>  powerCharacteristics    = new Hashtable<>();
    public Hashtable<String, BluetoothGattCharacteristic>  beepCharacteristics     = new Hashtable<>();
    public Hashtable<String, BluetoothGattCharacteristic>  batteryCharacteristics  = new Hashtable<>();

    //Bonding
    public Hashtable<String, Runnable>              bondTimeouts             = new Hashtable<>();
    /**
     * Starts at LEVEL_ZERO the first time requestBond runs for a device. Later calls leave the
     * existing count in place.
     */
    public Hashtable<String, Integer>               bondAttempts             = new Hashtable<>();
    /**
     * Devices listed here are skipped by requestBond. The set is filled from SharedPreferences at
     * construction and written back by saveNonBondableDevices.
     */
    public HashSet<String>                          nonBondableDevices       = new HashSet<>();

    /**
     * BLE Callbacks
     */
    public BluetoothGattCallback gattCallback                                 = null;
    /**
     * Supplies bluetoothAdapter for bonded-device lookups and bluetoothManager for the
     * connected-GATT check in testConnection. Either one may be null, and those methods then
     * return empty or false.
     */
    public BluetoothConnectionManager bleService                              = null;

    public static abstract class ConnectionListener {
        public static final int RESULT_OK            = 0;
        public static final int RESULT_PENDING       = 1;
        public static final int RESULT_FAILED        = 2;

        public abstract void onDiscoveryStart(String deviceName);

        public abstract void onStateChanged(String deviceName, int success, int errorState);

        public abstract void onDiscoveryEnd(String deviceName);

    }

    public static abstract class ValueListener {
        public abstract void onButtonChanged(String deviceName, boolean set);

        public abstract void onBatteryLevelChanged(String deviceName, int level);

        public abstract void onBeepChanged(String deviceName, boolean set);
    }

    public static abstract class PairingListener {
        public abstract void onDeviceConnected(String deviceName);

        public abstract void onBondFailed(String deviceName);

        public abstract void onBonded(String deviceName);
    }

    /**
     * The callback set used for connection life-cycle events. It is package-private and is handed
     * to DeviceCallbackHub together with the other listeners.
     */
    abstract static class GattListener {
        public GattListener() {
        }

        public abstract void onDeviceReady(String deviceName);

        public abstract void onConnecting(String deviceName, boolean autoConnect);

        public abstract void onDisconnected(String deviceName, boolean wasConnected, String error);

        public abstract void onConnected(String deviceName);
    }

    /**
     * Each listener stays null unless a non-null one is passed to the constructor.
     */
    public ConnectionListener connectionListener = null;
    public PairingListener pairingListener = null;
    public ValueListener valueListener = null;

    //Buttons
    public Hashtable<String, Integer>               buttonStates            = new Hashtable<>();

    //Rssi Related Runnables
    public Hashtable<String, Runnable>              passiveRssiTasks        = new Hashtable<>();
    /**
     * Notification state per device. toggleCharacteristicNotification stores 0 when enabling and 2
     * when disabling. toggleActiveRssi treats 1 as already on and 3 as already off.
     */
    public Hashtable<String, Integer>               rssiNotifyStates        = new Hashtable<>();

    //Beep Related Runnables
    public Hashtable<String, Integer> beepStates = new Hashtable<>();
    /**
     * At most one beep timeout runnable per device. toggleBeep cancels any earlier one before
     * posting a new one.
     */
    public Hashtable<String, Runnable> beepTasks = new Hashtable<>();

    //Safety related runnables
    public Hashtable<String, Integer>  safetyStates = new Hashtable<>();

    //Command Fifo
    enum CommandType {
        /**
         * The commands a device queue can hold. Each has a handler method here that writes or
         * reads, or removes that same command from the head of the queue when it cannot.
         */
        COMMAND_BEEP_PLAY, COMMAND_BEEP_MUTE, COMMAND_ENABLE_SAFETY_MODE,
        COMMAND_DISABLE_SAFETY_MODE, COMMAND_START_ACTIVE_RSSI, COMMAND_STOP_ACTIVE_RSSI, COMMAND_READ_BATTERY,
        COMMAND_POWER_OFF
    }

    class CommandItem {
        public CommandType command;
        public long timestamp = 0;
        public boolean sent = false;
        public CommandItem(CommandType command){
            this.command = command;
        }
    }

    /**
     * The map is concurrent, but each per-device queue is a plain ArrayList. removeCommand
     * therefore tolerates an IndexOutOfBoundsException when a queue changes underneath it.
     */
    public ConcurrentHashMap<String, ArrayList<CommandItem>> commandQueues     = new ConcurrentHashMap<>();

    // Processes the queued commands
    public Runnable commandTask = new CommandQueueTask(this);

    /**
     * This class initialization handles most of the operations that interact with the gatt.
     * It also keeps track of connected device's state, battery and connection times.
     * @param service Connects this constant helper with the BLE service.
     * @param gattListener Forward gatt related interactions.
     */
    public BleConstants(BluetoothConnectionManager service, GattListener gattListener, ValueListener valueListener, ConnectionListener connectionListener, PairingListener pairingListener){
        // service must be non-null: its context is read first, because loadNonBondableDevices and
        // registerReceiver both need it.
        context                 = service.context;
        loadNonBondableDevices();

        bleService              = service;
        // A null argument skips the assignment, which leaves the field at its default of null.
        if(gattListener != null) {
            this.gattListener = gattListener;
        }
        if(valueListener != null) {
            this.valueListener = valueListener;
        }
        if(connectionListener != null) {
            this.connectionListener = connectionListener;
        }
        if(pairingListener != null) {
            this.pairingListener = pairingListener;
        }

        // Bond-state broadcasts go to a BondStateReceiver that holds this instance, so it can read
        // and update the bonding tables here.
        BroadcastReceiver mReceiver = new BondStateReceiver(this);
        context.registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

        // Built last, from the constructor parameters rather than the fields. The hub gets the
        // same listener objects, including any nulls.
        gattCallback = new DeviceCallbackHub(this, gattListener, valueListener, pairingListener, connectionListener);
    }

    /**
     * Handles connection to a device.
     * @param name_or_address The short name or full address of the device
     * @param alias Alias name (if applicable)
     * @param hash Device hash
     * @param type Device type
     * @param sleepyTime Delay applied by the connect task
     */
    public void connectDevice(String name_or_address, String alias, String hash, int type, int sleepyTime) {
        // Posted rather than run directly, so the connect task runs on the main looper even when
        // this is called from another thread. sleepyTime is passed through to the task unchanged.
        mainHandler.post(new GattConnectTask(this, name_or_address, hash, alias, sleepyTime, type));
    }

    /*
     * Force an immediate close of the gatt.
     */
    public void destroyConnectionData(String name, int newState, int error) {
        Log.d(LOG_TAG, "Lapa - destroyConnectionData for:" + name);
        // Cancels whatever connect, disconnect or close runnable is pending, so nothing scheduled
        // earlier can act on the gatt closed below.
        if(pendingConnects.containsKey(name)) {
            mainHandler.removeCallbacks(pendingConnects.get(name));
            pendingConnects.remove(name);
        }

        connectStartTimes.remove(name);
        connectTimes.remove(name);
        retryDevices.remove(name);

        // Example for the else branch: an attempt followed 4000 units later by error 133 falls
        // inside the 2500..7500 window and marks the device for retry. A failure after 1000 or
        // after 9000 does not, and neither does any error other than 133.
        if(newState == STATE_AUTHENTICATING || newState == STATE_CONNECTED || newState == STATE_BONDED) {
            //Update disconnection time only if we were already connected
            Log.d(LOG_TAG, "Lapa - Update DisconnectionTime for: " + name);
            disconnectTimes.put(name, TimeUtils.currentTime());
        } else { //Add to retry list only new devices
            // 133 is the generic GATT error
            if(attemptTimes.containsKey(name) && error == 133) {
                // The elapsed time since the last attempt, in the units TimeUtils.currentTime
                // returns. The retry window bounds below are compared in those same units.
                long quickBump = TimeUtils.currentTime() - attemptTimes.get(name);
                Log.d(LOG_TAG, "Lapa - destroyConnectionData " +  quickBump + " for " + name);
                if(quickBump >= 2500 && quickBump <= 7500)
                    retryDevices.add(name);
            }
        }

        // Read and write timeouts are cancelled so they cannot fire against a device whose state
        // is being erased.
        if(pendingReads.containsKey(name)) {
            mainHandler.removeCallbacks(pendingReads.get(name));
            pendingReads.remove(name);
        }
        if(pendingWrites.containsKey(name)) {
            mainHandler.removeCallbacks(pendingWrites.get(name));
            pendingWrites.remove(name);
        }

        // The queued commands are cleared, but the empty list stays in commandQueues. addCommand
        // then reuses it.
        if(commandQueues.containsKey(name)) {
            commandQueues.get(name).clear();
        }

        // attemptTimes is removed only here, after the retry check above has read it. Removing it
        // earlier would stop any device from being added to retryDevices.
        connectStartTimes.remove(name);
        connectTimes.remove(name);
        attemptTimes.remove(name);


        // Characteristics belong to the gatt closed below. Dropping them makes toggleBeep,
        // setSafetyMode and the other command methods fall through to removeCommand instead of
        // writing to a stale object.
        rssiCharacteristics.remove(name);
        authCharacteristics.remove(name);
        beepCharacteristics.remove(name);
        controlCharacteristics.remove(name);
        buttonCharacteristics.remove(name);
        safetyCharacteristics.remove(name);
        powerCharacteristics.remove(name);

        rssiNotifyStates.remove(name);
        buttonStates.remove(name);

        // The beep timeout is cancelled and the beep and safety states are dropped, so the next
        // session starts with no remembered on/off state.
        if(beepTasks.containsKey(name)) {
            mainHandler.removeCallbacks(beepTasks.get(name));
            beepTasks.remove(name);
        }
        beepStates.remove(name);
        safetyStates.remove(name);

        // gatt is null when the device has no entry. The resulting NullPointerException is caught
        // and logged, so teardown still finishes. The no-argument abortReliableWrite exists from
        // API 19 (KITKAT), which is why it is guarded.
        final BluetoothGatt gatt = gatts.get(name);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                gatt.abortReliableWrite();
            }
            gatt.close();
            Log.d(LOG_TAG, "Lapa - CLOSE " + name);
        } catch (NullPointerException e) {
            Log.d(LOG_TAG, "Lapa - CLOSE exception " + name);
        }
        // The gatt is removed only after close, so no lookup finds an entry for a connection that
        // is still open.
        gatts.remove(name);
    }

    /**
     * Callback that disconnects from the device.
     * @param deviceName Address connected to.
     */
    public void disconnect(String deviceName) {
        // An empty error string is passed on to the close task as the disconnect reason.
        disconnectGatt(deviceName, "");
    }

    public void authenticateDevice(BluetoothGattCharacteristic characteristic, String context) {
        // The parameter named context is the device-name key here, not the Android Context field.
        if (gatts.containsKey(context)) {
            final BluetoothGatt gatt = gatts.get(context);

            // The state moves to CONNECTED before the write. A second call while the write is
            // still pending therefore fails this check and sends nothing, though the state also
            // stays CONNECTED if the write fails.
            if(deviceStateMap.containsKey(context) && deviceStateMap.get(context) == STATE_AUTHENTICATING) {
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                if (passKeys.containsKey(context)) {
                    deviceStateMap.put(context, STATE_CONNECTED);
                    String passKey = passKeys.get(context);

                    // Hex decoding, two characters per byte: "a5" gives (10 << 4) + 5 = 165,
                    // stored as byte -91. An odd-length key makes charAt(i + 1) throw on the last
                    // pair, and a non-hex character contributes -1 from Character.digit.
                    int len = passKey.length();
                    byte[] data = new byte[len / 2];
                    for (int i = 0; i < len; i += 2) {
                        data[i / 2] = (byte) ((Character.digit(passKey.charAt(i), 16) << 4)
                                + Character.digit(passKey.charAt(i + 1), 16));
                    }
                    characteristic.setValue(data);
                    // A queued write schedules a CHARACTERISTIC_WRITE_TIMEOUT disconnect 10000 ms
                    // later. A write the stack rejects schedules a GATT_ERROR_WRITE_CHARACTERISTIC
                    // disconnect with no delay.
                    if (gatt.writeCharacteristic(characteristic)) {
                        Log.i(LOG_TAG, "Lapa - Authenticating in " + context);
                        scheduleDisconnect(context, CHARACTERISTIC_WRITE_TIMEOUT, TIMEOUT_DELAY * 500 / 30);
                    } else {
                        Log.i(LOG_TAG, "Lapa - Authenticating gatt error in " + context);
                        scheduleDisconnect(context, GATT_ERROR_WRITE_CHARACTERISTIC, 0);
                    }
                }
            }
        }
    }

    /**
     * Auxiliary callback that disconnects from the device.
     * @param deviceName Address connected to.
     * @param error Reason to disconnect.
     */
    void disconnectGatt(String deviceName, String error) {
        // With a gatt, the close task is scheduled 2400 ms out before disconnect() is called. The
        // close still runs if no disconnect callback arrives. Without a gatt, the close task is
        // posted to run at once.
        if(gatts.containsKey(deviceName)) {
            Log.d(LOG_TAG, "Lapa - disconnectGatt " + deviceName);
            scheduleErrorDisconnect(deviceName, error, 2400);

            final BluetoothGatt gatt = gatts.get(deviceName);
            gatt.disconnect();
        } else {
            scheduleErrorDisconnect(deviceName, error, 0);
        }
    }

    /**
     * Delays disconnection to the device.
     * @param deviceName Address to disconnect.
     * @param error Reason to disconnect.
     * @param delay Specified delay for disconnection.
     */
    private void scheduleErrorDisconnect(String deviceName, String error, int delay) {
        // Replaces any pending runnable for the device with a CloseTimeoutTask that carries the
        // error reason.
        if(pendingConnects.containsKey(deviceName)) {
            mainHandler.removeCallbacks(pendingConnects.get(deviceName));
            pendingConnects.remove(deviceName);
        }

        Runnable disconnectGatt = new CloseTimeoutTask(this, deviceName, error);

        pendingConnects.put(deviceName, disconnectGatt);
        mainHandler.postDelayed(disconnectGatt, delay);
    }

    /**
     * The pending runnable is cancelled first. A bonded phone-type device, or one whose
     * buttonStates value is 1, therefore ends up with nothing scheduled at all after this call.
     */
    void scheduleDisconnect(String deviceName, String error, int delay) {
        if(pendingConnects.containsKey(deviceName)) {
            mainHandler.removeCallbacks(pendingConnects.get(deviceName));
            pendingConnects.remove(deviceName);
        }

        //Bonded devices of this type or with button notification state 1 are not disconnected here
        if (deviceStateMap.containsKey(deviceName) && deviceStateMap.get(deviceName) == STATE_BONDED) {
            if (LapaItem.getDeviceType(deviceName) == LapaItem.DEVICE_TYPE_PHONE || (buttonStates.containsKey(deviceName) && buttonStates.get(deviceName) == 1)) {
                return;
            }
        }

        DisconnectTask disconnectGatt = new DisconnectTask(this, deviceName, error);

        pendingConnects.put(deviceName, disconnectGatt);
        mainHandler.postDelayed(disconnectGatt, delay);
    }

    /**
     * Toggles prox alert and LED.
     * @param beep Beep it!
     * @param deviceName Beep it!
     */
    void toggleBeep(final String deviceName, boolean beep) {
        // beepStates holds 2 while an on-write is pending and 3 while an off-write is pending. 1
        // or 0 make the request a no-op. A value is written only when the state differs, and the
        // queued command is then left at the head of the queue.
        final BluetoothGatt gatt = gatts.get(deviceName);
        byte[] value = null;
        if(gatt != null && controlCharacteristics.containsKey(deviceName)) {
            BluetoothGattCharacteristic alertLevel = controlCharacteristics.get(deviceName);
            if(alertLevel != null) {
                if(beep) {
                    if(!beepStates.containsKey(deviceName) || beepStates.get(deviceName) != 1) {
                        if(beepTasks.containsKey(deviceName)) {
                            mainHandler.removeCallbacks(beepTasks.get(deviceName));
                            beepTasks.remove(deviceName);
                        }
                        Runnable beepTask = new BeepTimeoutTask(this, deviceName);
                        beepTasks.put(deviceName, beepTask);
                        // The beep timeout runs 2400 ms after the start for beacon-type names and
                        // 4800 ms for every other type.
                        if(LapaItem.getDeviceType(deviceName) == LapaItem.DEVICE_TYPE_BEACON) {
                            mainHandler.postDelayed(beepTask, 2400);
                        } else {
                            mainHandler.postDelayed(beepTask, 4800);
                        }
                        beepStates.put(deviceName, 2);
                        // The payload shape depends on name length. Thirteen-character names get
                        // three bytes, {1, 0, 3} for on and {0, 0, 0} for off. Other names get two
                        // bytes, {1, 3} or {0, 0}.
                        if(deviceName.length() == SHORT_NAME_LENGTH) {
                            value = new byte[]{1, (byte) 0, (byte) ALERT_HIGH};
                        } else {
                            value = new byte[]{1, (byte) ALERT_HIGH};
                        }
                    }
                } else {
                    if(!beepStates.containsKey(deviceName) || (beepStates.get(deviceName) != 0) ) {
                        beepStates.put(deviceName, 3);
                        if(deviceName.length() == SHORT_NAME_LENGTH) {
                            value = new byte[]{0, (byte) 0, (byte) 0};
                        } else {
                            value = new byte[]{0, (byte) ALERT_OFF};
                        }
                    }
                }
                if (value != null) {
                    alertLevel.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    alertLevel.setValue(value);
                    gatt.writeCharacteristic(alertLevel);
                    return;
                }
            }
        }
        // Reached when there is no gatt or characteristic, or when the state already matches.
        // Removing the head command lets the queue move past a command that issued no write.
        Log.d(LOG_TAG, "Lapa - UUID_BEEP " + deviceName + " already " + (beep ? "enabled" : "disabled"));
        removeCommand(deviceName, (beep ? CommandType.COMMAND_BEEP_PLAY : CommandType.COMMAND_BEEP_MUTE));
    }

    /**
     * Reads the battery characteristic of the device.
     * @param deviceName Specified device address.
     */
    void readBattery(String deviceName) {
        // A read is issued only when both the gatt and the battery characteristic are known.
        // Otherwise the READ_BATTERY command is dropped from the head of the queue.
        final BluetoothGatt gatt = gatts.get(deviceName);
        if(gatt != null && batteryCharacteristics.containsKey(deviceName)) {
            gatt.readCharacteristic(batteryCharacteristics.get(deviceName));
            return;
        }
        removeCommand(deviceName, CommandType.COMMAND_READ_BATTERY);
    }

    /**
     * Attempt to write to the control characteristic so the device powers off.
     * @param deviceName Device to power off.
     */
    private void sendPowerOff(final String deviceName) {
        final BluetoothGatt gatt = gatts.get(deviceName);
        BluetoothGattCharacteristic characteristic;
        // Power-off is sent only to devices with 13-character names, as the three-byte control
        // value {14, 0, 0}. Any other name drops COMMAND_POWER_OFF without writing.
        if(gatt != null && controlCharacteristics.containsKey(deviceName) && deviceName.length()==SHORT_NAME_LENGTH) {
            characteristic = controlCharacteristics.get(deviceName);
            if (characteristic != null) {
                byte[] value = new byte[]{14, (byte) 0, (byte) 0};
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                characteristic.setValue(value);
                gatt.writeCharacteristic(characteristic);
                return;
            }
        }

        removeCommand(deviceName, CommandType.COMMAND_POWER_OFF);
    }


    /**
     * Enable or disable safety mode.
     * @param turnOn Set on or off.
     * @param deviceName Specified device address.
     */
    public void setSafetyMode(String deviceName, boolean turnOn) {
        // This follows the toggleBeep pattern: safetyStates 2 or 3 mark a pending on or off write,
        // and 1 or 0 make the call a no-op. Thirteen-character names get {4, 0} or {6, 0}, and
        // other names get {1, 1} or {0, 0}.
        final BluetoothGatt gatt = gatts.get(deviceName);
        byte[] value = null;
        if(gatt != null && safetyCharacteristics.containsKey(deviceName)) {
            BluetoothGattCharacteristic safetyMode = safetyCharacteristics.get(deviceName);
            if (safetyMode != null) {
                if(turnOn) {
                    if(!safetyStates.containsKey(deviceName) || (safetyStates.get(deviceName) != 1) ) {
                        safetyStates.put(deviceName, 2);
                        if(deviceName.length() == SHORT_NAME_LENGTH) {
                            value = new byte[]{4, (byte) 0};
                        } else {
                            value = new byte[]{1, 1};
                        }
                    }
                } else {
                    if(!safetyStates.containsKey(deviceName) || (safetyStates.get(deviceName) != 0) ) {
                        safetyStates.put(deviceName, 3);
                        if(deviceName.length() == SHORT_NAME_LENGTH) {
                            value = new byte[]{6, (byte) 0};
                        } else {
                            value = new byte[]{0, 0};
                        }
                    }
                }
                if (value != null) {
                    Log.d(LOG_TAG, "Lapa - writeSafetyMode " + deviceName + " " + turnOn);
                    safetyMode.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    safetyMode.setValue(value);
                    gatt.writeCharacteristic(safetyMode);
                    return;
                }
            }
        }
        Log.d(LOG_TAG, "Lapa - UUID_SAFETYMODE " + deviceName + " already " + (turnOn ? "enabled" : "disabled"));
        removeCommand(deviceName, (turnOn ? CommandType.COMMAND_ENABLE_SAFETY_MODE : CommandType.COMMAND_DISABLE_SAFETY_MODE));
    }

    /**
     * Clears cached GATT device data.
     * @param gatt Specified BluetoothGatt instance.
     */
    public boolean refreshGattCache(BluetoothGatt gatt) {
        // Calls the non-public refresh method of BluetoothGatt through reflection. Any failure,
        // including a missing method or a call that throws, is logged and reported as false.
        try {
            Method localMethod = gatt.getClass().getMethod("refresh", new Class[0]);
            if (localMethod != null) {
                boolean bool = ((Boolean) localMethod.invoke(gatt, new Object[0]));
                if(bool) {
                    Log.i(LOG_TAG, "refreshGattCache success");
                }
                return bool;
            }
        } catch (Exception localException) {
            Log.i(LOG_TAG, "refreshGattCache exception occured");
        }
        return false;
    }

    /**
     * Bonds to a specific device if it is authenticated.
     * @param deviceName Specified device address to create bond.
     */
    public void requestBond(String deviceName) {

        // Bonding is attempted only for devices not marked non-bondable, in one of the three
        // active states, on API 19 or later, where BluetoothDevice.createBond is available.
        if(!nonBondableDevices.contains(deviceName) && deviceStateMap.containsKey(deviceName)
                && (deviceStateMap.get(deviceName) == STATE_AUTHENTICATING
                || deviceStateMap.get(deviceName) == STATE_CONNECTED
                || deviceStateMap.get(deviceName) == STATE_BONDED)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if(gatts.containsKey(deviceName)) {
                // getBondedDevices builds a fresh list on each call. contains relies on
                // BluetoothDevice equality, which compares addresses.
                if(!getBondedDevices().contains(gatts.get(deviceName).getDevice())) {
                    Runnable bondTimeout = new BondTimeoutTask(this, deviceName);

                    // createBond runs as part of building the log message. Its boolean result is
                    // only logged, and the bond outcome arrives through the registered bond-state
                    // receiver.
                    Log.i(LOG_TAG, "Lapa - createBond for " + deviceName + " " + gatts.get(deviceName).getDevice().createBond());

                    if(!bondAttempts.containsKey(deviceName)) {
                        bondAttempts.put(deviceName, LEVEL_ZERO);
                    }

                    // The bond timeout task is stored per device and fires 3600 ms after the bond
                    // request.
                    bondTimeouts.put(deviceName, bondTimeout);
                    mainHandler.postDelayed(bondTimeout, TIMEOUT_DELAY * 6);

                }
            }
        }
    }

    /**
     * Adds a command to the device's command queue and triggers its processing.
     * @param name Specified device address.
     * @param command Command to queue.
     */
    public void addCommand(String name, CommandType command) {
        // The pending run of commandTask is removed before one new post. Several addCommand calls
        // in a row therefore lead to a single run of the task.
        mainHandler.removeCallbacks(commandTask);
        ArrayList<CommandItem> queue = commandQueues.get(name);
        if (queue == null) {
            queue = new ArrayList<>();
            commandQueues.put(name, queue);
        }
        queue.add(new CommandItem(command));
        Log.e(LOG_TAG, "Lapa - addToCommandFifo " + name + " " + command + " " + commandQueues.get(name).size());
        mainHandler.post(commandTask);
    }

    /**
     * Removes the command from the head of the device's command queue if it matches.
     * @param name Specified device address.
     */
    public void removeCommand(String name, CommandType command) {
        // Only the head item is removed, and only when it matches. For example, with queue
        // [BEEP_PLAY, READ_BATTERY], removeCommand(READ_BATTERY) changes nothing. An emptied queue
        // is dropped from the map.
        ArrayList<CommandItem> queue = commandQueues.get(name);
        if (queue != null && queue.size() > 0) {
            try {
                if(queue.get(0).command == command) {
                    Log.e(LOG_TAG, "Lapa - removeFromCommandFifo " + name + " " + command);
                    queue.remove(0);
                } else {
                    Log.e(LOG_TAG, "Lapa - not removeFromCommandFifo " + name + " " + command + " first is " + commandQueues.get(name).get(0).command);
                }
            } catch(IndexOutOfBoundsException e) {
                Log.e(LOG_TAG, "Lapa - Command Fifo Concurrency exception " + name + " " + e.toString());
            }
            if (queue.size() == LEVEL_ZERO) {
                commandQueues.remove(name);
            }
        }
    }

    /**
     * Enable or disable rssi notifications.
     * @param name Specified device address.
     * @param on Set on or off.
     */
    void toggleActiveRssi(String name, boolean on) {
        // The call is skipped when the state already shows 1 for on or 3 for off. If the
        // notification toggle returns false, the command is removed just as it is when nothing
        // needs changing.
        if(gatts.get(name) != null && rssiCharacteristics.containsKey(name)) {
            BluetoothGattCharacteristic rssi = rssiCharacteristics.get(name);
            // Tries to toggle the characteristic if it is not in the requested state already
            if ((!rssiNotifyStates.containsKey(name) || rssiNotifyStates.get(name) != (on ? 1 : 3))
                    && toggleCharacteristicNotification(gatts.get(name), rssi, on)) {
                Log.d(LOG_TAG, "Lapa - RSSI toggleActiveRssiRead " + name + " " + on);
                return;
            }
        }
        Log.d(LOG_TAG, "Lapa - UUID_RSSI " + name + " already " + (on ? "enabled" : "disabled"));
        removeCommand(name, (on ? CommandType.COMMAND_START_ACTIVE_RSSI : CommandType.COMMAND_STOP_ACTIVE_RSSI));
    }

    /**
     * Read rssi by specified periods of time and automatically starts again.
     * @param name Specified device address.
     * @param on Set on or off.
     */
    public void togglePassiveRssi(String name, boolean on) {

        // Any earlier periodic task is cancelled first, so a device never has two running. Turning
        // on posts a new PassiveRssiTask to run at once.
        if (passiveRssiTasks.containsKey(name)) {
            mainHandler.removeCallbacks(passiveRssiTasks.get(name));
            passiveRssiTasks.remove(name);
            Log.d(LOG_TAG, "Lapa - togglePassiveRssiRead " + name + " " + on);
        }
        if (on) {
            Runnable rssiUpdateTask = new PassiveRssiTask(this, name);
            passiveRssiTasks.put(name, rssiUpdateTask);
            mainHandler.post(rssiUpdateTask);
        }
    }

    /**
     * Enables or disables notifications of a characteristic.
     * @param gatt Specified BluetoothGatt instance.
     * @param characteristic Specified Bluetooth gatt characteristic for notification toggling
     * @param enable Set on or off.
     */
    boolean toggleCharacteristicNotification(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic,
                                                    boolean enable) {
        // A non-empty device name is required because the button and RSSI states are keyed by
        // gatt.getDevice().getName(). The method returns true only after the local notification is
        // set and a CCCD write is issued. The writeDescriptor result itself is not checked.
        if(gatt != null && gatt.getDevice() != null && gatt.getDevice().getName()!=null
                && gatt.getDevice().getName().length()>0 && characteristic != null)
        {
            try {
                // Enable notification on the phone
                if (gatt.setCharacteristicNotification(characteristic, enable)) {
                    // Client characteristic configuration descriptor
                    UUID clientConfig = UUID.fromString(CLIENT_CONFIG_UUID_STR);
                    // The client characteristic configuration descriptor. Without it the
                    // peripheral cannot be told to send notifications, so a null leaves the method
                    // returning false.
                    BluetoothGattDescriptor config = characteristic.getDescriptor(clientConfig);

                    if (config != null) {
                        // Button notification
                        if(BUTTON_UUID.equals(characteristic.getUuid())) {
                            Log.i(LOG_TAG, "Lapa - Button toggleCharacteristicNotification success for " + gatt.getDevice().getName() + " enable:" + enable);
                            // The state is recorded before the descriptor write: 0 means an enable
                            // was requested and 2 means a disable was requested.
                            buttonStates.put(gatt.getDevice().getName(), (enable ? 0 : 2));
                        }
                        // LE RSSI Characteristics UUID
                        else if(RSSI_UUID.equals(characteristic.getUuid())) {
                            Log.i(LOG_TAG, "Lapa - Rssi toggleCharacteristicNotification success for " + gatt.getDevice().getName() + " enable:" + enable);
                            rssiNotifyStates.put(gatt.getDevice().getName(), (enable ? 0 : 2));
                        }
                        // The descriptor value chooses between notify-on and notify-off. The local
                        // setCharacteristicNotification call above controls only whether the phone
                        // delivers the notifications.
                        config.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(config);

                        return true;
                    }
                } else {
                        // Button Toggle Characteristic UUID
                        if (BUTTON_UUID.equals(characteristic.getUuid())) {
                            Log.i(LOG_TAG, "Lapa - Button toggleCharacteristicNotification error for " + gatt.getDevice().getName() + " enable:" + enable);
                        }
                        else if (RSSI_UUID.equals(characteristic.getUuid())) {
                            Log.i(LOG_TAG, "Lapa - Rssi toggleCharacteristicNotification error for " + gatt.getDevice().getName() + " enable:" + enable);
                        }
                    }
            } catch(NullPointerException e) {
                // Button notification
                if(BUTTON_UUID.equals(characteristic.getUuid())) {
                    Log.i(LOG_TAG, "Lapa - Button toggleCharacteristicNotification exception for " + gatt.getDevice().getName() + " enable:" + enable);
                }
                // LE RSSI Characteristics UUID
                else if(RSSI_UUID.equals(characteristic.getUuid())) {
                    Log.i(LOG_TAG, "Lapa - Rssi toggleCharacteristicNotification exception for " + gatt.getDevice().getName() + " enable:" + enable);
                }
            }
        }

        return false;
    }

    /**
     * Powers off the device.
     * @param deviceName Specified device address.
     */
    void powerOffDevice(String deviceName) {
        // Delegates to sendPowerOff, which writes the command or removes it from the queue.
        sendPowerOff(deviceName);
    }

    /**
     * Disable this device's bonding
     *
     * @param hash Specified device address.
     */
    public void unpairDevice(String hash) {
        // Bonds are removed only for beacon-type hashes, and only from bonded devices whose name
        // equals the hash. removeBond is called by reflection. An exception is logged per device,
        // so the loop moves on to the next one.
        if(bleService.bluetoothAdapter != null) {
            Set<BluetoothDevice> bondedDevices = bleService.bluetoothAdapter.getBondedDevices();
            Log.e(LOG_TAG, "Lapa - bondedDevices " + bondedDevices.size());

            Iterator<BluetoothDevice> deviceIterator = bondedDevices.iterator();
            while(deviceIterator.hasNext()) {
                BluetoothDevice bondedDevice = deviceIterator.next();
                if(bondedDevice != null) {
                    try {
                        if (bondedDevice.getName() != null && bondedDevice.getName().length() > 0
                                && (LapaItem.getDeviceType(hash) == LapaItem.DEVICE_TYPE_BEACON) && hash.equals(bondedDevice.getName())) {
                            Log.e(LOG_TAG, "Lapa - bondedDevice unpairDevice " + bondedDevice.getName());
                            Method removeBond = bondedDevice.getClass().getMethod("removeBond");
                            removeBond.invoke(bondedDevice);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Lapa - bondedDevice " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Retrieves bonded devices.
     * @return List of bonded devices or an empty list.
     */
    public ArrayList<BluetoothDevice> getBondedDevices() {
        // Copies the adapter's bonded set into a new list and skips null entries. The list is
        // empty when there is no adapter.
        ArrayList<BluetoothDevice> bleDevices = new ArrayList<>();
        if(bleService.bluetoothAdapter != null) {
            Set<BluetoothDevice> bondedDevices = bleService.bluetoothAdapter.getBondedDevices();
            Log.e(LOG_TAG, "Lapa - bondedDevices " + bondedDevices.size());

            Iterator<BluetoothDevice> deviceIterator = bondedDevices.iterator();
            while(deviceIterator.hasNext()) {
                BluetoothDevice bondedDevice = deviceIterator.next();
                if (bondedDevice != null) {
                    bleDevices.add(bondedDevice);
                }
            }
        }
        return bleDevices;
    }

    /**
     * Tests if a device is in bonded connection state.
     * @param hash The address of the device to check
     */
    public boolean testConnection(String hash) {
        // Only bonded phone-type devices, or bonded devices with buttonStates 1, are checked
        // against the connected GATT devices, matched by name. Any other device returns false with
        // no state change.
        Log.d(LOG_TAG, "Lapa - Connection testConnectionGatt " + hash);
        if(bleService!=null && bleService.bluetoothManager != null) {
            if(deviceStateMap.containsKey(hash) && deviceStateMap.get(hash) == STATE_BONDED
            && (LapaItem.getDeviceType(hash) == LapaItem.DEVICE_TYPE_PHONE || (buttonStates.containsKey(hash) && buttonStates.get(hash) == 1))) {
                for (BluetoothDevice device : bleService.bluetoothManager.getConnectedDevices(BluetoothProfile.GATT)) {
                    if (device != null && device.getName() != null && device.getName().equals(hash)) {
                        Log.d(LOG_TAG, "Lapa - Connection testConnectionGatt " + hash + "Connected!");
                        return true;
                    }
                }
                // Setting DISCONNECTED and passing error 0 means destroyConnectionData neither
                // records a disconnect time nor adds the device to retryDevices.
                deviceStateMap.put(hash, STATE_DISCONNECTED);
                destroyConnectionData(hash, STATE_DISCONNECTED, 0);
            }
        }
        return false;
    }

    /**
     * Load the local list of non bondable devices.
     */
    private void loadNonBondableDevices() {

            // Restores the non bondable devices set
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                        BleConstants.class.getSimpleName() + "Default",
                        0);

            // The preferences file name is this class's simple name plus "Default". Mode 0 is the
            // private mode.
            Log.d(LOG_TAG, "loadNonBondableDevices");

                // If the key is absent, the device set starts empty. The set is a copy: the one the
                // preferences hold must not change, or saving an equal set writes nothing.
                nonBondableDevices = new HashSet<>(sharedPreferences.getStringSet(NON_BONDABLE_PREFS_KEY,
                        new HashSet<String>()));
    }


    /**
     * Save the local list of non bondable devices.
     */
    void saveNonBondableDevices() {

            // Stores the non bondable devices set
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    BleConstants.class.getSimpleName() + "Default",
                    0);

            // The key is removed and then written again in one editor. commit runs synchronously
            // on the calling thread, and its boolean result is not checked.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(NON_BONDABLE_PREFS_KEY);

            Log.d(LOG_TAG, NON_BONDABLE_PREFS_KEY);
            editor.putStringSet(NON_BONDABLE_PREFS_KEY, nonBondableDevices);

            editor.commit();
    }

    /**
     * Retrieves active device names.
     * @return List of active devices addressess or an empty list.
     */
    public ArrayList<String> getActiveDeviceNames() {
        // Collects names whose state is AUTHENTICATING, CONNECTED or BONDED, in deviceStateMap
        // insertion order. The list is empty when no device is active.
        ArrayList<String> activeList = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : deviceStateMap.entrySet())
        {
            if(entry.getValue() == STATE_AUTHENTICATING
            ||  entry.getValue() == STATE_CONNECTED
            ||  entry.getValue() == STATE_BONDED) {
                activeList.add(entry.getKey());
            }
        }
        return activeList;
    }

    /**
     * Check if this shortname belongs to an active device.
     * @param shortname Short device name.
     * @return True if the device is authenticating, connected or bonded, false otherwise.
     */
    public boolean isDeviceActive(String shortname) {
        // A name missing from deviceStateMap counts as inactive.
        boolean active = false;
        if(deviceStateMap.containsKey(shortname)) {
            int value = deviceStateMap.get(shortname);
            if(value == STATE_AUTHENTICATING
            || value == STATE_CONNECTED
            || value == STATE_BONDED) {
                active = true;
            }
        }
        return active;
    }

    // Accessors the engine's runnables and callbacks call.
    public static GattListener getGattListener(BleConstants ble) {
        // Each accessor forwards straight to the member of the given instance.
        return ble.gattListener;
    }

    public static Handler getMainHandler(BleConstants ble) {
        return ble.mainHandler;
    }

    public static void readBatteryFor(BleConstants ble, String deviceName) {
        ble.readBattery(deviceName);
    }

    public static void scheduleDisconnectFor(BleConstants ble, String deviceName, String error, int delay) {
        ble.scheduleDisconnect(deviceName, error, delay);
    }

    public static void toggleActiveRssiFor(BleConstants ble, String deviceName, boolean on) {
        ble.toggleActiveRssi(deviceName, on);
    }

    public static void toggleBeepFor(BleConstants ble, String deviceName, boolean on) {
        ble.toggleBeep(deviceName, on);
    }

    public static boolean toggleCharacteristicNotificationFor(BleConstants ble, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        return ble.toggleCharacteristicNotification(gatt, characteristic, enable);
    }

    /**
     * A static overload of the instance powerOffDevice method, told apart by its extra
     * BleConstants parameter.
     */
    public static void powerOffDevice(BleConstants ble, String deviceName) {
        ble.powerOffDevice(deviceName);
    }
}
