/*
 * Exercises AesCrypto's round trip and its failure contract without Android.
 */
package lanratia.lapaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class AesCryptoTest {
    @Test
    public void roundTripWithFreshIvAndKeyOfAnyLength() {
        String cipher = AesCrypto.encrypt("Chaves da Ana ü", "k");
        // Encrypting the same text twice must give different ciphertexts, which shows a fresh IV
        // is used each time.
        assertNotEquals(cipher, AesCrypto.encrypt("Chaves da Ana ü", "k"));
        assertEquals("Chaves da Ana ü", AesCrypto.decrypt(cipher, "k"));
        // A key longer than 32 bytes still round-trips, so key length is not restricted to the
        // cipher's key size.
        assertEquals("x", AesCrypto.decrypt(AesCrypto.encrypt("x", "a much longer key setting than 32 bytes"), "a much longer key setting than 32 bytes"));
    }

    @Test
    public void plainTextAndWrongKeyFailWithIllegalArgument() {
        String cipher = AesCrypto.encrypt("ana@example.org", "k");
        // Each pair must make decrypt throw IllegalArgumentException: the wrong key, plain values
        // that were never encrypted, and the empty string.
        for (String[] data : new String[][]{{cipher, "other"}, {"ana@example.org", "k"}, {"AA:BB:CC:DD:EE:FF", "k"},
                {"2024-01-02 10:11:12", "k"}, {"Keys", "k"}, {"", "k"}}) {
            try {
                AesCrypto.decrypt(data[0], data[1]);
                // Reached only if decrypt returned; the message names the input that got through.
                fail(data[0]);
            } catch (IllegalArgumentException expected) {
                // the app keeps such a value as it is
            }
        }
    }
}
