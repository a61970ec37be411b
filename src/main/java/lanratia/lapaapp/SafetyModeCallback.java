/*
 * Logs the server's answer to a safety-mode validation or toggle. Element 1 of "-2" is logged as
 * already done and "1" as success; other values are ignored, and errors are only logged.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;

import org.json.JSONArray;
import org.json.JSONException;

public class SafetyModeCallback extends Api.ResponseListener {

    public SafetyModeCallback(MyLapasCallback owner) {
        this.owner = owner;
    }

    public final MyLapasCallback owner;

    /** The reply to the safety-mode tab's toggle (changeSafetyMode: [newMode, 1]), only logged. */
    public SafetyModeCallback(SafetyModeFragment fragment) {
        // Delegates with a null owner; neither handler reads owner.
        this((MyLapasCallback) null);
    }

        @Override
        public void onSuccess(JSONArray response) {
            try {
                // Element 1 is read after checking only that the array is non-empty, so a
                // one-element reply throws JSONException, which is printed.
                if(response.length() > 0 && response.getString(1).equals("-2")) {
                    AppLogger.logger.debug("Lapa - Api.validateSafetyMode already done");
                } else if(response.length() > 0 && response.getString(1).equals("1")) {
                    AppLogger.logger.debug("Lapa - Api.validateSafetyMode success");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String error) {
            AppLogger.logger.debug("error on validateSafetyMode%s", error);
        }
}
