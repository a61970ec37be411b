package lanratia.lapaapp.tag;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for a Lapa tag, the Bluetooth LE tracker the app pairs with (the hardware cannot be had
 * here). It plays the tag's side through Robolectric's Bluetooth shadows: while near it advertises
 * once a second to the app's scans (with an RSSI) and accepts the app's GATT connection, serves
 * the Lapa service, takes the pass key, the beep, safety mode and power-off writes, answers the
 * battery read and notifies button presses; far, it stops advertising and
 * drops the link.
 *
 * The Lapa service 920e1600-e117-11e3-a1b0-0002a5d5c51b, characteristics 920e15xx-...:
 * 20 control (write: beep {1, level} / {0, 0}, or 3 bytes for 13-character names; power off
 * {14, 0, 0}), 21 safety mode (write {1, 1} / {0, 0}, or {4, 0} / {6, 0}), 22 pass key (write:
 * the key's bytes), 23 RSSI (notify), 24 battery (read: percent), 25 power, 27 button (notify:
 * 1 pressed, 0 released, 32-37 status).
 */
public class LapaTag {
    public static final UUID SERVICE = lapa(0x1600);
    public static final UUID CONTROL = lapa(0x1520);
    public static final UUID SAFETY = lapa(0x1521);
    public static final UUID KEY = lapa(0x1522);
    public static final UUID RSSI = lapa(0x1523);
    public static final UUID BATTERY = lapa(0x1524);
    public static final UUID POWER = lapa(0x1525);
    public static final UUID BUTTON = lapa(0x1527);
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final String address;
    public final BluetoothDevice device;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<UUID, byte[]> written = new HashMap<>();
    private final Set<UUID> notifying = new HashSet<>();
    private boolean near;
    private int rssi = -60;
    private int battery = 100;
    private boolean beeping;
    private boolean safetyMode;
    private String expectedKey;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattService service;

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (!near) {
                return;
            }
            BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (scanner != null) {
                for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
                    // Each advertisement is built with a null scan record, so no advertised
                    // service UUIDs, name or manufacturer data reach the app through
                    // ScanResult.getScanRecord(), whereas scans on Android hand the app the parsed
                    // advertisement data; the name is only available from the device, which the
                    // constructor sets.
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos()));
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    private static UUID lapa(int id) {
        return UUID.fromString(String.format("920e%04x-e117-11e3-a1b0-0002a5d5c51b", id));
    }

    /**
     * A tag named name (e.g. "LPA00A1B2") at the Bluetooth address; Bluetooth is switched on and
     * the app holds its Bluetooth permissions. The tag starts far.
     */
    public static LapaTag create(String name, String address) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        shadowAdapter.setEnabled(true);
        shadowAdapter.setState(BluetoothAdapter.STATE_ON);
        return new LapaTag(name, adapter.getRemoteDevice(address));
    }

    private LapaTag(String name, BluetoothDevice device) {
        this.name = name;
        this.address = device.getAddress();
        this.device = device;
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    /** Only this pass key (hex) is taken; another is refused with an authentication error. */
    public LapaTag expectKey(String key) {
        this.expectedKey = key;
        return this;
    }

    /** The tag comes near: it advertises with this RSSI and answers connections. */
    public LapaTag near(int rssi) {
        this.rssi = rssi;
        if (!near) {
            near = true;
            handler.post(advertise);
        }
        return this;
    }

    /** The tag goes out of reach: no more advertisements, and the link drops. */
    public LapaTag far() {
        near = false;
        handler.removeCallbacks(advertise);
        if (gatt != null && shadowOf(gatt).isConnected()) {
            app.onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
            shadowOf(gatt).setGattCallback(null);
        }
        gatt = null;
        notifying.clear();
        return this;
    }

    public LapaTag battery(int percent) {
        this.battery = percent;
        if (service != null) {
            service.getCharacteristic(BATTERY).setValue(new byte[]{(byte) percent});
        }
        return this;
    }

    /** A press of the tag's button, notified if the app listens to the button. */
    public boolean pressButton() {
        return notify(BUTTON, new byte[]{1});
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    public boolean isNotifying(UUID characteristic) {
        return notifying.contains(characteristic);
    }

    public boolean isBeeping() {
        return beeping;
    }

    public boolean isSafetyMode() {
        return safetyMode;
    }

    /** The last bytes the app wrote to a characteristic, or null. */
    public byte[] written(UUID characteristic) {
        return written.get(characteristic);
    }

    private boolean notify(UUID uuid, byte[] value) {
        if (!isConnected() || !notifying.contains(uuid)) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        characteristic.setValue(value);
        app.onCharacteristicChanged(gatt, characteristic);
        return true;
    }

    private void onConnect(BluetoothGatt newGatt) {
        if (!near) {
            return;
        }
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new TagSide());
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ;
        for (UUID uuid : Arrays.asList(CONTROL, SAFETY, KEY, POWER)) {
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid, write, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        for (UUID uuid : Arrays.asList(RSSI, BUTTON)) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, notify, BluetoothGattCharacteristic.PERMISSION_READ);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
            shadowGatt.allowCharacteristicNotification(characteristic);
        }
        service.addCharacteristic(new BluetoothGattCharacteristic(BATTERY, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        battery(battery);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.setRssi(rssi);
        // the link comes up a moment later, as over the air
        handler.post(() -> {
            if (gatt == newGatt) {
                shadowGatt.notifyConnection(address);
            }
        });
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02X", b & 0xff));
        return text.toString();
    }

    /** The tag's end of the link: takes the app's writes, then hands the results to the app. */
    private class TagSide extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            UUID uuid = characteristic.getUuid();
            written.put(uuid, value);
            if (uuid.equals(KEY) && expectedKey != null && !expectedKey.equalsIgnoreCase(hex(value))) {
                status = BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION;
            } else if (uuid.equals(CONTROL) && value.length > 0) {
                beeping = value[0] == 1;
            } else if (uuid.equals(SAFETY) && value.length > 0) {
                safetyMode = value[0] == 1 || value[0] == 4;
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            UUID uuid = descriptor.getCharacteristic().getUuid();
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notifying.add(uuid);
            } else {
                notifying.remove(uuid);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            // The app is handed the rssi last given to near(), and the value argument is ignored;
            // on Android this callback reports the signal strength the phone measured for the
            // link.
            app.onReadRemoteRssi(g, rssi, status);
        }
    }
}
