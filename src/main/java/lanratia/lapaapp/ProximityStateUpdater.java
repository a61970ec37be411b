/*
 * Steps a ScanFragment's proximity display toward its target by reading and writing that
 * fragment's fields directly: it reads targetLevel and firstResume and writes currentLevel,
 * resumed, previousLevel and updateScheduled. The comparison first sets resumed as the direction,
 * true to climb and false to descend. The branch for the current level then shows or fades one
 * image and sets the state message. Climbing out of level n shows the image that dropping back to
 * n fades, so each step in one direction is undone by the opposite step.
 */
package lanratia.lapaapp;

import android.view.View;

import lanratia.lapaapp.Services.LapaService;

/**
 * Each run moves ScanFragment's currentLevel (0 to 5) at most one step toward targetLevel and
 * updates the matching image and message. Going from 2 to 4 takes two runs.
 */
public class ProximityStateUpdater implements Runnable {
    public final ScanFragment parent;
    public ProximityStateUpdater(ScanFragment scanFragment) {
        this.parent = scanFragment;
    }

    @Override
    public void run() {
        // Returns before any field is touched, so updateScheduled keeps whatever value it had.
        if (LapaService.instance.activeLapa == null) {
            return;
        }
        StringUtils.builder("Lapa - Active changeLevel ").append(this.parent.currentLevel).toString();
        // updateScheduled stays true unless the level already equals targetLevel and that is not 1.
        parent.updateScheduled = true;
        StringUtils.builder("Lapa - currLevel ").append(this.parent.currentLevel).toString();
        // Example: currentLevel 2 and targetLevel 4. Run one sets resumed true and the level 2
        // branch moves to 3. Run two moves to 4. Run three finds the levels equal and clears
        // updateScheduled.
        if (this.parent.currentLevel < this.parent.targetLevel) {
            parent.resumed = true;
        } else if (this.parent.currentLevel > this.parent.targetLevel) {
            parent.resumed = false;
        } else {
            // At target 1 each run fades level 0's image in again and leaves updateScheduled true.
            // At any other matching level the updates stop.
            if (this.parent.targetLevel == 1) {
                this.parent.currentLevel = 1;
                ScanFragment.fadeInView(parent, ScanFragment.getLevel0Image(parent));
            } else {
                parent.updateScheduled = false;
            }
            return;
        }
        // This branch moves to 1 without reading resumed. firstResume chooses between the
        // got-signal message, with the spinner animation cancelled, and the busy message.
        if (this.parent.currentLevel == 0) {
            ScanFragment.stopAnimations(parent);
            String str = "Lapa - connectable for " +
                    LapaService.instance.activeLapa.name +
                    " is " + parent.firstResume;
            if (parent.firstResume) {
                ScanFragment.getStateMessage(this.parent).setText(ScanFragment.getAppContext(this.parent
                ).getResources().getString(R.string.lapa_detail_got_signal_enter));
                ScanFragment.getSpinner(this.parent).cancelAnimation();
                ScanFragment.fadeOutView(parent, ScanFragment.getSpinner(parent));
                ScanFragment.showView(parent, ScanFragment.getLevel0Image(parent));
            } else {
                ScanFragment.fadeOutView(parent, ScanFragment.getSpinner(parent));
                ScanFragment.showView(parent, ScanFragment.getLevel0Image(parent));
                ScanFragment.getStateMessage(this.parent).setText(ScanFragment.getAppContext(this.parent).getResources().
                        getString(R.string.lapa_detail_lapa_busy));
            }
            this.parent.currentLevel = 1;
        } else if (this.parent.currentLevel == 1) {
            // Entering level 2 turns the beep off, refreshes the level images, shows the beep
            // image in place of level 0's image and resets previousLevel to 0. Dropping to 0
            // brings the spinner back instead.
            if (parent.resumed) {
                ScanFragment.setBeepActive(parent, false);
                ScanFragment.updateLevelImages(this.parent, true);
                ScanFragment.getBeepImage(this.parent).setVisibility(View.VISIBLE);
                ScanFragment.getLevel0Image(this.parent).setVisibility(View.INVISIBLE);
                parent.previousLevel = 0;
                ScanFragment.getStateMessage(this.parent).setText(ScanFragment.getAppContext(this.parent
                ).getResources().getString(R.string.lapa_detail_within_range));
                parent.currentLevel = 2;
                ScanFragment.showView(parent, ScanFragment.getLevel1Image(parent));
            } else {
                ScanFragment.getStateMessage(parent).setText(ScanFragment.getAppContext(this.parent
                ).getResources().getString(R.string.lapa_detail_keep_moving));
                parent.currentLevel = 0;
                ScanFragment.fadeOutView(parent, ScanFragment.getLevel0Image(parent));
                ScanFragment.showSpinnerFor(this.parent);
            }
        } else if (this.parent.currentLevel == 2) {
            // Level 0's image is hidden in both directions, guarded against a null view.
            if (ScanFragment.getLevel0Image(this.parent) != null) {
                ScanFragment.getLevel0Image(this.parent).setVisibility(View.INVISIBLE);
            }
            if (parent.resumed) {
                ScanFragment.getStateMessage(this.parent).setText(ScanFragment.getAppContext(this.parent
                ).getResources().getString(R.string.lapa_detail_getting_near));
                parent.currentLevel = 3;
                ScanFragment.showView(parent, ScanFragment.getLevel2Image(parent));
            } else {
                // Dropping back hides the beep image that was shown on entering level 2.
                ScanFragment.getBeepImage(parent).setVisibility(View.INVISIBLE);
                ScanFragment.getStateMessage(this.parent).setText(ScanFragment.getAppContext(this.parent
                ).getResources().getString(R.string.lapa_detail_got_signal_enter));
                parent.currentLevel = 1;
                ScanFragment.fadeOutView(parent, ScanFragment.getLevel1Image(parent));
            }
        } else if (this.parent.currentLevel == 3) {
            if (parent.resumed) {
                ScanFragment.getStateMessage(this.parent).setText(ScanFragment.getAppContext(this.parent
                ).getResources().getString(R.string.lapa_detail_almost_there));
                parent.currentLevel = 4;
                ScanFragment.showView(parent, ScanFragment.getLevel3Image(parent));
            } else {
                ScanFragment.getStateMessage(parent).setText(ScanFragment.getAppContext(this.parent
                ).getResources().getString(R.string.lapa_detail_within_range));
                parent.currentLevel = 2;
                ScanFragment.fadeOutView(parent, ScanFragment.getLevel2Image(parent));
            }
        } else if (this.parent.currentLevel == 4) {
            if (parent.resumed) {
                // Analytics event 29 is logged only on reaching level 5, and only when
                // ScanFragment holds an analytics instance.
                if (ScanFragment.getAnalytics(parent) != null) {
                    AnalyticsLogger.logEvent(ScanFragment.getAnalytics(this.parent), 29,
                            "click_beep_lapa", "inside_lapa", AppState.userId);
                }
                ScanFragment.getStateMessage(this.parent).setText(ScanFragment.getAppContext(this.parent
                ).getResources().getString(R.string.lapa_detail_found_it));
                parent.currentLevel = 5;
                ScanFragment.showView(parent, ScanFragment.getLevel4Image(parent));
            } else {
                ScanFragment.getStateMessage(parent).setText(ScanFragment.getAppContext(this.parent
                ).getResources().getString(R.string.lapa_detail_getting_near));
                parent.currentLevel = 3;
                ScanFragment.fadeOutView(parent, ScanFragment.getLevel3Image(parent));
            }
        } else if (this.parent.currentLevel == 5) {
            // Level 5 is the top step, so a run with resumed true leaves everything unchanged.
            if (!parent.resumed) {
                ScanFragment.getStateMessage(parent).setText(ScanFragment.getAppContext(this.parent
                ).getResources().getString(R.string.lapa_detail_getting_near));
                parent.currentLevel = 4;
                ScanFragment.fadeOutView(parent, ScanFragment.getLevel4Image(parent));
            }
        }
    }
}
