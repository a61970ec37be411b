/*
 * CryptoUtils.decrypt must read values encrypted with the key from the LAPA_STORAGE_KEY
 * environment variable, and return null for anything encrypted under a different key.
 */
package lanratia.lapaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoUtilsTest {
    @Test
    public void storedKeysDecryptUnderTheStorageKeySettingOnly() {
        String stored = AesCrypto.encrypt("AKIA-ACCESS", System.getenv("LAPA_STORAGE_KEY"));
        assertEquals("AKIA-ACCESS", CryptoUtils.decrypt(stored));
        // Unlike AesCrypto.decrypt, which throws, CryptoUtils returns null for the wrong key.
        assertNull(CryptoUtils.decrypt(AesCrypto.encrypt("AKIA-ACCESS", "another key")));
    }
}
