/*
 * Held by Home, it turns a push broadcast into a fresh fetch of the user's sharing invitations,
 * whose result goes back to the same activity.
 */
package lanratia.lapaapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.UI.home.HomeActivity;

/**
 * A share invitation arrived by push while Home is in front (action HomeActivity.SHARE_INVITE_ACTION):
 * Home fetches the pending invitations again and asks about each.
 */
public class ShareInviteReceiver extends BroadcastReceiver {
    public final HomeActivity activity;

    public ShareInviteReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing happens while no API instance exists or while userId is -1.
        if (Api.instance != null && AppState.userId != -1) {
            // Clearing before the fetch means only the new reply fills the list.
            activity.invitations.clear();
            Api.instance.sharingStore.service.getSharingInvitations(AppState.userId, new SharingInvitationsCallback(activity));
        }
    }
}
