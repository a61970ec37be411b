/*
 * Chains fades on a MapFragment: each time an animation ends, the fragment's retrieving text
 * restarts the fade-to-full animation.
 */
package lanratia.lapaapp;

import android.view.animation.Animation;

public class FadeEndListener implements Animation.AnimationListener {

    public final MapFragment mapFragment;

    public FadeEndListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The stop check is the only way the chain ends; otherwise every end starts another
        // animation.
        if (!MapFragment.isAnimationStopped(mapFragment)) {
            MapFragment.getRetrievingText(mapFragment).startAnimation(MapFragment.getFadeToFullAnimation(mapFragment));
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
