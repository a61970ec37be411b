/*
 * Delivers every pending request in the CallbackRegistry. Each entry that has a callback gets the
 * request's result, or the request's fallback value when the result is null. The registry's
 * requests are then cleared and its scheduled field is reset to null.
 */
package lanratia.lapaapp;

public class PendingCallbackRunner implements Runnable {
    public final CallbackRegistry mgr;

    public PendingCallbackRunner(CallbackRegistry callbackRegistry) {
        this.mgr = callbackRegistry;
    }

    @Override
    public void run() {
        for (CallbackRegistry.PendingRequest request : mgr.requests.values()) {
            for (CallbackRegistry.CallbackEntry entry : request.entries) {

                    // Entries without a callback are skipped, and their value is left unchanged.
                    if (entry.callback == null) {
                        continue;
                    }
                    if (request.getResult() == null) {
                        entry.value = request.fallback;
                        entry.callback.deliver(entry, false);
                    } else {
                        entry.callback.deliver(request.getResult());
                    }

            }
        }
        mgr.requests.clear();
        mgr.scheduled = null;
    }
}
