package lanratia.lapaapp;

/**
 * Every constructor passes its argument, if any, straight to ExceptionBase.
 */
public class LapaException2 extends ExceptionBase {

    public LapaException2() {
        super();
    }

    public LapaException2(Throwable cause) {
        super(cause);
    }

    public LapaException2(AuthException e) {
        super(e);
    }
}
