package lanratia.lapaapp;

import com.android.volley.NetworkResponse;

public interface ContentCreator {
    /**
     * Builds a NetworkResponse from the given client. Creation may itself throw ExceptionBase.
     */
    NetworkResponse create(com.android.volley.Request<?> client) throws ExceptionBase;
}
