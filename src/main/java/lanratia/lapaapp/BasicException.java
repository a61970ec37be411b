package lanratia.lapaapp;

import com.android.volley.NetworkResponse;

public class BasicException extends ExceptionBase {
    /**
     * The no-arg form leaves the cause unset.
     */
    public BasicException(NetworkResponse cause) {
        super(cause);
    }

    public BasicException() {

    }
}
