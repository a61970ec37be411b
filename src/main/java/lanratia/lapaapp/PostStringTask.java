/*
 * Delivers a failed request's message on the main thread: finish releases the request, then the
 * callback's onError runs. PostArrayTask shares finish for successes.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;

/**
 * Runs on the main thread: the request is done, and its callback gets the error message.
 */
public class PostStringTask implements Runnable {
    public final Api.ApiRequest request;
    public final String message;

    public PostStringTask(Api.ApiRequest request, String message) {
        this.request = request;
        this.message = message;
    }

    @Override
    public void run() {
        // Releasing before the callback means onError already sees the request gone from the
        // registry.
        finish(request);
        request.callback.onError(message);
    }

    /** A request that got its answer is no longer active, and its thread ends. */
    static void finish(Api.ApiRequest request) {
        // Clearing the request, removing it from the registry by tag and quitting its thread is
        // done together so a finished request leaves nothing active.
        request.request = null;
        Api.ApiRequest.getRequests().remove(request.tag);
        // quitSafely lets messages already due on that thread run and then stops its looper.
        request.thread.quitSafely();
    }
}
