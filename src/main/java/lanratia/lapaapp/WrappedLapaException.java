package lanratia.lapaapp;

/**
 * Adds only constructors; all behaviour comes from LapaException2.
 */
public class WrappedLapaException extends LapaException2 {

    public WrappedLapaException() {
        super();
    }

    public WrappedLapaException(Throwable cause) {
        super(cause);
    }
}
