/*
 * Turns a failed API request into a status change and a text message sent back to the request's
 * target.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;

/**
 * A request failed (no connection, an HTTP error, a reply that is no JSON array): its callback
 * gets the message. Requests waiting for the token may go on, as after a handshake.
 */
public class JsonErrorCallback implements Result.ErrorListener {
    public final ApiRequestTask host;

    public JsonErrorCallback(ApiRequestTask host) {
        this.host = host;
    }

    @Override
    public void onError(ExceptionBase error) {
        // The API is marked not ready and one count of the init latch is released, so a thread
        // waiting on the latch is not left blocked by the failure.
        Api.ready = false;
        Api.initLatch.countDown();
        // With an HTTP response the reason is its status code, e.g. "HTTP 404". Without one it is
        // the string of the cause, which is "null" when there is no cause.
        String reason = error.networkResponse != null ? "HTTP " + error.networkResponse.statusCode : String.valueOf(error.getCause());
        Api.postString(host.apiTarget, "Lapa - request onError " + host.apiTarget.apiName + " : " + reason);
    }
}
