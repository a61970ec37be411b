/*
 * Builds and queues one signed API call on Volley. It first waits on the shared init latch when
 * the API is flagged ready, then resolves the request key, then encodes the params into the URL
 * (GET) or a JSON body (POST). Last, it wraps the result in a JsonArrayRequest with success and
 * error callbacks tied to this task, stores it on the target and queues it. Key failures go to the
 * error callback and nothing is sent.
 */
package lanratia.lapaapp;

import com.android.volley.DefaultRetryPolicy;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import lanratia.lapaapp.SDK.ApiSDK.Api;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiRequestTask implements Runnable {
    public ApiRequestTask(Api.ApiRequest request, String requestKeyParamName, Api.ResponseListener callback, Api.ApiRequest apiTarget, int method) {
        this.request = request;
        this.requestKeyParamName = requestKeyParamName;
        this.errorCallback = callback;
        this.apiTarget = apiTarget;
        this.requestMethod = method;
    }

    public final Api.ApiRequest request;
    public final String requestKeyParamName;
    public final Api.ResponseListener errorCallback;
    public final Api.ApiRequest apiTarget;
    public final int requestMethod;

    @Override
    public void run() {
        // When ready is set, the task blocks until the shared latch is released; an interrupt ends
        // the wait early and the task goes on regardless.
        if(Api.ready) {
            try {
                Api.initLatch.await();
            } catch (InterruptedException e) {

            }
        }
        // With no token yet, a released latch is swapped for a fresh one and ready is set, so
        // later tasks stop at the await above until this latch is counted down.
        if(Api.token.length() == 0) {
            if(Api.initLatch.getCount() == 0) Api.initLatch = new CountDownLatch(1);
            Api.ready = true;
        }
        // A named key param is signed and becomes the request key; if that param is absent the
        // call is aborted. Without a name, a key must already be set on the request.
        if(requestKeyParamName != null && requestKeyParamName.length() != 0) {
            if(request.params.containsKey(requestKeyParamName)) {
                Api.ApiRequest.setRequestKey(request, Api.signRequest(request.params.get(requestKeyParamName)));
            } else {
                errorCallback.onError("Lapa - No requestKeyParamName " + requestKeyParamName);
                return;
            }
        }
        else if(Api.ApiRequest.getRequestKey(request).length() == 0) {
            errorCallback.onError("Lapa - No requestKey defined for " + apiTarget.apiName);
            return;
        }
        String url = Api.ApiRequest.getUrl(request);
        int counter = 0;
        JSONObject jsonParams = null;
        // 0: parameters in the query string, 1: parameters in a JSON body
        if (requestMethod == Api.ApiRequest.GET) {
            // Query order follows the maps' key iteration; for example params {a=1} and listParams
            // {ids=[x,y]} give ?a=1&ids[]=x&ids[]=y&k=KEY.
            for (String key : request.params.keySet()) {
                String value = request.params.get(key);
                url = url + (counter++ == 0 ? "?" : "&") + key + "=" + Api.JsonArrayRequest.encode(value);
            }

            for (String key : request.listParams.keySet()) {
                ArrayList<String> list = request.listParams.get(key);
                for (int i = 0; i < list.size(); ++i) {
                    String value = list.get(i);
                    url = url + (counter++ == 0 ? "?" : "&") + key + "[]=" + Api.JsonArrayRequest.encode(value);
                }
            }

            // The request key goes last, opening the query when there are no params.
            url = url + (counter != 0 ? "&" : "?") + "k=" + Api.ApiRequest.getRequestKey(request);
        }
        else if (requestMethod == Api.ApiRequest.POST) {
            jsonParams = new JSONObject();
            try {

                for (String key : request.params.keySet()) {
                    jsonParams.put(key, request.params.get(key));
                }
                for (String key : request.listParams.keySet()) {
                    ArrayList<String> list = request.listParams.get(key);
                    JSONArray jsArray = new JSONArray();
                    for (int i = 0; i < list.size(); i++) {
                        jsArray.put(list.get(i));
                    }
                    jsonParams.put(key, jsArray);
                }
                jsonParams.put("k", Api.ApiRequest.getRequestKey(request));
            } catch (Exception e) {
                e.printStackTrace();
            }


        }


        // A method other than GET or POST is sent as POST with a null body and no k in the URL.
        int finalMethod = requestMethod == Api.ApiRequest.GET ? Api.ApiRequest.GET : Api.ApiRequest.POST;
        Api.JsonArrayRequest jsonRequest = new Api.JsonArrayRequest(finalMethod, url, jsonParams, new JsonSuccessCallback(this, this), new JsonErrorCallback(this));
        apiTarget.request = jsonRequest;
        // 15000 ms timeout, one retry, backoff multiplier 1.0; caching is off.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        jsonRequest.setShouldCache(false);
        Api.requestQueue.add(jsonRequest.volleyRequest);

    }
}
