/*
 * Keeps a DeviceConnection record per Bluetooth address and drives connecting, discovery, scanning
 * and delayed disconnects as Runnables on one main-looper Handler. The constructor loads the saved
 * address map from preferences, registers an adapter state receiver and a range detector, then 500
 * ms later creates the BLE connection manager and active scanner and checks the adapter. Commands
 * such as beep, power off, safety mode and active RSSI are queued on connectionManager; setBeep,
 * powerOffDevice, setSafetyMode and setActiveRssi use it without a null check, so they rely on
 * that delayed setup. RSSI readings are smoothed over three samples per address before the
 * listener gets them, and optional LogSessions record timestamped events per address.
 */
package lanratia.lapaapp;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import lanratia.lapaapp.SDK.UtilsSDK.AppMonitor;

public class BluetoothConnectionManager {

	/**
	 * Built once from a fixed prefix, the package name and the simple class name, joined by
	 * slashes.
	 */
	public static final String TAG = StringUtils.builder("Acme/").append(BluetoothConnectionManager.class.getPackage().getName()).append("/").append(BluetoothConnectionManager.class.getSimpleName()).toString();
	public static final boolean DEBUG_ENABLED = false;
	public static final boolean VERBOSE_ENABLED = true;
	/**
	 * connectGatt reads these levels: PRIORITY_HIGH always gets an attempt, PRIORITY_MEDIUM gets
	 * one under range, time or failure conditions, and any other level also needs fewer than 4
	 * active devices.
	 */
	public static final int PRIORITY_CRITICAL = 4;
	public static final int PRIORITY_HIGH = 3;
	public static final int PRIORITY_MEDIUM = 2;
	public static final int PRIORITY_LOW = 1;
	/**
	 * connectGatt skips a device below PRIORITY_HIGH once its recorded failures reach this count,
	 * unless the range detector sees it (or, for PRIORITY_MEDIUM, an attempt was made within the
	 * last 6000 ms).
	 */
	public static final int MAX_CONNECT_ATTEMPTS = 6;
	/**
	 * Static, so every instance shares it; checkBluetooth sets it from the adapter and the
	 * forced-disable task clears it.
	 */
	public static boolean isBluetoothEnabled = false;
	/**
	 * For low-priority connections updateConnection waits max(0, 6000 - time since startTime);
	 * 2000 ms after construction that gives 4000 ms, and after 6 s it gives 0.
	 */
	public static long RECONNECT_DELAY = 6000;
	/**
	 * 1000 * 60 * 15 = 900,000 ms, computed with long literals.
	 */
	public static long IDLE_TIMEOUT = 1000l * 60l * 15l;
	public static Hashtable<String, Long> deviceTimestamps = new Hashtable<>();
	public int retryCount = 0;
	/**
	 * Every delayed task is posted here, so they run one at a time on the main thread; the code
	 * removes a runnable before posting it again so only one copy is pending.
	 */
	public Handler mainHandler = new Handler(Looper.getMainLooper());
	public ConnectionListener listener = null;
	public BluetoothManager bluetoothManager = null;
	public BluetoothAdapter bluetoothAdapter = null;
	public Context context = null;
	public Gson jsonSerializer = new Gson();
	public ConcurrentHashMap<String, Boolean> inRangeMap = new ConcurrentHashMap<>();
	public ConcurrentHashMap<String, Integer> rssiMap = new ConcurrentHashMap<>();
	public BeaconRangeDetector rangeDetector = null;
	public boolean scanning = false;

	public abstract static class ConnectionListener {
		public static final int STATE_IDLE = 0;
		public static final int STATE_ACTIVE = 1;

		public abstract void onOutOfRange(String deviceAddress);

		public abstract void onUnreachable(String deviceAddress);

		public abstract void onDisconnected(String deviceAddress);

		public abstract void onBluetoothStateChanged(boolean enabled);

		public abstract void onInRange(String deviceAddress);

		public abstract void onConnectableChanged(String deviceAddress, boolean connectable);

		public abstract void onBatteryLevelChanged(String deviceAddress, int level);

		public abstract void onAverageRssi(String deviceAddress, int rssi);

		public abstract void onBeepChanged(String deviceAddress, boolean isPlaying);

		public abstract void onButtonChanged(String deviceAddress, int pressed);

		public abstract void onReady(String deviceAddress);

		public abstract void onSafetyModeChanged(String deviceAddress, boolean enabled);
	}

	public static String getTag() {
		return TAG;
	}

	/**
	 * An address missing from inRangeMap counts as connectable; the result is false only when the
	 * map holds false for it.
	 */
	public boolean isConnectable(String deviceAddress) {
		return (!this.inRangeMap.containsKey(deviceAddress) || this.inRangeMap.get(deviceAddress));
	}

	/**
	 * These static forwarders take the manager as an argument so the separate task and listener
	 * classes, which are built with this instance, can reach members such as enableBluetooth,
	 * persistDeviceAddresses, connectGatt, onRssi and disconnectDevice.
	 */
	public static ConnectionListener getListener(BluetoothConnectionManager bluetoothConnectionManager) {
		return bluetoothConnectionManager.listener;
	}

	public static boolean enableBluetoothIfNeeded(BluetoothConnectionManager bluetoothConnectionManager) {
		return bluetoothConnectionManager.enableBluetooth();
	}

	public static void persistDeviceAddressesStatic(BluetoothConnectionManager bluetoothConnectionManager) {
		bluetoothConnectionManager.persistDeviceAddresses();
	}

	public static Handler getHandler(BluetoothConnectionManager bluetoothConnectionManager) {
		return bluetoothConnectionManager.mainHandler;
	}

	public static void connectGattOn(BluetoothConnectionManager bluetoothConnectionManager, DeviceConnection deviceConnection, int connectMode) {
		bluetoothConnectionManager.connectGatt(deviceConnection, connectMode);
	}

	public static void updateRssiStatic(BluetoothConnectionManager bluetoothConnectionManager, String address, int rssi, int callbackType) {
		bluetoothConnectionManager.onRssi(address, rssi, callbackType);
	}

	public static void disconnectFor(BluetoothConnectionManager bluetoothConnectionManager, String deviceAddress) {
		bluetoothConnectionManager.disconnectDevice(deviceAddress);
	}

	/**
	 * Per-address connection record; being an inner class, each instance is tied to the manager
	 * that made it. Priority and firmware default to 1 until the constructor sets them.
	 */
	public class DeviceConnection {
		public boolean connected = false;
		public boolean ready = false;
		public String address = "";
		public int firmware = 1;
		public int priority = 1;
		public long connectTime = 0;
		public String gattName = "";
		/** The RSSI of this device is broadcast while its active reading is on. */
		public boolean reportRssi = false;

		public DeviceConnection(String address, String gattName, int priority, int firmware) {
			this.address = address;
			this.gattName = gattName;
			this.priority = priority;
			this.firmware = firmware;
		}
	}

	/**
	 * Keyed by device address. updateConnection inserts or updates entries, and scheduleDisconnect
	 * and disconnectAll remove them.
	 */
	public ConcurrentHashMap<String, DeviceConnection> connections = new ConcurrentHashMap<>();
	/**
	 * Pending delayed disconnects by address; updateConnection cancels and removes an address's
	 * entry.
	 */
	public HashMap<String, Runnable> disconnectRunnables = new HashMap<>();
	public long currentDelay = RECONNECT_DELAY;
	/**
	 * Reference point for the startup-relative delays in checkBluetooth and updateConnection.
	 */
	public long startTime = TimeUtils.currentTime();
	/**
	 * connectGatt lets a PRIORITY_MEDIUM device try again while less than 6000 ms have passed
	 * since this time.
	 */
	public long lastAttemptTime = TimeUtils.currentTime();
	public Runnable reconnectRunnable = new ReconnectTask(this);
	/**
	 * 1000 * 60 * 60 * 12 = 43,200,000 ms (12 hours); startScanning lowers it to 1000 ms.
	 */
	public long periodicDelay = 1000 * 60 * 60 * 12;
	public Runnable safetyModeRunnable = new SafetyModeTask(this);
	/**
	 * Up to three smoothed readings per address, newest first, averaged by onRssi.
	 */
	public ConcurrentHashMap<String, CopyOnWriteArrayList<Integer>> rssiHistory = new ConcurrentHashMap<>();
	/**
	 * One value shared by all addresses: onRssi compares each reading with the last one from any
	 * device, and setActiveRssi resets it to 0.
	 */
	public int lastRssi = 0;
	public ActiveScanner activeScanner = null;
	/**
	 * Address to the value passed as connectDevice's second argument; connectGatt needs the
	 * address to be a key here, and the map is saved as JSON.
	 */
	public ConcurrentHashMap<String, String> deviceAddresses = new ConcurrentHashMap<>();
	public Hashtable<String, Long> lastInRangeTimes = new Hashtable<>();
	public Hashtable<String, Long> lastDisconnectTimes = new Hashtable<>();
	/**
	 * Per-address failure counts that connectGatt compares with MAX_CONNECT_ATTEMPTS.
	 */
	public Hashtable<String, Integer> connectFailures = new Hashtable<>();
	public Runnable stopActiveScanRunnable = new StopActiveScanTask(this);

	/**
	 * The event is logged only while a log session is open for the address; the command is queued
	 * in every case.
	 */
	public void setBeep(String deviceAddress, boolean isPlaying) {
		LogSession logSession = getLogSession(deviceAddress);
		if (logSession != null) {
			logSession.addLogEvent(isPlaying ? "BEEP_PLAY" : "BEEP_MUTE");
		}
		this.connectionManager.addCommand(deviceAddress, isPlaying ? BleConstants.CommandType.COMMAND_BEEP_PLAY : BleConstants.CommandType.COMMAND_BEEP_MUTE);
	}

	/**
	 * Stays null until the delayed setup in the constructor creates a BleManager about 500 ms
	 * after construction.
	 */
	public BleConstants connectionManager = null;

	public void powerOffDevice(String deviceAddress) {
		this.connectionManager.addCommand(deviceAddress, BleConstants.CommandType.COMMAND_POWER_OFF);
	}

	/**
	 * The record is removed and the device unpaired at once, but the disconnect itself runs 2000
	 * ms later. A second call for an address that already has a pending entry posts nothing new,
	 * and updateConnection within those 2 s cancels the disconnect.
	 */
	public void scheduleDisconnect(String deviceAddress) {
		this.connections.remove(deviceAddress);
		if (this.connectionManager != null) {
			this.connectionManager.unpairDevice(deviceAddress);
		}
		if (!this.disconnectRunnables.containsKey(deviceAddress)) {
			Runnable runnable = () -> {
				if (BluetoothConnectionManager.VERBOSE_ENABLED) {
					StringUtils.concat("Acme - unsetConnection ", deviceAddress);
				}
				if (this.connectionManager != null) {
					this.connectionManager.disconnect(deviceAddress);
				}
			};
			this.disconnectRunnables.put(deviceAddress, runnable);
			this.mainHandler.postDelayed(runnable, 2000L);
		}
	}

	/**
	 * Cancels the timed stop and puts the static scan mode back to 0; startActiveScan sets it to
	 * 1.
	 */
	public void stopActiveScan() {
		this.mainHandler.removeCallbacks(this.stopActiveScanRunnable);
		ActiveScanner.scanMode = 0;
	}

	/**
	 * Replaced on each startDiscovery, so only the newest discovery task stays pending.
	 */
	public Runnable discoveryRunnable = null;
	public long shortDelay = 500;
	/**
	 * Cleared by enableBluetooth and by disableAutoEnable.
	 */
	public boolean autoEnable = true;
	/**
	 * While true, enableBluetooth refuses to act; enableBluetoothRunnable clears it before turning
	 * the adapter on.
	 */
	public boolean enablePending = false;
	public Runnable disableAutoEnable = () -> {
		this.autoEnable = false;
	};
	public Runnable enableBluetoothRunnable = () -> {
		if (this.bluetoothAdapter != null) {
			this.enablePending = false;
			// An IllegalStateException from the adapter is caught so the posted task does not
			// throw on the main looper.
			try {
				if (!this.bluetoothAdapter.isEnabled()) {
					this.bluetoothAdapter.enable();
				}
			} catch (IllegalStateException e) {
			}
		}
	};
	/**
	 * Set when enableBluetooth turned the adapter on itself. The forced-disable task switches
	 * Bluetooth off only while this is still set, and clearForcedEnabling resets it.
	 */
	public boolean forcedEnabling = false;
	public Runnable forceDisableRunnable = null;

	/**
	 * Text log for one address: startLogging writes the address and ";" as a header, then each
	 * event is added after its elapsed time in seconds and a colon.
	 */
	public class LogSession {
		public String address = "";
		public String name = "";
		public String log = "";
		public long startTime = 0;
		public long loggedTime = 0;
		public long connectedTime = 0;
		public long inRangeTime = 0;
		public long readyTime = 0;
		public long lastUpdateTime = 0;
		public boolean locationsOn = false;
		public boolean connected = false;
		public boolean inRange = false;
		public boolean ready = false;
		public long logId = 0;
		public boolean activeMode = false;

		public LogSession(String address, String name) {
			this.address = address;
			this.name = name;
			// Taken from the outer lastLogId, incremented first, so the sessions of one manager
			// get ids 1, 2, 3 in order of creation.
			this.logId = ++lastLogId;
			this.startTime = TimeUtils.currentTime();
		}

		public void addLogEvent(String event) {
			double elapsed = TimeUtils.currentTime() - this.startTime;
			// Milliseconds times 100 / 1000 gives hundredths of a second, which are rounded and
			// divided by 100 again. For example, 1234 ms gives 123.4, rounds to 123 and is written
			// as 1.23; 0 ms is written as 0.0.
			double roundedElapsed = Math.round(elapsed * 100.0d / 1000.0d);
			this.log = StringUtils.appendAndBuild(new StringBuilder().append(this.log).append(roundedElapsed / 100.0d).append(":"), event, ";");
		}
	}

	public Runnable scanningRunnable = new ScanningTask(this);
	public Runnable monitorRunnable = new MonitorTask(this);
	/**
	 * At most one session per address; startLogging ignores an address that already has one.
	 */
	public Hashtable<String, LogSession> logSessions = new Hashtable<>();

	public Runnable checkBluetoothRunnable = new CheckBluetoothTask(this);

	/**
	 * Reads the saved address map from the preferences file "<simple class name>Default", key
	 * "addresses". An empty or absent value keeps the current map. If reading throws JsonSyntaxException, the
	 * stored value is removed and an empty map is written back, so the same value is not read
	 * again.
	 */
	private void loadDeviceAddresses() {
		try {
			SharedPreferences sharedPreferences = this.context.getSharedPreferences(BluetoothConnectionManager.class.getSimpleName() + "Default", Context.MODE_PRIVATE);
			if (sharedPreferences.getString("addresses", "").length() > 0) {
				// Replaces the whole map object through a Gson type token, so a reference to the
				// old map taken earlier does not see the loaded entries.
				this.deviceAddresses = this.jsonSerializer.fromJson(sharedPreferences.getString("addresses", ""), new DeviceAddressesTypeToken(this).getType());
			}
			if (VERBOSE_ENABLED) {
				AppLogger.logger.debug("Acme - loadDeviceAddresses %s", new Object[]{this.deviceAddresses.size()});
			}
		} catch (JsonSyntaxException e) {
			SharedPreferences.Editor edit = this.context.getSharedPreferences(BluetoothConnectionManager.class.getSimpleName() + "Default", Context.MODE_PRIVATE).edit();
			edit.remove("addresses");
			edit.apply();
			this.deviceAddresses.clear();
			persistDeviceAddresses();
		}
	}

	/**
	 * Writes the whole map as JSON to the same file and key that loadDeviceAddresses reads;
	 * apply() saves in the background.
	 */
	private void persistDeviceAddresses() {
		SharedPreferences.Editor edit = this.context.getSharedPreferences(BluetoothConnectionManager.class.getSimpleName() + "Default", Context.MODE_PRIVATE).edit();
		edit.remove("addresses");
		edit.putString("addresses", this.jsonSerializer.toJson(this.deviceAddresses));
		edit.apply();
	}

	/**
	 * listener and context are set first because loadDeviceAddresses reads preferences through
	 * context. rangeDetector is created before the delayed block because checkBluetooth calls its
	 * start().
	 */
	public BluetoothConnectionManager(Context context, ConnectionListener connectionListener) {
		this.listener = connectionListener;
		this.context = context;
		loadDeviceAddresses();
		context.registerReceiver(new BluetoothStateReceiver(this, connectionListener), new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
		this.rangeDetector = new BeaconRangeDetector(context.getApplicationContext(), new RangeDetectorListener(this, connectionListener));
		// connectionManager and activeScanner are created before checkBluetooth, so the reconnect
		// and discovery tasks it posts find them. The monitor task is removed before posting, so
		// only one copy runs, the first time 1 s later. The application context is cast to
		// Application for AppMonitor.
		this.mainHandler.postDelayed(() -> {
			initConnectionManager();
			initActiveScanner();
			this.mainHandler.removeCallbacks(this.monitorRunnable);
			checkBluetooth();
			this.mainHandler.postDelayed(this.monitorRunnable, 1000L);
			AppMonitor.start((Application) context.getApplicationContext(), new AppMonitorListener(this, connectionListener));
		}, 500);
	}

	private void initConnectionManager() {
		if (this.connectionManager == null) {
			this.connectionManager = new BleManager(this, new ConnectionStateListener(this), new ConnectionEventListener(this), new ConnectionDataListener(this), new ConnectionResultListener(this));
		}
	}

	private void initActiveScanner() {
		if (this.activeScanner == null) {
			this.activeScanner = new ActiveScanner(this, new ActiveScanListener(this));
		}
	}

	/**
	 * Returns true only when this call asked the adapter to turn on. It returns false when there
	 * is no adapter, a forced enable is already under way, an enable is pending, or Bluetooth is
	 * already on.
	 */
	private boolean enableBluetooth() {
		if (this.bluetoothAdapter == null) {
			checkBluetooth();
		}
		if (this.bluetoothAdapter == null || this.forcedEnabling || this.enablePending || this.bluetoothAdapter.isEnabled()) {
			return false;
		}
		this.autoEnable = false;
		this.forcedEnabling = true;
		this.bluetoothAdapter.enable();
		return true;
	}

	/**
	 * Fetches the service and adapter again on each call. If either is missing it tries again
	 * every 1000 ms through checkBluetoothRunnable. If isEnabled throws, isBluetoothEnabled keeps
	 * its previous value.
	 */
	public void checkBluetooth() {
		this.mainHandler.removeCallbacks(this.checkBluetoothRunnable);
		this.bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (this.bluetoothManager != null) {
			this.bluetoothAdapter = this.bluetoothManager.getAdapter();
			if (this.bluetoothAdapter != null) {
				try {
					isBluetoothEnabled = this.bluetoothAdapter.isEnabled();
				} catch (IllegalStateException e) {
				}
				if (isBluetoothEnabled) {
					this.listener.onBluetoothStateChanged(true);
					this.rangeDetector.start();
					this.mainHandler.removeCallbacks(this.reconnectRunnable);
					// Reconnect waits until 1 s after construction: at 500 ms elapsed the delay is
					// 500 ms, and from 1 s on it is 0.
					this.mainHandler.postDelayed(this.reconnectRunnable, Math.max(0, 1000 - (TimeUtils.currentTime() - this.startTime)));
					startDiscovery();
				} else {
					this.listener.onBluetoothStateChanged(false);
				}
				return;
			}
		}
		this.mainHandler.postDelayed(this.checkBluetoothRunnable, 1000);
	}

	/**
	 * The scanning task runs right away and the safety-mode task 10 s later; periodicDelay drops
	 * to 1000 ms.
	 */
	public void startScanning() {
		this.mainHandler.removeCallbacks(this.scanningRunnable);
		this.mainHandler.post(this.scanningRunnable);
		this.periodicDelay = 1000L;
		this.mainHandler.removeCallbacks(this.safetyModeRunnable);
		this.mainHandler.postDelayed(this.safetyModeRunnable, 10000L);
	}

	public void startDiscovery() {
		if (this.discoveryRunnable != null) {
			this.mainHandler.removeCallbacks(this.discoveryRunnable);
		}
		this.discoveryRunnable = new DiscoveryTask(this);
		this.mainHandler.post(this.discoveryRunnable);
	}

	public void stopScanning() {
		this.mainHandler.removeCallbacks(this.scanningRunnable);
		this.mainHandler.removeCallbacks(this.safetyModeRunnable);
	}

	public void stopDiscovery() {
		if (this.discoveryRunnable != null) {
			this.mainHandler.removeCallbacks(this.discoveryRunnable);
		}
		if (this.activeScanner != null) {
			this.activeScanner.stop();
		}
	}

	/**
	 * The records are copied and connections is cleared before any unpair or disconnect call, so
	 * those calls already see an empty map. The copy is keyed by address.
	 */
	public void disconnectAll() {
		ConcurrentHashMap concurrentHashMap = new ConcurrentHashMap();
		Iterator it = this.connections.values().iterator();
		while (it.hasNext()) {
			DeviceConnection deviceConnection = (DeviceConnection) it.next();
			concurrentHashMap.put(deviceConnection.address, deviceConnection);
		}
		this.connections.clear();
		Iterator it2 = concurrentHashMap.values().iterator();
		while (it2.hasNext()) {
			DeviceConnection deviceConnection2 = (DeviceConnection) it2.next();
			if (this.connectionManager != null) {
				this.connectionManager.unpairDevice(deviceConnection2.address);
			}
			disconnectDevice(deviceConnection2.address);
		}
	}

	/**
	 * lastRssi is reset so the next reading is not replaced or averaged against an earlier one.
	 * Passive RSSI is toggled for every device; only beacon-type addresses also get the start or
	 * stop active-RSSI command.
	 */
	public void setActiveRssi(String deviceAddress, boolean active) {
		this.lastRssi = 0;
		if (this.connections.containsKey(deviceAddress)) {
			this.connections.get(deviceAddress).reportRssi = active;
		}
		if (active && getLogSession(deviceAddress) != null) {
			getLogSession(deviceAddress).activeMode = true;
		}
		this.connectionManager.togglePassiveRssi(deviceAddress, active);
		if (LapaItem.getDeviceType(deviceAddress) == LapaItem.DEVICE_TYPE_BEACON) {
			this.connectionManager.addCommand(deviceAddress, active ? BleConstants.CommandType.COMMAND_START_ACTIVE_RSSI : BleConstants.CommandType.COMMAND_STOP_ACTIVE_RSSI);
		}
	}

	public void setSafetyMode(String deviceAddress, boolean enable) {
		LogSession logSession = getLogSession(deviceAddress);
		if (logSession != null) {
			logSession.addLogEvent(enable ? "SAFETY_MODE_ENABLE" : "SAFETY_MODE_DISABLE");
		}
		this.connectionManager.addCommand(deviceAddress, enable ? BleConstants.CommandType.COMMAND_ENABLE_SAFETY_MODE : BleConstants.CommandType.COMMAND_DISABLE_SAFETY_MODE);
	}

	/**
	 * An empty set is returned until checkBluetooth has found an adapter.
	 */
	public Set<BluetoothDevice> getBondedDevices() {
		if (this.bluetoothAdapter != null) {
			return this.bluetoothAdapter.getBondedDevices();
		}
		return new HashSet();
	}

	/**
	 * Returns a new list, so later changes to connections do not affect it.
	 */
	public ArrayList<DeviceConnection> getConnections() {
		return new ArrayList(this.connections.values());
	}

	/**
	 * Turning scanning off reschedules the safety-mode task: 10 s later when AppMonitor.state is
	 * 1, otherwise 3,600,000 ms (1 hour) later.
	 */
	public void setScanning(boolean scanning) {
		this.scanning = scanning;
		if (this.scanning) {
			startScanning();
		} else {
			stopScanning();
			if (AppMonitor.state == 1) {
				this.mainHandler.postDelayed(this.safetyModeRunnable, 10000L);
			} else {
				this.mainHandler.postDelayed(this.safetyModeRunnable, 3600000L);
			}
		}
	}

	/**
	 * Posts the pending forced-disable task at once and clears the field, so a second call does
	 * nothing.
	 */
	public void runPendingAction() {
		if (this.forceDisableRunnable != null) {
			this.mainHandler.post(this.forceDisableRunnable);
			this.forceDisableRunnable = null;
		}
	}

	/**
	 * Returns 0 for an address with no stored reading; onRssi stores readings only for addresses
	 * in connections.
	 */
	public int getRssi(String deviceAddress) {
		return rssiMap.containsKey(deviceAddress) ? rssiMap.get(deviceAddress) : 0;
	}

	/**
	 * Does anything only when enableBluetooth actually started turning the adapter on. Any earlier
	 * forced-disable task is cancelled. With forceAwakeTime zero or negative, no switch-off is
	 * scheduled, yet the result is still true.
	 */
	public boolean forceEnableBluetooth(int forceAwakeTime) {
		if (enableBluetooth()) {
			if (VERBOSE_ENABLED) {
				StringUtils.concat("Acme - Bluetooth startForceEnableBluetooth ", forceAwakeTime);
			}
			if (this.forceDisableRunnable != null) {
				this.mainHandler.removeCallbacks(this.forceDisableRunnable);
			}
			this.forceDisableRunnable = null;
			if (forceAwakeTime > 0) {
				// Turns Bluetooth back off once the forced awake time is over, unless something else still needs it
				this.forceDisableRunnable = () -> {
					this.forceDisableRunnable = null;
					// Bluetooth is switched off only if this manager forced it on, scanning is
					// off, it is recorded as enabled and AppMonitor.state is not 1.
					if (this.bluetoothAdapter != null && this.forcedEnabling && !this.scanning && isBluetoothEnabled && this.bluetoothAdapter != null && AppMonitor.state != 1) {
						isBluetoothEnabled = false;
						this.bluetoothAdapter.disable();
					}
				};
				this.mainHandler.postDelayed(this.forceDisableRunnable, forceAwakeTime);
				return true;
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns null when no session is open for the address.
	 */
	public LogSession getLogSession(String deviceAddress) {
		return this.logSessions.containsKey(deviceAddress) ? this.logSessions.get(deviceAddress) : null;
	}

	public void clearForcedEnabling() {
		this.forcedEnabling = false;
	}

	/**
	 * Stamps lastUpdateTime on the session, removes it and returns it, or returns null when none
	 * was open.
	 */
	public LogSession stopLogging(String deviceAddress) {
		LogSession logSession;
		if (this.logSessions.containsKey(deviceAddress)) {
			logSession = this.logSessions.get(deviceAddress);
			logSession.lastUpdateTime = TimeUtils.currentTime();
		} else {
			logSession = null;
		}
		this.logSessions.remove(deviceAddress);
		return logSession;
	}

	/**
	 * Cancels the reconnect task and any pending delayed disconnect for the address, inserts or
	 * updates the record, then reschedules the reconnect task.
	 */
	public void updateConnection(String address, String gattName, int priority, int firmware) {
		this.mainHandler.removeCallbacks(this.reconnectRunnable);
		if (this.disconnectRunnables.containsKey(address)) {
			this.mainHandler.removeCallbacks(this.disconnectRunnables.get(address));
		}
		this.disconnectRunnables.remove(address);
		if (this.connections.containsKey(address)) {
			DeviceConnection deviceConnection = this.connections.get(address);
			deviceConnection.firmware = firmware;
			deviceConnection.gattName = gattName;
			deviceConnection.priority = priority;
			Set<BluetoothDevice> bDevices = getBondedDevices();
			for (BluetoothDevice device: bDevices) {
				if (device.getName() != null && device.getName().length() > 0) {
					if (device.getName().equals(address)) {
						break;
					}
				}
			}
			if (VERBOSE_ENABLED) {
				String message = "Acme - changeConnection " + address + " with firmware " + firmware + " priority:" + deviceConnection.priority + " size:" + this.connections.size();
			}
		} else {
			DeviceConnection deviceConnection2 = new DeviceConnection(address, gattName, priority, firmware);
			this.connections.put(address, deviceConnection2);
			if (VERBOSE_ENABLED) {
				String message = "Acme - setConnection " + address + " with firmware " + firmware + " priority:" + deviceConnection2.priority + " size:" + this.connections.size();
			}
		}
		// PRIORITY_HIGH or PRIORITY_MEDIUM waits min(500, time since startTime): 200 ms after
		// construction that is 200 ms, and later it is 500 ms. Other levels wait until 6000 ms
		// after construction.
		if (priority == PRIORITY_HIGH || priority == PRIORITY_MEDIUM) {
			this.mainHandler.postDelayed(this.reconnectRunnable, Math.min(500, TimeUtils.currentTime() - this.startTime));
		} else {
			this.mainHandler.postDelayed(this.reconnectRunnable, Math.max(0, RECONNECT_DELAY - (TimeUtils.currentTime() - this.startTime)));
		}
		// Discovery restarts only when no connection has priority 3, the value of PRIORITY_HIGH.
		boolean priorityExists = false;
		Iterator it = this.connections.values().iterator();
		while (it.hasNext()) {
			if (((DeviceConnection) it.next()).priority == 3) {
				priorityExists = true;
				break;
			}
		}
		if (!priorityExists) {
			startDiscovery();
		}
	}

	/**
	 * Above API 21, with location available, a device the range detector does not see is skipped.
	 * A device missing from deviceAddresses is reported through onUnreachable. An attempt also
	 * needs connectionManager, Bluetooth on and a non-empty gattName.
	 */
	private void connectGatt(DeviceConnection deviceConnection, int connectMode) {
		// Applies on API levels above 21 only, and only while location is reported available.
		if (Build.VERSION.SDK_INT > 21 && LocationManagerWrapper.getInstance(this.context, null).refreshLocationAvailable() && this.rangeDetector != null && !this.rangeDetector.isInRange(deviceConnection.address)) {
			if (VERBOSE_ENABLED) {
				StringUtils.builder("Acme - connectGatt ").append(deviceConnection.address).append(" not inRange").toString();
			}
		} else if (this.connectionManager == null || !this.deviceAddresses.containsKey(deviceConnection.address) || !isBluetoothEnabled || deviceConnection.gattName.length() <= 0) {
			if (!this.deviceAddresses.containsKey(deviceConnection.address)) {
				this.listener.onUnreachable(deviceConnection.address);
				if (VERBOSE_ENABLED) {
					StringUtils.builder("Acme - connectGatt !deviceAdresses.containsKey ").append(deviceConnection.address).toString();
				}
			} else if (VERBOSE_ENABLED) {
				StringUtils.builder("Acme - connectGatt bluetooth Off for ").append(deviceConnection.address).toString();
			}
		} else if (deviceConnection.priority == PRIORITY_HIGH) {
			if (VERBOSE_ENABLED) {
				StringUtils.builder("Acme - connectionManager.connectGatt ").append(deviceConnection.address).toString();
			}
			this.connectionManager.connectDevice(deviceConnection.address, this.deviceAddresses.get(deviceConnection.address), deviceConnection.gattName, connectMode, deviceConnection.firmware);
		} else if (deviceConnection.priority == PRIORITY_MEDIUM) {
			// PRIORITY_MEDIUM tries when the device is in range, the last attempt was under 6000
			// ms ago, or it has fewer than 6 failures. Example: 6 failures, out of range and 10 s
			// since the last attempt, so it is skipped.
			if (this.rangeDetector.isInRange(deviceConnection.address) || TimeUtils.currentTime() - this.lastAttemptTime < 6000 || !this.connectFailures.containsKey(deviceConnection.address) || this.connectFailures.get(deviceConnection.address) < MAX_CONNECT_ATTEMPTS) {
				this.connectionManager.connectDevice(deviceConnection.address, this.deviceAddresses.get(deviceConnection.address), deviceConnection.gattName, connectMode, deviceConnection.firmware);
			}
		} else if (this.connectionManager.getActiveDeviceNames().size() < 4 && (this.rangeDetector.isInRange(deviceConnection.address) || !this.connectFailures.containsKey(deviceConnection.address) || this.connectFailures.get(deviceConnection.address) < MAX_CONNECT_ATTEMPTS)) {
			this.connectionManager.connectDevice(deviceConnection.address, this.deviceAddresses.get(deviceConnection.address), deviceConnection.gattName, connectMode, deviceConnection.firmware);
		}
	}

	/**
	 * Does nothing before connectionManager exists.
	 */
	private void disconnectDevice(String deviceAddress) {
		if (this.connectionManager != null) {
			this.connectionManager.disconnect(deviceAddress);
		}
	}

	public DeviceConnection getConnection(String deviceAddress) {
		return this.connections.containsKey(deviceAddress) ? this.connections.get(deviceAddress) : null;
	}

	/**
	 * callbackType 2 is not logged; 1 is logged as Active and any other value as Passive.
	 */
	private void onRssi(String address, int rssi, int callbackType) {
		if (callbackType != 2) {
			if (VERBOSE_ENABLED) {
				String message = StringUtils.builder("Acme - Rssi ").append(callbackType == 1 ? "Active" : "Passive").append("  ").append(rssi).append(" ").append(address).toString();
				AppLogger.logger.debug(message, new Object[0]);
			}
		}
		// A non-negative reading is replaced by the last value minus 10 when there is one: last
		// -70 and reading 0 give -80.
		if (rssi >= 0 && this.lastRssi != 0) {
			rssi = this.lastRssi - 10;
		}
		if (this.rssiHistory.containsKey(address)) {
			CopyOnWriteArrayList<Integer> copyOnWriteArrayList = this.rssiHistory.get(address);
			// A drop of more than 20 below the last value is halved: last -60 and reading -90 (a
			// difference of -30) give -75.
			if (this.lastRssi != 0 && rssi - this.lastRssi < -20) {
				rssi = (this.lastRssi + rssi) / 2;
			}
			// Removes the oldest of three samples before the new one goes in at the front, so the
			// history never holds more than three.
			if (copyOnWriteArrayList.size() == 3) {
				copyOnWriteArrayList.remove(copyOnWriteArrayList.size() - 1);
			}
			copyOnWriteArrayList.add(0, Integer.valueOf(rssi));
			rssi = 0;
			for (int i2 = 0; i2 < copyOnWriteArrayList.size(); i2++) {
				rssi += copyOnWriteArrayList.get(i2);
			}
			// Integer average truncated toward zero: -70, -75 and -80 give -225 / 3 = -75. The
			// first sample for an address is stored and passed on unchanged.
			rssi /= copyOnWriteArrayList.size();
		} else {
			CopyOnWriteArrayList<Integer> copyOnWriteArrayList2 = new CopyOnWriteArrayList<>();
			copyOnWriteArrayList2.add(rssi);
			this.rssiHistory.put(address, copyOnWriteArrayList2);
		}
		this.lastRssi = rssi;
		// Only addresses with a connection record keep the reading for getRssi; the listener is
		// told about every address.
		if (this.connections.containsKey(address)) {
			this.rssiMap.put(address, rssi);
		}
		if (VERBOSE_ENABLED) {
			String message = "Acme - AverageRssi " + address + " " + rssi;
		}
		this.listener.onAverageRssi(address, rssi);
	}

	/**
	 * A positive duration schedules the stop and restarts discovery so it runs in the active mode.
	 * Zero or a negative value leaves scanMode at 1 with no timer and does not restart discovery.
	 */
	public void startActiveScan(int durationMs) {
		ActiveScanner.scanMode = 1;
		this.mainHandler.removeCallbacks(this.stopActiveScanRunnable);
		if (durationMs > 0) {
			this.mainHandler.postDelayed(this.stopActiveScanRunnable, durationMs);
			stopDiscovery();
			startDiscovery();
		}
	}

	public void startLogging(String deviceAddress, String deviceName) {
		if (VERBOSE_ENABLED) {
			StringUtils.concat("Acme - Log startLogging 1 for ", deviceAddress);
		}
		// A second call for an address that already has a session changes nothing, including its
		// name.
		if (!this.logSessions.containsKey(deviceAddress)) {
			if (VERBOSE_ENABLED) {
				String message = "Acme - Log startLogging 2 for " + deviceAddress;
			}
			LogSession logSession = new LogSession(deviceAddress, deviceName);
			this.logSessions.put(deviceAddress, logSession);
			// The header is the address and ";". Then come LOCATIONS_ON or LOCATIONS_OFF, IN_RANGE
			// (with CONNECTED_TO_ANOTHER_USER when isConnectable is false), and CONNECTED and
			// READY from the current record, each timestamped.
			logSession.log = deviceAddress + ";";
			logSession.addLogEvent(StringUtils.builder("LOCATIONS_").append(LocationManagerWrapper.getInstance(this.context, null).refreshLocationAvailable() ? "ON" : "OFF").toString());
			if (this.rangeDetector.isInRange(deviceAddress)) {
				logSession.addLogEvent("IN_RANGE");
				logSession.inRangeTime = TimeUtils.currentTime();
				if (!isConnectable(deviceAddress)) {
					logSession.addLogEvent("CONNECTED_TO_ANOTHER_USER");
				}
			}
			DeviceConnection connection = this.connections.get(deviceAddress);
			if (connection != null) {
				if (connection.connected) {
					logSession.addLogEvent("CONNECTED");
					logSession.connectedTime = TimeUtils.currentTime();
				}
				if (connection.ready) {
					logSession.ready = true;
					logSession.addLogEvent("READY");
					logSession.readyTime = TimeUtils.currentTime();
				}
			}
		}
	}

	/**
	 * Incremented by each LogSession before use, so the first id is 1.
	 */
	public long lastLogId = 0;

	public DeviceConnection getDevice(String deviceAddress) {
		return getConnection(deviceAddress);
	}

	/** Connects the device again by itself (the system's auto-connect) after it drops. */
	public void setAutoConnect(String deviceAddress, boolean autoConnect) {
		// Before the delayed setup creates connectionManager, the request is dropped, not kept for
		// later.
		if (this.connectionManager == null) {
			return;
		}
		if (autoConnect) {
			this.connectionManager.retryDevices.add(deviceAddress);
		} else {
			this.connectionManager.retryDevices.remove(deviceAddress);
		}
	}

	/** Sets a connection's priority (3 active, 2 protected, 1 other). */
	public void setConnectionMode(String deviceAddress, String gattName, int priority, int firmware) {
		updateConnection(deviceAddress, gattName, priority, firmware);
	}

	/** Starts the device's log session under the given mode ("addlapa1", "addlapa2"). */
	public void configure(String deviceAddress, String mode) {
		// The mode string becomes the session's name; a session already open for the address is
		// left as it is.
		startLogging(deviceAddress, mode);
	}

	/** Drops every connection and log session. */
	public void reset() {
		// Sessions are cleared after disconnectAll without going through stopLogging, so their
		// lastUpdateTime is not stamped.
		disconnectAll();
		this.logSessions.clear();
	}

	/** A signal reading the device reported itself (callbackType 1, active). */
	public void updateRssi(String deviceAddress, int rssi, int callbackType) {
		// Goes through the static forwarder into onRssi, so the smoothing and listener call above
		// apply.
		updateRssiStatic(this, deviceAddress, rssi, callbackType);
	}
}
