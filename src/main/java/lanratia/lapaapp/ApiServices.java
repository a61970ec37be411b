package lanratia.lapaapp;

import java.util.ArrayList;

import lanratia.lapaapp.SDK.ApiSDK.Api;

/**
 * The services a store of Api holds, under the names the screens use (store.userAgent,
 * sharingStore.service, services.socialApi, lapas.client, devices.battery, ...). Each name leads
 * to a request builder: the LapaApp calls, the share calls or the hardware calls.
 */
public class ApiServices {
    /** The LapaApp calls (LapaApi.LapaAppApi), under the type the report screen names. */
    public static class LapaApi extends lanratia.lapaapp.LapaApi.LapaAppApi {
    }

    public final LapaApi lapaApi = new LapaApi();
    public final LapaApi userAgent = lapaApi, userClient = lapaApi, lapaClient = lapaApi, myLapasApi = lapaApi,
            deviceApi = lapaApi, installApi = lapaApi, service = lapaApi, client = lapaApi, calls = lapaApi,
            scans = lapaApi, logs = lapaApi, locations = lapaApi, locationApi = lapaApi, notifications = lapaApi,
            lapaEndpoint = lapaApi;
    public final ShareApi.ShareCalls socialApi = new ShareApi.ShareCalls();
    public final lanratia.lapaapp.LapaApi.HardwareApi battery = new lanratia.lapaapp.LapaApi.HardwareApi();

    /** Fetches the photo of the stored lapa with this id again (PhotoDownloader); [lapaId]. */
    public void downloadPhoto(Integer lapaId, Api.ResponseListener callback) {
        for (LapaItem lapa : AppState.lapas.values()) {
            if (lapa.id.equals(lapaId)) {
                AppState.downloadedPhotos.remove(lapaId + "");
                new PhotoDownloader(Api.appContext, lapa).execute();
                callback.onSuccess(new org.json.JSONArray().put(lapaId));
                return;
            }
        }
        callback.onError("no lapa " + lapaId);
    }

    /** Sends the listed lapas' safety modes for the server to check (validateSafetyMode). */
    public void setSafetyModes(ArrayList<String> ids, ArrayList<String> safetyModes, Api.ResponseListener callback) {
        lapaApi.validateSafetyMode(ids, safetyModes, callback);
    }
}
