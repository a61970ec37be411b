/*
 * Two static checks that return false for null rather than throwing. The email is trimmed before
 * it is matched against Android's EMAIL_ADDRESS pattern, so surrounding spaces pass, while the
 * password is measured untrimmed.
 */
package lanratia.lapaapp;

import android.util.Patterns;

/**
 * Checks of what the user types in the account and share forms.
 */
public class InputValidator {
    private static final int MIN_PASSWORD_LENGTH = 6;

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** At least six characters; the form checks the allowed characters itself. */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }
}
