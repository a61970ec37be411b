/*
 * Listens to the first radar circle's pulse and, when it ends, hands control back to
 * ScanFragment's update loop with a delay of SCAN_DURATION_MS. The radar's cycle is therefore
 * driven by animation ends, not by a timer of its own.
 */
package lanratia.lapaapp;

import android.view.View;
import android.view.animation.Animation;

/**
 * The pulse of the first circle while the radar holds at level 1: after each pulse, and a short
 * pause (ScanFragment.SCAN_DURATION_MS), the radar runs again (another pulse, or the next step).
 */
public class FadeInAfterDelayAnimation implements Animation.AnimationListener {
    public final ScanFragment fragment;
    public final View view;

    public FadeInAfterDelayAnimation(ScanFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Any layer the view was given for the pulse is released here, since the view stays still
        // until the next step starts.
        view.setLayerType(View.LAYER_TYPE_NONE, null);
        ScanFragment.continueUpdate(fragment, ScanFragment.SCAN_DURATION_MS);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
