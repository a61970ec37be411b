/*
 * Declares a request-interception contract: intercept is given a Chain, can read its request, can
 * pass a request on through proceed, and returns a Response.
 */
package lanratia.lapaapp;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Request;
import okhttp3.Response;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * Handles a request passing through a chain and returns its response.
 */
public interface Interceptor {
    Response intercept(Chain chain) throws IOException;

    /**
     * The timeout setters return a Chain rather than void, and each timeout getter reports
     * milliseconds.
     */
    interface Chain {
        Request requestBody();

        Response proceed(Request body) throws IOException;

        int connectTimeoutMillis();

        Chain withConnectTimeout(int timeout, TimeUnit unit);

        int readTimeoutMillis();

        Chain withReadTimeout(int timeout, TimeUnit unit);

        int writeTimeoutMillis();

        Chain withWriteTimeout(int timeout, TimeUnit unit);

        @Nullable Connection connection();
        Call call();
    }
}
