/*
 * Delivers a successful reply on the main thread: it first releases the request, then passes the
 * JSONArray to the request's callback.
 */
package lanratia.lapaapp;

import org.json.JSONArray;

import lanratia.lapaapp.SDK.ApiSDK.Api;

/**
 * Runs on the main thread: the request is done, and its callback gets the decrypted reply.
 */
public class PostArrayTask implements Runnable {
    public final Api.ApiRequest request;
    public final JSONArray response;

    public PostArrayTask(Api.ApiRequest request, JSONArray response) {
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        // Releasing first means the callback already sees the request removed from the registry
        // and its thread quitting.
        PostStringTask.finish(request);
        request.callback.onSuccess(response);
    }
}
