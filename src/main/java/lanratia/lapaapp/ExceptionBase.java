/*
 * Gives the app's request errors one common type that is a VolleyError. Each constructor passes
 * its response, message or cause straight to Volley's matching constructor, so these errors reach
 * Volley's error listeners as they are.
 */
package lanratia.lapaapp;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * The base of the request errors in the Volley copies: Volley's own VolleyError.
 */
public class ExceptionBase extends VolleyError {
    public ExceptionBase() {
    }

    public ExceptionBase(NetworkResponse response) {
        super(response);
    }

    public ExceptionBase(String message) {
        super(message);
    }

    public ExceptionBase(String message, Throwable cause) {
        super(message, cause);
    }

    public ExceptionBase(Throwable cause) {
        super(cause);
    }
}
