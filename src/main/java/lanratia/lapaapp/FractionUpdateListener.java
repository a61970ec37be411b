/*
 * Adapts ValueAnimator frame updates to a FractionAnimator.UpdateCallback, passing on the
 * animator's current animated fraction for every frame.
 */
package lanratia.lapaapp;

import android.animation.ValueAnimator;

public class FractionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final FractionAnimator.UpdateCallback callback;

    public FractionUpdateListener(FractionAnimator.UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        callback.onFractionUpdate(valueAnimator.getAnimatedFraction());
    }
}
