package lanratia.lapaapp;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;

import java.util.List;

/**
 * The name the Volley copies give a server's raw reply (status, body, headers): Volley's own
 * NetworkResponse.
 */
public class AuthException extends NetworkResponse {
    public AuthException(int statusCode, byte[] data, boolean notModified, long networkTimeMs, List<Header> allHeaders) {
        super(statusCode, data, notModified, networkTimeMs, allHeaders);
    }
}
