/*
 * Static helpers with no shared state: wall-clock and boot-relative time, the zone id, a keyed
 * deterministic encryption with hex output, and a haversine distance on a sphere of radius 6371
 * km.
 */
package lanratia.lapaapp;

import android.content.Context;
import android.os.SystemClock;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Clock readings, the Bluetooth-key cipher and the distance between two places.
 */
public class TimeUtils {
    /** Milliseconds since the epoch. */
    public static Long currentTime() {
        return System.currentTimeMillis();
    }

    public static long elapsedRealtime() {
        // Milliseconds since boot, counting deep sleep and unaffected by changes to the wall
        // clock.
        return SystemClock.elapsedRealtime();
    }

    /** The device's time zone id, e.g. "Europe/Lisbon". */
    public static String getTimeZone(Context context) {
        return TimeZone.getDefault().getID();
    }

    /**
     * AES/ECB/PKCS5Padding with the first 16 bytes of SHA-256(key) as the AES key: the same input
     * always gives the same output, as an id the tag recognises must.
     */
    public static byte[] encrypt(byte[] data, byte[] key) {
        try {
            // SHA-256 turns a key of any length into 32 bytes; keeping the first 16 gives an
            // AES-128 key.
            byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            // PKCS5 padding always adds 1 to 16 bytes, so 10 bytes of input give 16 and 16 give
            // 32.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Algorithm or key failures are rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /** Upper-case hex, two digits a byte. */
    public static String encode(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        // Masking with 0xff keeps negative bytes positive: -1 prints as FF, 10 as 0A.
        for (byte b : data) hex.append(String.format("%02X", b & 0xff));
        return hex.toString();
    }

    /** Great-circle distance in kilometres. */
    public static class DistanceCalculator {
        public static double distance(float lat1, float lon1, float lat2, float lon2) {
            double dLat = Math.toRadians(lat2 - lat1);
            double dLon = Math.toRadians(lon2 - lon1);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                    * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
            // One degree of latitude along a meridian gives a of about 7.6e-5, a central angle of
            // 0.01745 radians and about 111.2 km.
            return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        }
    }
}
