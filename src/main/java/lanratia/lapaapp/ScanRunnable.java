/*
 * Reposts itself on the fragment's handler before each look, so the loop goes on until a run finds
 * the map paused or hidden.
 */
package lanratia.lapaapp;

/**
 * The map's periodic look for the lapa (every MapFragment.refreshIntervalMs while the map shows):
 * the stored location is shown again and, if it is not fresh, a new one is asked for
 * (MapLocationCallback).
 */
public class ScanRunnable implements Runnable {
    public final MapFragment fragment;

    public ScanRunnable(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Returning without a repost ends the loop; it resumes only if the runnable is posted
        // again.
        if (MapFragment.isPaused(fragment) || !fragment.isVisible()) {
            return;
        }
        MapFragment.getHandler(fragment).postDelayed(this, MapFragment.getRefreshIntervalMs(fragment));
        new MapLocationCallback(fragment).onMapReady();
    }
}
