/*
 * The constructor that was used decides the branch. The activity one sets only activity, the
 * fragment one sets only fragment and invite, and onSuccess and onError test activity for null to
 * choose. A refusal is routed through onError, so both kinds of failure log and show the same
 * error on their screen.
 */
package lanratia.lapaapp;

import java.util.Hashtable;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.UI.new_lapa.EditLapaActivity;

import org.json.JSONArray;

/**
 * The reply to ending a share (deleteShare): [lapaId] removed, [-2] refused. From the edit screen
 * the user left a lapa a friend shared: it leaves the user's lapas and the screen goes Home. From
 * the share tab the owner removed an invitee: the invitation leaves the list.
 */
public class DeleteShareCallback extends Api.ResponseListener {
    public final EditLapaActivity activity;
    public final ShareFragment fragment;
    public final Invite invite;

    public DeleteShareCallback(EditLapaActivity activity) {
        this.activity = activity;
        this.fragment = null;
        this.invite = null;
    }

    public DeleteShareCallback(ShareFragment fragment, Invite invite) {
        this.activity = null;
        this.fragment = fragment;
        this.invite = invite;
    }

    @Override
    public void onSuccess(JSONArray response) {
        if (response.optInt(0, -2) < 0) {
            AppLogger.logger.debug("Lapa - deleteShare refused %s", response.toString());
            onError("refused");
        } else if (activity != null) {
            LapaService service = LapaService.instance;
            // The lapa removed is whatever the service has active, not a lapa passed in; with none
            // active, the screen still goes Home.
            LapaItem lapa = service.activeLapa;
            if (lapa != null) {
                service.deactivateActive();
                AppState.lapas.remove(lapa.key);
                AppState.saveLapas(activity.getApplicationContext());
                service.resetConnections();
            }
            EditLapaActivity.returnHome(activity);
        } else {
            // Shares are stored per Bluetooth id, then per invitee email; a lapa with no share
            // table is skipped.
            Hashtable<String, Invite> shares = AppState.sharesByLapa.get(invite.bluetoothId);
            if (shares != null) {
                shares.remove(invite.email);
            }
            // Saving needs the fragment's context; without it the list is refreshed from memory
            // only.
            if (fragment.context != null) {
                AppState.saveContacts(fragment.context);
            }
            ShareFragment.refreshList(fragment);
        }
    }

    @Override
    public void onError(String error) {
        AppLogger.logger.debug("Lapa - deleteShare onError %s", error);
        if (activity != null) {
            EditLapaActivity.showRequestError(activity);
        } else {
            ShareFragment.showError(fragment);
        }
    }
}
