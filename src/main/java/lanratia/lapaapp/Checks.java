package lanratia.lapaapp;

/**
 * Argument checks.
 */
public class Checks {
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) throw new NullPointerException(message);
        return value;
    }
}
