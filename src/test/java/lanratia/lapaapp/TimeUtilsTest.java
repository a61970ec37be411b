/*
 * Checks TimeUtils.encrypt and encode with an independent JCE decryption. The key is the first 16
 * bytes of SHA-256 over the key bytes, used for AES/ECB with PKCS5 padding, and encode gives
 * uppercase hex. Encrypting the same input twice must give the same id.
 */
package lanratia.lapaapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class TimeUtilsTest {
    /** The Bluetooth-key cipher as the tag's side reads it. */
    @Test
    public void bleIdsAreHexOfAesEcbUnderTheHashedKey() throws Exception {
        String id = TimeUtils.encode(TimeUtils.encrypt("LPA00A1".getBytes(), "ble-key".getBytes()));
        assertEquals(id, TimeUtils.encode(TimeUtils.encrypt("LPA00A1".getBytes(), "ble-key".getBytes())));
        // The 7-byte id pads to one 16-byte AES block, which encodes as 32 uppercase hex digits.
        assertTrue(id.matches("[0-9A-F]{32}"));

        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest("ble-key".getBytes()), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] raw = new byte[16];
        // Each pair of hex digits is parsed back into one byte of the ciphertext block.
        for (int i = 0; i < 16; i++) raw[i] = (byte) Integer.parseInt(id.substring(2 * i, 2 * i + 2), 16);
        assertArrayEquals("LPA00A1".getBytes(), cipher.doFinal(raw));
    }
}
