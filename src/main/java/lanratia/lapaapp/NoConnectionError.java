/*
 * A NetworkError for a missing connection, built empty or with a cause. It has no NetworkResponse
 * constructor.
 */
package lanratia.lapaapp;

/**
 * Adds only constructors; all behaviour comes from NetworkError.
 */
public class NoConnectionError extends NetworkError {

    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
