/*
 * Reschedules itself: each run updates the wrapper's state and then posts itself again after the
 * wrapper's location timeout.
 */
package lanratia.lapaapp;

/** The periodic check of location providers and permissions. */
public class StateCheckRunnable implements Runnable {
    public final LocationManagerWrapper wrapper;

    public StateCheckRunnable(LocationManagerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        LocationManagerWrapper.runUpdateState(wrapper);
        // Removing pending copies first keeps one instance queued, even if run was also called
        // directly or posted twice.
        LocationManagerWrapper.getHandler(wrapper).removeCallbacks(this);
        LocationManagerWrapper.getHandler(wrapper).postDelayed(this, LocationManagerWrapper.getLocationTimeout(wrapper));
    }
}
