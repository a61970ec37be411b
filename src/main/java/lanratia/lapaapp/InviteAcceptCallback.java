/*
 * Adds no behaviour of its own: the constructor passes the home activity and the open dialog to
 * AcceptShareInvitationCallback, which handles the reply.
 */
package lanratia.lapaapp;

import android.content.DialogInterface;

import lanratia.lapaapp.UI.home.HomeActivity;

/**
 * The reply to a share invitation the user accepted: handled as any answer to an invitation.
 */
public class InviteAcceptCallback extends AcceptShareInvitationCallback {

    public InviteAcceptCallback(HomeActivity activity, DialogInterface dialog) {
        super(activity, dialog);
    }
}
