/*
 * Receives the server's answer to a push-token update and only writes a debug log line for it.
 */
package lanratia.lapaapp;

import org.json.JSONArray;

import lanratia.lapaapp.SDK.ApiSDK.Api;

/**
 * The server's reply to the device's push token (updateToken: [userId], or [-2] refused); only
 * logged, the next Home visit sends the token again.
 */
public class TokenUpdateCallback extends Api.ResponseListener {
    public final HomeFragment fragment;
    public final String token;

    public TokenUpdateCallback(HomeFragment fragment, String token) {
        this.fragment = fragment;
        this.token = token;
    }

    @Override
    public void onSuccess(JSONArray response) {
        // optInt gives 0 for a missing or non-numeric first element, so only a positive id counts
        // as saved: [42] logs saved, while [-2] and [] log refused.
        AppLogger.logger.debug("Lapa - Home updateToken %s", response.optInt(0) > 0 ? "saved" : "refused");
    }

    @Override
    public void onError(String message) {
        AppLogger.logger.debug("Lapa - Home updateToken onError %s", message);
    }
}
