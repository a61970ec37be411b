/*
 * One-shot task run on a Timer's thread. It posts its work to the fragment's handler, so the views
 * are touched only on the main thread.
 */
package lanratia.lapaapp;

import java.util.TimerTask;

/**
 * A second after the radar's spinner showed (on the Timer's thread): while still no signal level
 * is reached, the spinner plays and the active search is started again, on the main thread.
 */
public class SpinnerTimerTask extends TimerTask {
    public final ScanFragment fragment;

    public SpinnerTimerTask(ScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The conditions are checked when the post runs, not when the timer fires, so a level
        // reached in between cancels both steps.
        fragment.serviceCheckHandler.post(() -> {
            // A null spinner skips both the replay and the search.
            if (fragment.currentLevel == 0 && ScanFragment.getSpinner(fragment) != null) {
                ScanFragment.getSpinner(fragment).playAnimation();
                fragment.serviceCheckTask.run();
            }
        });
    }
}
