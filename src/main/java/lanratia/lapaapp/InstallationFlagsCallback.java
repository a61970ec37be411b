/*
 * Response listener for the installation-flags request that logs one event on success and another
 * on error, without reading the returned array.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;

import org.json.JSONArray;

public class InstallationFlagsCallback extends Api.ResponseListener {

    public final HomeFragment callback;

    public InstallationFlagsCallback(HomeFragment callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONArray jsonArray) {
        AppLogger.logger.logEvent("Lapa - get_installation_flags onSuccess");
    }

    @Override
    public void onError(String errorMessage) {
        AppLogger.logger.logEvent("Lapa - get_installation_flags onError");
    }
}
