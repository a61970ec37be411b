/*
 * Both replies first hide the progress dialog. onSuccess then compares the first element with
 * AppState.userId to choose between sign-out and the error snackbar. A missing first element reads
 * as -2, so a malformed reply also shows the error.
 */
package lanratia.lapaapp;

import android.content.Context;

import lanratia.lapaapp.SDK.ApiSDK.Api;

import org.json.JSONArray;

/**
 * The answer to deleting the account (SettingsFragment): [userId] the account and its lapas are
 * gone, so the user is signed out and sent to the welcome screen; [-2] or no answer leaves the
 * account and tells the user that the server could not do it.
 */
public class DeleteAccountCallback extends Api.ResponseListener {
    public final SettingsFragment fragment;

    public DeleteAccountCallback(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONArray response) {
        // visible is false, so the null context is never used; the call only dismisses the dialog.
        DownloadDialogs.show(false, false, false, false, "", "", "", null);
        if (response.optInt(0, -2) == AppState.userId) {
            SettingsFragment.signOut(fragment);
        } else {
            showError();
        }
    }

    @Override
    public void onError(String message) {
        DownloadDialogs.show(false, false, false, false, "", "", "", null);
        showError();
    }

    private void showError() {
        Context context = SettingsFragment.contextOf(fragment);
        // When the reply arrives the fragment may be detached or its view gone; then nothing is
        // shown.
        if (context == null || fragment.getView() == null) return;
        new SnackbarNotification(context, fragment.getView(),
                context.getString(R.string.string_g_server_error_net_problems),
                SnackbarNotification.NotificationKind.NOTIFICATION_MSG);
    }
}
