/*
 * An unchecked exception carrying only an optional message string.
 */
package lanratia.lapaapp;

import androidx.annotation.Nullable;

public final class LapaException extends RuntimeException {
    public LapaException(@Nullable String message) {
        super(message);
    }
}
