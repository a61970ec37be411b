/*
 * Runs the same update as the periodic check, but right after a provider change instead of waiting
 * for the next timeout.
 */
package lanratia.lapaapp;

/** Location providers changed: the wrapper reads its state again. */
public class StateMonitorListener {
    public final LocationManagerWrapper wrapper;

    public StateMonitorListener(LocationManagerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public void onStateChanged() {
        LocationManagerWrapper.runUpdateState(wrapper);
    }
}
