/*
 * Applies the server's answer to a batch of pending location scan uploads to the shared
 * AppState.lapaLocations entries. onSuccess sets upload state 2 on each address that the server
 * returned and that is in pendingScans. onError puts every pending entry back to 0.
 */
package lanratia.lapaapp;

import java.util.HashMap;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;

import org.json.JSONArray;

public class ApiScanUploadCallback extends Api.ResponseListener {


    public final LapaService service;
    public final HashMap<String, LapaService.LocationEntry> pendingScans;


    public ApiScanUploadCallback(LapaService service, HashMap<String, LapaService.LocationEntry> pendingScans) {
        this.service = service;
        this.pendingScans = pendingScans;
    }

    /**
     * Server responds with list of Macs he successfully uploaded.
     */
    @Override
    public void onSuccess(JSONArray response) {
        try {

            for (int i = 0; i < response.length(); i++) {
                String address = response.getString(i);
                // Returned addresses that were not part of this batch are skipped.
                if (pendingScans.containsKey(address)) {
                    AppState.lapaLocations.get(address).uploadState = 2;

                    AppLogger.logger.v("Lapa - Location uploaded scans for %s", address);

                }
            }

        } catch (Exception e) {

            // A failing entry ends the loop, so addresses after it in the array keep their old
            // state; the error is only logged.
            AppLogger.logger.v(e.getLocalizedMessage());
        }
    }

    /**
     * All scans failed, reset them into non-uploaded status
     */
    @Override
    public void onError(String e) {

        for (LapaService.LocationEntry locationEntry : pendingScans.values()) {
            AppState.lapaLocations.get(locationEntry.name).uploadState = 0;
            AppLogger.logger.v("Lapa - Location not uploaded scans for %s", locationEntry.name);
        }
    }
}
