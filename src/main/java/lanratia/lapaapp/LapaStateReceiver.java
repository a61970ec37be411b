/*
 * Dispatches the service's broadcasts on their action string, using LapaService.instance for state
 * and the activity's static helpers for the screen. A found candidate sets the service's candidate
 * and connecting names before it is selected, and those names are what later READY broadcasts and
 * repeated candidates are checked against. The owner check is sent last, after the screen shows
 * that it is working. Its answer goes to OwnerCheckCallback, through whose receiver field
 * LapaRegisterCallback later reaches the activity.
 */
package lanratia.lapaapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.UI.new_lapa.NewSyncLapaActivity;

/**
 * The add-lapa screen's receiver of the service's broadcasts. A candidate found (model 1: the
 * strongest new tag next to the phone; model 2: the new tag whose button was pressed) becomes the
 * lapa being added: the service activates it and stops picking others, the screen shows that it
 * works on it, and the backend is asked whether the tag already has an owner (OwnerCheckCallback
 * goes on from the answer). Location switched off or on shows or hides the "enable" snackbar.
 */
public class LapaStateReceiver extends BroadcastReceiver {
    public final NewSyncLapaActivity activity;

    public LapaStateReceiver(NewSyncLapaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The tag's Bluetooth name; null when the broadcast carries none.
        String name = intent.getStringExtra("name");
        LapaService service = LapaService.instance;
        // Broadcasts without an action, or broadcasts that arrive while LapaService.instance is
        // null, are dropped.
        if (action == null || service == null) {
            return;
        }
        switch (action) {
            case "ACTION_ADD_PRE_CANDIDATE_FOUND":
                AppLogger.logger.debug("Lapa - add lapa pre-candidate %s", name);
                break;
            case "ACTION_ADD_CANDIDATE_FOUND":
                onCandidateFound(service, name);
                break;
            case "ACTION_ADD_CANDIDATE_FOUND_ERROR":
                // The tag could not be taken: the screen waits for a tag again.
                if (NewSyncLapaActivity.isLapa1(activity)) {
                    NewSyncLapaActivity.getLoadingDialog(activity).dismiss();
                    NewSyncLapaActivity.callUpdateInstructions(activity, 0);
                } else {
                    // Clearing both names lets the same tag be taken again as a new candidate,
                    // since onCandidateFound ignores a name equal to connectingName.
                    service.candidateName = "";
                    service.connectingName = "";
                    activity.revealContent();
                }
                break;
            case "ACTION_LOCATION_STATE_CHANGED":
                // Only a state extra of exactly "on" counts as enabled; any other value, or no
                // extra, counts as off.
                NewSyncLapaActivity.callUpdateLocationState(activity, "on".equals(intent.getStringExtra("state")));
                break;
            case "READY":
                // Only logs, and only for the tag being added; READY for any other tag does
                // nothing.
                if (name != null && name.equals(service.connectingName)) {
                    AppLogger.logger.info("Lapa - add lapa %s connected", name);
                }
                break;
            default:
                break;
        }
    }

    private void onCandidateFound(LapaService service, String name) {
        // One tag at a time: a second candidate while one is being added is ignored.
        if (name == null || name.length() == 0 || name.equals(service.connectingName)) {
            return;
        }
        AppLogger.logger.info("Lapa - add lapa candidate %s", name);
        // Both names are set before selectLapa, so a repeated broadcast for this tag during
        // selection is dropped by the check above.
        service.candidateName = name;
        service.connectingName = name;
        service.selectLapa(name, null);

        if (NewSyncLapaActivity.isLapa1(activity)) {
            // The dialog is shown only if it is not already on screen, so a candidate for another
            // tag reuses it.
            if (!NewSyncLapaActivity.getLoadingDialog(activity).isShowing()) {
                NewSyncLapaActivity.getLoadingDialog(activity).show();
            }
        } else {
            // Model 2: the content gives way to the activating animation, which lasts at least 5 s.
            activity.isAnimating = true;
            activity.canNavigate = false;
            try {
                // If the circular reveal throws IllegalStateException, its message is logged and
                // the timed animation is started directly instead.
                activity.revealContentCircular();
            } catch (IllegalStateException e) {
                AppLogger.logger.info(e.getLocalizedMessage());
                NewSyncLapaActivity.callStartTimedAnimation(activity);
            }
        }

        // Both models reach this step; OwnerCheckCallback gets this receiver and the tag's name,
        // and carries on from the backend's answer.
        NewSyncLapaActivity.getApi(activity).api.userAgent.getLapaAndOwner(name, new OwnerCheckCallback(this, name));
    }
}
