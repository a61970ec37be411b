/*
 * Every call fetches the key from the native library again and passes it with the data to
 * AesCrypto. decrypt turns an IllegalArgumentException into a log line and a null result; any
 * other exception still reaches the caller.
 */
package lanratia.lapaapp;

/**
 * Encrypts and decrypts what the app stores encrypted (the S3 keys), with AesCrypto under the storage key
 * that the native library app-defs hands out (a setting of the process, LAPA_STORAGE_KEY).
 */
public class CryptoUtils {
    static {
        // Runs once, when the class is first used, so the library is loaded before any native
        // call.
        System.loadLibrary("app-defs");
    }

    static native String getStorageKey();

    /** data encrypted under the storage key, as the app stores it. */
    public static String encrypt(String data) {
        return AesCrypto.encrypt(data, getStorageKey());
    }

    /** The plain text, or null when data is not a value encrypted under the storage key. */
    public static String decrypt(String data) {
        try {
            return AesCrypto.decrypt(data, getStorageKey());
        } catch (IllegalArgumentException e) {
            AppLogger.error("Lapa - CryptoUtils cannot decrypt a stored value");
            return null;
        }
    }
}
