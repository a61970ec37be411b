/*
 * Handles a raw JSON array from an API request on the request's handler. When the first element is
 * the integer -1, the array carries a new encrypted token: it is decrypted, the init latch is
 * released and the retry callback is posted. Otherwise the array is decrypted for the request
 * target and posted as the result, or replaced by an error string.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonSuccessCallback implements Result.ValueListener<JSONArray> {

    public final ApiRequestTask host;
    public final Runnable callback;

    public JsonSuccessCallback(ApiRequestTask host, Runnable callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void onValue(JSONArray array) {
        final Api.ApiRequest apiTarget = host.apiTarget;
        // All work runs on the request's handler, so the static Api fields change on that
        // handler's thread.
        host.request.handler.post(() -> {
            try {
                if (array.length() > 0) {
                    // The code stays 0 when the first element is not an Integer or cannot be read,
                    // so such arrays go on to normal decryption.
                    int code = 0;
                    try {
                        Object firstValue = array.get(0);
                        if (firstValue instanceof Integer) {
                            code = (Integer) firstValue;
                        }
                    } catch (Exception ignored) {
                    }
                    // A leading -1 carries a new encrypted key instead of a response.
                    if (code == -1) {
                        // For [-1, token], the second element is the encrypted token, decrypted
                        // with the master key into Api.token.
                        String encToken = array.getString(1);
                        Api.token = Api.helper.decryptString(Api.encryptMasterKey, encToken);
                        Api.ready = false;
                        // Releases any thread waiting on the init latch, then posts the callback
                        // so the request can run again with the new token.
                        Api.initLatch.countDown();
                        host.request.handler.post(callback);
                        return;
                    }
                }
                // An empty array or any first element other than -1 ends up here; a null
                // decryption result is posted as an error message instead.
                Api.ready = false;
                JSONArray decryptedArray = Api.decryptArray(apiTarget, array);
                if (decryptedArray != null) {
                    Api.postArray(apiTarget, decryptedArray);
                } else {
                    Api.postString(apiTarget, "JSON Decryption failed");
                }
            } catch (JSONException e) {
                // A JSONException from reading the array turns into an error string for the same
                // target.
                Api.postString(apiTarget, "Malformed JSON " + e.getLocalizedMessage());
            }
        });
    }

}
