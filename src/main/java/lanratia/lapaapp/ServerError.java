package lanratia.lapaapp;

import com.android.volley.NetworkResponse;

/**
 * An ExceptionBase that may carry the Volley network response as its cause.
 */
public class ServerError extends ExceptionBase {
    /**
     * The no-arg form leaves the cause unset.
     */
    public ServerError(NetworkResponse cause) {
        super(cause);
    }

    public ServerError() {

    }
}
