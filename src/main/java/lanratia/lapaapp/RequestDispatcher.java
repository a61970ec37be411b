/*
 * Holds the network queue given at construction and exposes it through a static accessor.
 */
package lanratia.lapaapp;

import java.util.concurrent.BlockingQueue;

/**
 * Hands requests on to the network queue (the copy of Volley's CacheDispatcher whose hand-over
 * QueueInsertTask runs).
 */
public class RequestDispatcher {
    private final BlockingQueue<com.android.volley.Request<?>> networkQueue;

    public RequestDispatcher(BlockingQueue<com.android.volley.Request<?>> networkQueue) {
        this.networkQueue = networkQueue;
    }

    /**
     * Returns the same queue object the constructor received, so requests put into it go to
     * whatever consumes that queue.
     */
    public static BlockingQueue<com.android.volley.Request<?>> getQueue(RequestDispatcher dispatcher) {
        return dispatcher.networkQueue;
    }
}
