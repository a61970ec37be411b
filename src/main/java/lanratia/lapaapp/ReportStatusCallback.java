/*
 * Copies the server's reported and public flags onto the active lapa, saves them and updates the
 * report button.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.Services.LapaService;

import org.json.JSONArray;

/**
 * The server's lost state of the active lapa (getReportStatus): [lapaId, reported 1/0, public 1/0],
 * or [] when the lapa is not the user's. The report tab's button follows it.
 */
public class ReportStatusCallback extends Api.ResponseListener {
    public final ReportAsLostFragment fragment;

    public ReportStatusCallback(ReportAsLostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONArray response) {
        LapaItem lapa = LapaService.instance == null ? null : LapaService.instance.activeLapa;
        // A reply shorter than three items, which includes the empty one, or a reply for another
        // lapa changes nothing.
        if (lapa == null || response.length() < 3 || response.optInt(0) != lapa.id) return;
        lapa.reportedLost = response.optInt(1) == 1;
        lapa.isPublic = response.optInt(2) == 1;
        // Without a context the flags are still changed in memory, but they are neither saved nor
        // shown.
        if (fragment.context != null) {
            AppState.save(fragment.context);
            ReportAsLostFragment.updateReportButton(fragment.context);
        }
    }

    @Override
    public void onError(String error) {
        AppLogger.logger.debug("Lapa - getReportStatus onError %s", error);
    }
}
