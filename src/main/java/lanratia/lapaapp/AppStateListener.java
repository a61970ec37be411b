/*
 * Calls LocationManagerWrapper.runUpdateState with the held wrapper each time the app returns to
 * the front; going to the background does nothing, so the state is refreshed only on return.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.UtilsSDK.AppMonitor;

/** Back in front, the location wrapper reads providers and permissions again (they may have changed meanwhile). */
public class AppStateListener extends AppMonitor.Listener {
    public final LocationManagerWrapper wrapper;

    public AppStateListener(LocationManagerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onForeground() {
        LocationManagerWrapper.runUpdateState(wrapper);
    }

    @Override
    public void onBackground() {
        // location state is read again when the app returns
    }
}
