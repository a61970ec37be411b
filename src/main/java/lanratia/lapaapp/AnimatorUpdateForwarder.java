/*
 * Forwards each value-animator tick to the host's composition layer, setting its progress from the
 * host animator's absolute animated value; ticks arriving while the host has no composition layer
 * are dropped.
 */
package lanratia.lapaapp;

import android.animation.ValueAnimator;

public class AnimatorUpdateForwarder implements ValueAnimator.AnimatorUpdateListener {

    public AnimatorUpdateForwarder(LottieDrawable host) {
        this.host = host;
    }

    public final LottieDrawable host;

    @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if(LottieDrawable.getCompositionLayer(host) != null) {
                LottieDrawable.getCompositionLayer(host).setProgress(LottieDrawable.getAnimator(host).getAnimatedValueAbsolute());
            }
        }
}
