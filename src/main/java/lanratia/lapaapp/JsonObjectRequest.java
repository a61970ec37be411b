package lanratia.lapaapp;

import androidx.annotation.Nullable;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for retrieving a {@link JSONObject} response body at a given URL.
 */
public class JsonObjectRequest extends Request<JSONObject> {

    /**
     * Creates a new request.
     *
     * @param method        the HTTP method to use
     * @param url           URL to fetch the JSON at
     * @param jsonRequest   A {@link JSONObject} to post with the request. Null is allowed and
     *                      indicates no parameters will be posted along with request.
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors
     */
    public JsonObjectRequest(int method, String url, @Nullable JSONObject jsonRequest,
                             Result.ValueListener<JSONObject> listener, @Nullable Result.ErrorListener errorListener) {
        // A null body is passed as null; otherwise the JSON object is sent as its string form.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(),
                listener, errorListener);
    }

    public JsonObjectRequest(String url, @Nullable JSONObject jsonRequest,
                             Result.ValueListener<JSONObject> listener, @Nullable Result.ErrorListener errorListener) {
        // Picks method 0 when there is no body and 1 when there is one.
        this(jsonRequest == null ? 0 : 1, url, jsonRequest, listener,
                errorListener);
    }

    @Override
    public Result<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset from the response headers, or utf-8 when none is given.
            String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            JSONObject object = new JSONObject(jsonString);
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            return new Result<>(object, cacheEntry);
        } catch (UnsupportedEncodingException e) {
            return new Result<>(new ParserException(e));
        } catch (JSONException je) {
            return new Result<>(new ParserException(je));
        }
    }
}
