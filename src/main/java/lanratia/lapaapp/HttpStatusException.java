/*
 * An IOException that carries the HTTP status code of a failed request, or NO_STATUS_CODE (-1)
 * when only a message is given. The constructor taking just a code builds the message from it, so
 * 404 gives "Http request failed with status code: 404".
 */
package lanratia.lapaapp;

import androidx.annotation.Nullable;
import java.io.IOException;

public final class HttpStatusException extends IOException {

    public static final long SERIAL_VERSION_UID = 1;

    public static final int NO_STATUS_CODE = -1;

    public final int statusCode;

    public int getStatusCode() {
        return statusCode;
    }

    public HttpStatusException(String message) {
        super(message, null);
        this.statusCode = NO_STATUS_CODE;
    }

    public HttpStatusException(String message, int statusCode) {
        super(message, null);
        this.statusCode = statusCode;
    }

    public HttpStatusException(String message, int statusCode, @Nullable Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public HttpStatusException(int statusCode) {
        this(StringUtils.concat("Http request failed with status code: ", statusCode), statusCode);
    }
}
