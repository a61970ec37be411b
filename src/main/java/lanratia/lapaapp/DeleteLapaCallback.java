/*
 * A non-negative first element leads to local removal in a fixed order: deactivate the lapa if it
 * is active, remove it from the maps, delete its photos, save, reset connections and go Home. A
 * negative or missing id and a transport error both show the request error and change nothing.
 */
package lanratia.lapaapp;

import java.io.File;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.UI.new_lapa.EditLapaActivity;

import org.json.JSONArray;

/**
 * The reply to deleting a lapa (removeLapa): [lapaId] deleted, [-2] refused. A deleted lapa leaves
 * the user's lapas with its connection and its photo files, and the screen goes Home.
 */
public class DeleteLapaCallback extends Api.ResponseListener {
    public final EditLapaActivity activity;
    public final LapaItem lapa;

    public DeleteLapaCallback(EditLapaActivity activity, LapaItem lapa) {
        this.activity = activity;
        this.lapa = lapa;
    }

    @Override
    public void onSuccess(JSONArray response) {
        if (response.optInt(0, -2) < 0) {
            AppLogger.logger.debug("Lapa - removeLapa refused %s", response.toString());
            EditLapaActivity.showRequestError(activity);
            return;
        }
        LapaService service = LapaService.instance;
        // Identity check: the service lets go of the active lapa before the lapa leaves the maps.
        if (service.activeLapa == lapa) {
            service.deactivateActive();
        }
        AppState.lapas.remove(lapa.key);
        AppState.lapaLocations.remove(lapa.key);
        String photoName = AppState.photoFileName(lapa.key);
        // The photo name is tried with three prefixes; a missing file is skipped and a failed
        // delete is only logged.
        for (String prefix : new String[]{"", "c_", "t_"}) {
            File photo = new File(AppState.photoDirectory, prefix + photoName);
            if (photo.exists() && !photo.delete()) {
                AppLogger.logger.debug("Lapa - could not delete %s", photo.getName());
            }
        }
        // The save runs after both maps have lost the key, so the stored list no longer holds the
        // lapa.
        AppState.saveLapas(activity.getApplicationContext());
        service.resetConnections();
        EditLapaActivity.returnHome(activity);
    }

    @Override
    public void onError(String error) {
        AppLogger.logger.debug("Lapa - removeLapa onError %s", error);
        EditLapaActivity.showRequestError(activity);
    }
}
