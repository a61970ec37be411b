/*
 * Bookkeeping for batched image delivery: one PendingRequest per string key, each listing its
 * waiting CallbackEntry objects, and the one batch Runnable in scheduled.
 */
package lanratia.lapaapp;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Image replies waiting to be handed to their listeners in one batch (the copy of Volley's
 * ImageLoader batching that PendingCallbackRunner delivers).
 */
public class CallbackRegistry {
    public final HashMap<String, PendingRequest> requests = new HashMap<>();
    public Runnable scheduled;

    public interface Callback {
        /**
         * Success delivers one entry together with its bitmap; the other overload delivers a
         * failure.
         */
        void deliver(CallbackEntry entry, boolean immediate);

        void deliver(ExceptionBase error);
    }

    /** One listener waiting for an image, and the image once it is there. */
    public static class CallbackEntry {
        public Bitmap value;
        public Callback callback;
    }

    /** One image request with every listener waiting for it; its result is the error, if any. */
    public static class PendingRequest {
        public final List<CallbackEntry> entries = new ArrayList<>();
        /**
         * getResult returns only error, so a null result means the request did not fail.
         */
        public Bitmap fallback;
        public ExceptionBase error;

        public ExceptionBase getResult() {
            return error;
        }
    }
}
