/*
 * Handles the reply to one share-by-email request. The fragment, e-mail, lapa key and id are
 * captured when the request is made. The reply is therefore checked and stored against them, not
 * against whichever lapa is active when it arrives.
 */
package lanratia.lapaapp;

import java.util.Hashtable;

import lanratia.lapaapp.SDK.ApiSDK.Api;

import org.json.JSONArray;

/**
 * The reply to sharing a lapa with an e-mail (shareLapaByEmail): [lapaId, email, accepted 0/1],
 * or [-2] when the server refuses. A new invitation is kept in AppState.sharesByLapa under the lapa
 * that was active when it was sent, and shows in the list as pending until accepted.
 */
public class ShareByEmailCallback extends Api.ResponseListener {
    public final ShareFragment fragment;
    public final String email;
    public final String lapaKey;
    public final int lapaId;

    public ShareByEmailCallback(ShareFragment fragment, String email, String lapaKey, int lapaId) {
        this.fragment = fragment;
        this.email = email;
        this.lapaKey = lapaKey;
        this.lapaId = lapaId;
    }

    @Override
    public void onSuccess(JSONArray response) {
        // Anything but the requested id counts as refused: -2, another id, or an empty array,
        // which optInt turns into -2.
        if (response.optInt(0, -2) != lapaId) {
            AppLogger.logger.debug("Lapa - shareLapaByEmail refused %s", response.toString());
            ShareFragment.showError(fragment);
            return;
        }
        Hashtable<String, Invite> shares = AppState.sharesByLapa.get(lapaKey);
        if (shares == null) {
            shares = new Hashtable<>();
            AppState.sharesByLapa.put(lapaKey, shares);
        }
        // Sending to the same e-mail again replaces the earlier invitation. Accepted is true only
        // when the third element is 1, so 0 or a missing element leaves it pending.
        shares.put(email, new Invite(lapaId, lapaKey, email, response.optInt(2) == 1));
        // Without a context the contacts are not saved, but the list is still redrawn.
        if (fragment.context != null) {
            AppState.saveContacts(fragment.context);
        }
        ShareFragment.refreshList(fragment);
    }

    @Override
    public void onError(String error) {
        AppLogger.logger.debug("Lapa - shareLapaByEmail onError %s", error);
        ShareFragment.showError(fragment);
    }
}
