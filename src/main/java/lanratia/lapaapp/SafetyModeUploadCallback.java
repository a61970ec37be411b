/*
 * Handles the reply to an upload made from ReportAsLostFragment. Both paths call
 * DownloadDialogs.show with all flags false and empty texts when the fragment's static activity is
 * set. Success then saves AppState, removes the connection of LapaService's active Lapa and calls
 * toggleShareFragment(true), while failure shows a long error toast.
 */
package lanratia.lapaapp;

import android.app.Activity;
import android.widget.Toast;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;

import org.json.JSONArray;

public class SafetyModeUploadCallback extends Api.ResponseListener {

    public final ReportAsLostFragment fragment;

    public SafetyModeUploadCallback(ReportAsLostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONArray response) {
        Activity activity = ReportAsLostFragment.activity;
        if (activity != null) {
            DownloadDialogs.show(false, false, false, false, "", "", "", activity.getWindow().getContext());
        }
        // Without a running service or an active Lapa, success does nothing beyond the dialog
        // call.
        if (LapaService.instance != null && LapaService.instance.activeLapa != null) {
            // State is saved before the connection is removed.
            AppState.save(fragment.context);

            LapaService instance = LapaService.instance;
            if (instance != null) {
                instance.removeConnection(instance.activeLapa.key);
            }
            fragment.toggleShareFragment(true);
        }
    }

    @Override
    public void onError(String e) {
        Toast.makeText(fragment.context, fragment.context.getResources().getString(R.string.edit_lapa_error_uploading), Toast.LENGTH_LONG).show();
        Activity activity = ReportAsLostFragment.activity;
        if (activity != null) {
            DownloadDialogs.show(false, false, false, false, "", "", "", activity.getWindow().getContext());
        }
    }
}
