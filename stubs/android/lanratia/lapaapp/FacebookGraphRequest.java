/*
 * Stand-in for the Facebook SDK's GraphRequest. The Graph API cannot be reached here: it answers
 * GET "me" for the account signed in through the stand-in FacebookLoginManager, from the local
 * setting (FacebookSdkHelper), with the fields asked for (name, id, email, permissions). Any
 * other request, or one without a valid token, is answered with an error.
 */
package lanratia.lapaapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookGraphRequest {
    public interface Callback {
        void onCompleted(Response response);
    }

    /** A Graph answer: its JSON object, or the error. */
    public static class Response {
        private final JSONObject json;
        private final String error;

        Response(JSONObject json, String error) {
            this.json = json;
            this.error = error;
        }

        /**
         * A plain message here, where the SDK gives a FacebookRequestError object.
         */
        public String getError() {
            return error;
        }

        public JSONObject getJSONObject() {
            return json;
        }
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final GraphHttpMethod method;
    private final Callback callback;

    public FacebookGraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, GraphHttpMethod method, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.method = method == null ? GraphHttpMethod.GET : method;
        this.callback = callback;
    }

    /** Answers on the main thread, as the SDK does. */
    public void executeAsync() {
        // Computed at once on the calling thread; only the callback waits for the main thread,
        // unlike the SDK, which runs the request in the background.
        Response response = execute();
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }

    private Response execute() {
        JSONObject account = FacebookSdkHelper.account();
        if (accessToken == null || accessToken.isExpired() || accessToken != AccessToken.getCurrentAccessToken()
                || account == null || !account.optString("id").equals(accessToken.getUserId())) {
            return new Response(null, "Invalid OAuth access token");
        }
        if (method != GraphHttpMethod.GET || !"me".equals(graphPath)) {
            return new Response(null, "Unsupported request: " + method + " " + graphPath);
        }
        try {
            JSONObject me = new JSONObject();
            String fields = parameters.getString("fields", "id,name");
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.equals("permissions")) {
                    JSONArray data = new JSONArray();
                    for (String permission : accessToken.getPermissions()) {
                        data.put(new JSONObject().put("permission", permission).put("status", "granted"));
                    }
                    me.put("permissions", new JSONObject().put("data", data));
                } else if (account.has(field)) {
                    me.put(field, account.get(field));
                }
            }
            return new Response(me, null);
        } catch (JSONException e) {
            return new Response(null, e.toString());
        }
    }
}
