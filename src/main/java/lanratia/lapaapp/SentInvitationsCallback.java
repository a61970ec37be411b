/*
 * Rebuilds AppState.sharesByLapa from a full server reply, keyed first by the lapa's bluetooth_id
 * and then by e-mail. It then saves contacts and redraws the list through ShareFragment's static
 * helpers. Because the map is cleared first, a lapa missing from the reply loses its entry.
 */
package lanratia.lapaapp;

import java.util.Hashtable;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The invitations the user has sent (getSentShareInvitations): each {lapa_id, bluetooth_id, email,
 * accepted}. They replace AppState.sharesByLapa, and the share tab's list is drawn again.
 */
public class SentInvitationsCallback extends Api.ResponseListener {
    public final ShareFragment fragment;

    public SentInvitationsCallback(ShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONArray response) {
        AppState.sharesByLapa.clear();
        for (int i = 0; i < response.length(); i++) {
            JSONObject item = response.optJSONObject(i);
            if (item == null) continue;
            String key = item.optString("bluetooth_id");
            Hashtable<String, Invite> shares = AppState.sharesByLapa.get(key);
            if (shares == null) {
                shares = new Hashtable<>();
                AppState.sharesByLapa.put(key, shares);
            }
            String email = item.optString("email");
            // A later row with the same key and e-mail replaces the earlier one. Accepted is true
            // only for 1, so a missing field counts as pending.
            shares.put(email, new Invite(item.optInt("lapa_id"), key, email, item.optInt("accepted") == 1));
        }
        LapaItem lapa = LapaService.instance == null ? null : LapaService.instance.activeLapa;
        // Gives the service's active lapa an empty table when nothing was sent for it, so it
        // always has an entry after this reply.
        if (lapa != null && !AppState.sharesByLapa.containsKey(lapa.key)) {
            AppState.sharesByLapa.put(lapa.key, new Hashtable<>());
        }
        // Saving needs a context; without one the map is still updated and the list still redrawn.
        if (fragment.context != null) {
            AppState.saveContacts(fragment.context);
        }
        ShareFragment.refreshList(fragment);
    }

    @Override
    public void onError(String error) {
        AppLogger.logger.debug("Lapa - getSentShareInvitations onError %s", error);
        ShareFragment.showError(fragment);
    }
}
