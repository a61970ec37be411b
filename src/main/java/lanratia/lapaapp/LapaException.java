package lanratia.lapaapp;

/**
 * Unchecked exception that carries only a message, which may be null.
 */
public final class LapaException extends RuntimeException {
    public LapaException(@Nullable2 String message) {
        super(message);
    }
}
