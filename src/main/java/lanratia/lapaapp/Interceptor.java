package lanratia.lapaapp;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * Handles a request passing through a chain and returns its response.
 */
public interface Interceptor {
    /**
     * Receives the chain for the current request and returns its response. The chain can pass a
     * request on through proceed.
     */
    HttpResponse intercept(Chain chain) throws IOException;

    interface Chain {
        HttpRequest requestBody();

        HttpResponse proceed(HttpRequest body) throws IOException;

        int connectTimeoutMillis();

        /**
         * The with methods return a Chain carrying the changed timeout.
         */
        Chain withConnectTimeout(int timeout, TimeUnit unit);

        int readTimeoutMillis();

        Chain withReadTimeout(int timeout, TimeUnit unit);

        int writeTimeoutMillis();

        Chain withWriteTimeout(int timeout, TimeUnit unit);

        /**
         * May be null when no connection is available.
         */
        @Nullable Connection connection();
        Call call();
    }
}
