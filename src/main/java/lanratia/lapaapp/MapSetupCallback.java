/*
 * Handles the crowdscan reply for the map screen. It logs the response size, and for a non-empty
 * reply it schedules the fragment's timeout and re-arms the delayed scan runnable; errors are only
 * logged.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;

import org.json.JSONArray;

public class MapSetupCallback extends Api.ResponseListener {
    public MapSetupCallback(MapLocationCallback fragment) {
        owner = fragment;
    }

    public final MapLocationCallback owner;

    @Override
    public void onSuccess(JSONArray response) {
        AppLogger.forTag("FragmentMap").debug("MapSetupCallback: get_crowdscan_my_lapa %s", response.length());
        // An empty reply schedules nothing.
        if(response.length() > 0) {

            MapFragment.scheduleTimeout(owner.fragment, 35);

            // The runnable is removed before it is posted, so at most one scan from this path
            // stays pending.
            MapFragment.getHandler(owner.fragment).removeCallbacks(MapFragment.getScanRunnable(owner.fragment));
            MapFragment.getHandler(owner.fragment).postDelayed(MapFragment.getScanRunnable(owner.fragment), MapFragment.getRefreshIntervalMs(owner.fragment));
        }
    }

    @Override
    public void onError(String error) {
        AppLogger.forTag("FragmentMap").error("MapSetupCallback: OnError: %s", error);
    }
}
