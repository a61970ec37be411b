/*
 * Wraps a Volley JsonRequest built in the constructor and routes its two hooks, getHeaders and
 * parseNetworkResponse, back to this object's overridable methods. Callers add volleyRequest to a
 * queue, and setRetryPolicy, setShouldCache and cancel all act on that same object.
 */
package lanratia.lapaapp;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonRequest;

import java.util.Map;

/**
 * A request with a string body whose reply the subclass parses into a Result (the copy of
 * Volley's JsonRequest). Volley does the work: volleyRequest is what a RequestQueue sends.
 */
public abstract class Request<T> {
    public final JsonRequest<T> volleyRequest;

    public Request(int method, String url, @Nullable String body, Result.ValueListener<T> listener,
                   @Nullable Result.ErrorListener errorListener) {
        // On success the parsed value goes to the listener. Every error is turned into an
        // ExceptionBase before the optional error listener sees it; with no error listener, errors
        // are dropped.
        volleyRequest = new JsonRequest<T>(method, url, body, listener::onValue, error -> {
            if (errorListener != null) {
                // There are three cases: an error that is already an ExceptionBase is passed as it
                // is, one with a network response is built from that response, and any other is
                // wrapped whole.
                errorListener.onError(error instanceof ExceptionBase ? (ExceptionBase) error
                        : error.networkResponse != null ? new ExceptionBase(error.networkResponse) : new ExceptionBase(error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Request.this reaches the outer object, so a subclass's override of getHeaders is
                // the one used.
                return Request.this.getHeaders();
            }

            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                Result<T> result = Request.this.parseNetworkResponse(response);
                // A failed Result becomes Volley's error response and reaches the error listener
                // above; a successful one hands its cache entry to Volley along with the value.
                return result.isSuccess() ? Response.success(result.value, result.cacheEntry) : Response.error(result.error);
            }
        };
    }

    public abstract Result<T> parseNetworkResponse(NetworkResponse response);

    public Map<String, String> getHeaders() throws AuthFailureError {
        // By default no extra headers are sent.
        return java.util.Collections.emptyMap();
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        volleyRequest.setRetryPolicy(retryPolicy);
    }

    public void setShouldCache(boolean shouldCache) {
        volleyRequest.setShouldCache(shouldCache);
    }

    public void cancel() {
        volleyRequest.cancel();
    }
}
