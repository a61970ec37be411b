/*
 * Declares an abstract set of hooks over OkHttp client internals: lenient header adding, cache
 * setup, address comparison, connection pool lookup, reuse, storage and deduplication, route
 * tracking, response codes, TLS setup on a socket, call creation and checked URL parsing. A
 * subclass supplies every body, and callers reach it through the static instance field. initialize
 * only builds a throwaway client.
 */
package lanratia.lapaapp;

import okhttp3.Address;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.internal.cache.InternalCache;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.RouteDatabase;
import okhttp3.internal.connection.StreamAllocation;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;

public abstract class ConnectionBridge {
    /**
     * The implementation reached through the bridge; it starts as null until some code assigns a
     * subclass object to it.
     */
    public static ConnectionBridge instance;

    /**
     * Only constructs an OkHttpClient, and the object is not kept.
     */
    public static void initialize() {
        new OkHttpClient();
    }

    public abstract void addLenient(Headers.Builder builder, String name, String value);

    public abstract void addLenient(Headers.Builder builder, String line);

    public abstract void setCache(OkHttpClient.Builder builder, InternalCache cache);

    public abstract boolean equalsNonHost(Address a, Address b);

    public abstract RealConnection get(ConnectionPool pool, Address address, StreamAllocation streamAllocation, Route route);

    public abstract boolean isReusable(ConnectionPool pool, RealConnection connection);

    public abstract void put(ConnectionPool pool, RealConnection connection);

    public abstract RouteDatabase routeDatabase(ConnectionPool connectionPool);

    public abstract int code(Response.Builder responseCode);

    public abstract void apply(ConnectionSpec tlsConfiguration, SSLSocket sslSocket, boolean isFallback);

    public abstract StreamAllocation streamAllocation(HttpCall call);

    public abstract HttpCall newCall(OkHttpClient client, Request request);

    /**
     * Declared to throw MalformedURLException and UnknownHostException, so every caller must
     * handle both checked exceptions when turning a string into an HttpUrl.
     */
    public abstract HttpUrl getHttpUrlChecked(String url) throws MalformedURLException, UnknownHostException;

    public abstract Socket deduplicate(ConnectionPool pool, Address address, StreamAllocation streamAllocation);
}
