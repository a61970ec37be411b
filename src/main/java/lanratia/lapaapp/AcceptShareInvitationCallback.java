/*
 * Handles the reply to an accept-share-invitation request. A success passes the JSON array to the
 * home activity's onInvitationAnswered. An error logs the response string, shows the network error
 * message and dismisses the dialog.
 */
package lanratia.lapaapp;

import android.content.DialogInterface;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.UI.home.HomeActivity;

import org.json.JSONArray;

public class AcceptShareInvitationCallback extends Api.ResponseListener {

	public final HomeActivity activity;
	public final DialogInterface dialog;

	public AcceptShareInvitationCallback(HomeActivity activity, DialogInterface dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onSuccess(JSONArray response) {
		AppLogger.logger.debug("acceptShareInvitation onSuccess");
		activity.onInvitationAnswered(response);
	}

	@Override
	public void onError(String responseString) {
		AppLogger.logger.error("acceptShareInvitation onError: %s", responseString);
		HomeActivity.showMessage(activity, activity.getString(R.string.string_g_server_error_net_problems));
		dialog.dismiss();
	}
}
