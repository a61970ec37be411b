/*
 * Both replies hide the progress dialog first. onSuccess changes state only when the first element
 * equals the active lapa's id, and then saves; an error shows a long toast.
 */
package lanratia.lapaapp;

import android.app.Activity;
import android.widget.Toast;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;

import org.json.JSONArray;

/**
 * The reply to turning the active lapa's lost report off from the safety-mode tab (reportAsLost
 * with r=0): [lapaId, 0], or [-2, 0] when refused. The progress dialog closes either way.
 */
public class DisableReportCallback extends Api.ResponseListener {
    public final SafetyModeFragment fragment;
    public final Activity activity;

    public DisableReportCallback(SafetyModeFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONArray response) {
        DownloadDialogs.show(false, false, false, false, "", "", "", activity);
        // LapaService may not exist when the reply arrives; then nothing changes.
        LapaItem lapa = LapaService.instance == null ? null : LapaService.instance.activeLapa;
        // Example: with active lapa 12, a reply [12, 0] gives reportedLost false and therefore
        // isPublic false. A reply of [-2, 0] or another id changes nothing.
        if (lapa != null && response.optInt(0, -2) == lapa.id) {
            lapa.reportedLost = response.optInt(1) == 1;
            // A lapa stays public only while it is still reported lost.
            lapa.isPublic = lapa.isPublic && lapa.reportedLost;
            if (activity != null) {
                AppState.save(activity);
            }
        }
    }

    @Override
    public void onError(String error) {
        DownloadDialogs.show(false, false, false, false, "", "", "", activity);
        if (activity != null) {
            Toast.makeText(activity, activity.getString(R.string.string_g_server_error_net_problems), Toast.LENGTH_LONG).show();
        }
    }
}
