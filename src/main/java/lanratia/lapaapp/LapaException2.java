package lanratia.lapaapp;

import com.android.volley.NetworkResponse;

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

    public LapaException2(NetworkResponse e) {
        super(e);
    }
}
