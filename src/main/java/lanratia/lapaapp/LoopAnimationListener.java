/*
 * Only onAnimationEnd acts: unless MapFragment reports the animation stopped, it starts the
 * fade-out on the retrieving text, so stopping the loop needs only that flag set.
 */
package lanratia.lapaapp;

import android.view.animation.Animation;

/** The "retrieving location" text at full: it fades back (then FadeEndListener brings it up again). */
public class LoopAnimationListener implements Animation.AnimationListener {
    public final MapFragment mapFragment;

    public LoopAnimationListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Checked at every end, so the loop stops at the next pass after the flag is set.
        if (!MapFragment.isAnimationStopped(mapFragment)) {
            MapFragment.getRetrievingText(mapFragment).startAnimation(MapFragment.getFadeOutAnimation(mapFragment));
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
