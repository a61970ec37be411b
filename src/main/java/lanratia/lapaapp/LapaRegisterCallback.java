/*
 * Receives the addLapa reply and, on success, fills in the running LapaService's active lapa as
 * the user's own before moving the add screen on. Both the refusal path and onError go through
 * ownerCheck.onError, so the owner check decides how errors are shown. The callback needs
 * LapaService.instance; without it, the reply counts as refused.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.UI.new_lapa.NewSyncLapaActivity;

import org.json.JSONArray;

/**
 * The backend registered the new tag for the user (LapaApp/addLapa: [lapaId, created, public,
 * safety mode]): the lapa being added takes its id and the user as owner, and the screen goes on
 * to naming it (EditLapaActivity in add mode). A refusal or a network error is told as the owner
 * check tells its errors.
 */
public class LapaRegisterCallback extends Api.ResponseListener {
    public final OwnerCheckCallback ownerCheck;
    public final String lapaName;

    public LapaRegisterCallback(OwnerCheckCallback ownerCheck, String name) {
        this.ownerCheck = ownerCheck;
        this.lapaName = name;
    }

    @Override
    public void onSuccess(JSONArray response) {
        // A missing or non-numeric first element gives -1, which is refused like any other
        // negative id.
        int lapaId = response.optInt(0, -1);
        LapaService service = LapaService.instance;
        if (lapaId < 0 || service == null) {
            AppLogger.logger.info("Lapa - addLapa refused for %s", lapaName);
            ownerCheck.onError("refused");
            return;
        }
        LapaItem lapa = service.activeLapa;
        // If the service holds another lapa, or none, it is pointed at this name first, so the
        // fields below are set on the lapa being added.
        if (lapa == null || !lapaName.equals(lapa.key)) {
            service.connectingName = lapaName;
            service.selectLapa(lapaName, null);
            lapa = service.activeLapa;
        }
        lapa.id = lapaId;
        lapa.key = lapaName;
        lapa.isMine = lapa.isOwned = lapa.canShare = lapa.canReport = true;
        lapa.ownerName = lapa.contactName = AppState.userName;
        lapa.ownerEmail = AppState.userEmail;
        // Exactly 1 in element 2 makes the lapa public; any other value, or no element, leaves it
        // private. The created time and the safety mode are not taken from the reply here.
        lapa.isPublic = response.optInt(2, 0) == 1;
        lapa.isPaired = true;

        NewSyncLapaActivity activity = ownerCheck.receiver.activity;
        // LapaStateReceiver clears canNavigate while the model 2 animation runs; it is set back
        // here before the edit screen opens.
        activity.canNavigate = true;
        NewSyncLapaActivity.callGoToEditActivityToAdd(activity);
    }

    @Override
    public void onError(String error) {
        ownerCheck.onError(error);
    }
}
