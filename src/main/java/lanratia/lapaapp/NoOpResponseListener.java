/*
 * Api response listener whose success and error callbacks both discard what they receive, leaving
 * a request's JSON array result or error message unhandled.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;

import org.json.JSONArray;

public class NoOpResponseListener extends Api.ResponseListener {
    public final LapaService service;

    public NoOpResponseListener(LapaService lapaService) {
        this.service = lapaService;
    }

    @Override
    public void onSuccess(JSONArray array) {
    }

    @Override
    public void onError(String message) {
    }
}
