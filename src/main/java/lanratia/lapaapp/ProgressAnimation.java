/*
 * Runs progress backwards across the animation, with progress equal to progressRange times (1 −
 * interpolatedTime). A range of 100 gives 75 at a quarter of the way through, and then the host is
 * passed the time.
 */
package lanratia.lapaapp;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ProgressAnimation extends Animation {

    public final ProgressHost target;

    public ProgressAnimation(ProgressHost target) {
        this.target = target;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        ProgressHost host = this.target;
        host.setAnimationProgress(-host.progressRange * interpolatedTime + this.target.progressRange);
        this.target.onAnimationUpdate(interpolatedTime);
    }
}
