/*
 * Subclassing TypeToken keeps the full generic map type at run time, so Gson can read the stored
 * map back as a ConcurrentHashMap of strings.
 */
package lanratia.lapaapp;

import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentHashMap;

/** Gson's type of the stored name-to-address map. */
public class DeviceAddressesTypeToken extends TypeToken<ConcurrentHashMap<String, String>> {
    public final BluetoothConnectionManager owner;

    public DeviceAddressesTypeToken(BluetoothConnectionManager owner) {
        this.owner = owner;
    }
}
