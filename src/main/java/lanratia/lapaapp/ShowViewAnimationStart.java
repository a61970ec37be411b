/*
 * Attached to one circle's grow animation. It shows the view when the animation starts. At the end
 * it resets the view's layer type and hands control back to the radar's update loop.
 */
package lanratia.lapaapp;

import android.view.View;
import android.view.animation.Animation;

/** A radar circle growing in: shown as it starts; when it is in, the radar takes its next step. */
public class ShowViewAnimationStart implements Animation.AnimationListener {
    public final ScanFragment fragment;
    public final View view;

    public ShowViewAnimationStart(ScanFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setLayerType(View.LAYER_TYPE_NONE, null);
        // Each circle's end drives the next step, so the radar advances only as fast as these
        // animations finish.
        ScanFragment.continueUpdate(fragment, 0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
