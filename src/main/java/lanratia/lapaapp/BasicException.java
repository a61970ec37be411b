package lanratia.lapaapp;

public class BasicException extends ExceptionBase {
    /**
     * The no-arg form leaves the cause unset.
     */
    public BasicException(AuthException cause) {
        super(cause);
    }

    public BasicException() {

    }
}
