/*
 * Signals a parse failure, optionally passing a Volley network response or another throwable as
 * its cause to ExceptionBase.
 */
package lanratia.lapaapp;

import com.android.volley.NetworkResponse;

public class ParserException extends ExceptionBase {
    public ParserException() {
    }

    public ParserException(NetworkResponse cause){
        super(cause);
    }

    public ParserException(Throwable cause) {
        super(cause);
    }
}
