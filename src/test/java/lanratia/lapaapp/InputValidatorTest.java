package lanratia.lapaapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputValidatorTest {
    @Test
    public void emailsNeedAUserAndADomain() {
        assertTrue(InputValidator.isValidEmail("ana@example.org"));
        assertFalse(InputValidator.isValidEmail("ana@"));
        assertFalse(InputValidator.isValidEmail("example.org"));
        assertFalse(InputValidator.isValidEmail(""));
    }

    @Test
    public void passwordsNeedSixCharacters() {
        assertTrue(InputValidator.isValidPassword("abc123"));
        assertFalse(InputValidator.isValidPassword("abc12"));
    }
}
