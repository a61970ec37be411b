/*
 * Acts on the server's owner lookup for a Lapa name on the activity's main thread. An empty result
 * clears any dialog, advances the screen, deletes the stored photo and its thumbnail for that
 * name, and registers the Lapa through addLapa. A non-empty result shows a dialog whose button
 * closes the activity. Errors show a snackbar or toast after a second and return the screen to its
 * earlier state.
 */
package lanratia.lapaapp;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.UI.new_lapa.NewSyncLapaActivity;

import org.json.JSONArray;

/**
 * Handles the server's answer on whether the Lapa already has an owner.
 */
public class OwnerCheckCallback extends Api.ResponseListener {

  public final LapaStateReceiver receiver;
  public final String lapaName;

  public OwnerCheckCallback(LapaStateReceiver receiver, String name) {
    this.receiver = receiver;
    lapaName = name;
  }

  @Override
  public void onSuccess(final JSONArray data) {
    // The whole answer is handled in one task posted to the activity's main handler, since it
    // touches dialogs and views.
    Handler handler = NewSyncLapaActivity.getMainHandler(receiver.activity);
    handler.post(() -> {
      // An empty array means no owner was returned, so registration proceeds.
      if (data.length() == 0) {
        if (NewSyncLapaActivity.getAlertDialog(receiver.activity) != null) {
          NewSyncLapaActivity.getAlertDialog(receiver.activity).dismiss();
         NewSyncLapaActivity.setAlertDialog(receiver.activity,null);
        }
        // Without isLapa1, callInitYouTube runs only while the activity is animating; with it, the
        // instructions are updated to 1.
        if (!NewSyncLapaActivity.isLapa1(receiver.activity)) {
          if (NewSyncLapaActivity.isAnimating(receiver.activity)) {
            NewSyncLapaActivity.callInitYouTube(receiver.activity);
          }
        }

        if (NewSyncLapaActivity.isLapa1(receiver.activity)) {
          NewSyncLapaActivity.callUpdateInstructions(receiver.activity, 1);
        }

        String photoName = AppState.photoFileName(lapaName);
        File photoFile = new File(AppState.photoDirectory, photoName);

        // A failed delete is only logged; registration still goes ahead.
        if (photoFile.exists() && !photoFile.delete()) {
          AppLogger.logger.log("Could not delete mImageFileFull_temp");
        }

        // The thumbnail uses the photo name with a t_ prefix.
        File thumbnailFile = new File(AppState.photoDirectory, "t_" + photoName);

        if (thumbnailFile.exists() && !thumbnailFile.delete()) {
          AppLogger.logger.log("Could not delete mImageFileThumb_temp");
        }

        NewSyncLapaActivity.callLogAnalytics(
                receiver.activity,
                21,
                "callback_no_exist_owner",
                "add_lapa"
        );

        // The registration result is handled by LapaRegisterCallback, which gets this callback and
        // the name.
        NewSyncLapaActivity.getApi(receiver.activity).api.userAgent.addLapa(lapaName, new LapaRegisterCallback(this, lapaName));
      } else {

        // The instruction reset to 0 runs 3000 ms later, and only when the service instance exists
        // at this point.
        if (LapaService.instance != null) {
          Handler h1 = new Handler(Looper.getMainLooper());
          h1.postDelayed(() -> {
            if (NewSyncLapaActivity.isLapa1(receiver.activity)) {
              NewSyncLapaActivity.callUpdateInstructions(receiver.activity, 0);
            }
          }, 3000);
        }

        NewSyncLapaActivity.callLogAnalytics(
                receiver.activity,
                22,
                "callback_exist_owner",
                "add_lapa"
        );

        AlertDialog.Builder builder = new AlertDialog.Builder(
                receiver.activity, R.style.AlertDialogStyle);
        builder.setMessage(receiver.activity.getString(R.string.new_lapa_lapa_already_registered));
        builder.setPositiveButton(
                receiver.activity.getString(R.string.rate_dialog_cancel), (dialog1, id) -> {
                  receiver.activity.finish();
                });

        // Any earlier dialog is dismissed and cleared first, so only the new one stays on screen.
        if (NewSyncLapaActivity.getAlertDialog(receiver.activity) != null) {
          NewSyncLapaActivity.getAlertDialog(receiver.activity).dismiss();
          NewSyncLapaActivity.setAlertDialog(receiver.activity,null);
        }

        if (NewSyncLapaActivity.getAlertDialog(receiver.activity) == null) {
          NewSyncLapaActivity.setAlertDialog(receiver.activity,builder.create());
          NewSyncLapaActivity.getAlertDialog(receiver.activity).show();
        }

        if (!NewSyncLapaActivity.isLapa1(receiver.activity)) {
          receiver.activity.revealContent();
        }
      }
    });
  }

  @Override
  public void onError(String error) {
    new Handler(Looper.getMainLooper()).postDelayed(() -> {
      // The message goes to a snackbar on the content view when there is one, and otherwise to a
      // long toast.
      if (NewSyncLapaActivity.getContentView(receiver.activity) != null) {
        new SnackbarNotification(
                NewSyncLapaActivity.getContext(receiver.activity),
                NewSyncLapaActivity.getContentView(receiver.activity),
                receiver.activity.getString(R.string.string_g_server_error_net_problems),
                SnackbarNotification.NotificationKind.NOTIFICATION_MSG
        );
      } else {
        Toast.makeText(
                NewSyncLapaActivity.getContext(receiver.activity),
                NewSyncLapaActivity.getContext(receiver.activity).getString(R.string.string_g_server_error_net_problems),
                Toast.LENGTH_LONG
        ).show();
      }

      // The Lapa1 flow drops the loading dialog and resets the instructions to 0; otherwise the
      // content is revealed.
      if (NewSyncLapaActivity.isLapa1(receiver.activity)) {
        NewSyncLapaActivity.getLoadingDialog(receiver.activity).dismiss();
        NewSyncLapaActivity.callUpdateInstructions(receiver.activity, 0);
      } else {
        receiver.activity.revealContent();
      }
    }, 1000);
  }
}
