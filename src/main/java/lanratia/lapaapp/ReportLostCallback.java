/*
 * Refreshes the owner screen's lost state after a report-lost request, the same way whether it
 * succeeded or failed; the returned list is not read.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;

import org.json.JSONArray;

public class ReportLostCallback extends Api.ResponseListener {
    public final ReportAsLostCallback owner;

    public ReportLostCallback(ReportAsLostCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(JSONArray list) {
        owner.screen.refreshLostState(LostSocialFragment.getDetailActivity(owner.screen));
    }

    @Override
    public void onError(String e) {
        owner.screen.refreshLostState(LostSocialFragment.getDetailActivity(owner.screen));
    }
}
