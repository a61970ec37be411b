/*
 * An ExceptionBase subclass for network failures, built empty, from a Throwable cause, or from a
 * Volley NetworkResponse.
 */
package lanratia.lapaapp;

import com.android.volley.NetworkResponse;

/**
 * Every constructor passes its argument, if any, straight to ExceptionBase.
 */
public class NetworkError extends ExceptionBase {

    public NetworkError() {
        super();
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }

    public NetworkError(NetworkResponse e) {
        super(e);
    }
}
