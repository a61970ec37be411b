package lanratia.lapaapp;

/**
 * All constructors with a cause pass it to the base class unchanged.
 */
public class ParserException extends ExceptionBase {
    public ParserException() {
    }

    public ParserException(AuthException cause){
        super(cause);
    }

    public ParserException(Throwable cause) {
        super(cause);
    }
}
