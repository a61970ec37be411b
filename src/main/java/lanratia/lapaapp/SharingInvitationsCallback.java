/*
 * Passes the raw reply array straight to Home, unparsed, and only while the activity is not
 * finishing.
 */
package lanratia.lapaapp;

import org.json.JSONArray;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.UI.home.HomeActivity;

/**
 * The user's pending share invitations (getSharedLapas: one lapa object each), handed to Home,
 * which asks about each one.
 */
public class SharingInvitationsCallback extends Api.ResponseListener {
    public final HomeActivity activity;

    public SharingInvitationsCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONArray response) {
        // A reply that arrives after Home has started finishing is dropped, so nothing is asked on
        // a closing screen.
        if (!activity.isFinishing()) {
            activity.onSharingInvitationsLoaded(response);
        }
    }

    @Override
    public void onError(String message) {
        // Errors are only logged; Home is not told.
        AppLogger.logger.debug("Lapa - get_sharing_invitations onError %s", message);
    }
}
