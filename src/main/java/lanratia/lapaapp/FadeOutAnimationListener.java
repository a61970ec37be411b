/*
 * Ends a radar circle's shrink animation by hiding the view and releasing its layer. It then asks
 * ScanFragment for the next step with no delay, since the shrink itself has already taken its
 * time.
 */
package lanratia.lapaapp;

import android.view.View;
import android.view.animation.Animation;

/** A radar circle (or the spinner) shrinking out: hidden at the end, then the radar's next step. */
public class FadeOutAnimationListener implements Animation.AnimationListener {
    public final ScanFragment fragment;
    public final View view;

    public FadeOutAnimationListener(ScanFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE rather than GONE keeps the view's space, so the other circles do not move.
        view.setVisibility(View.INVISIBLE);
        view.setLayerType(View.LAYER_TYPE_NONE, null);
        ScanFragment.continueUpdate(fragment, 0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
