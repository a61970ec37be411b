/*
 * Animation that sets the alpha of the host's progress element on every frame, moving it linearly
 * from fromAlpha to toAlpha.
 */
package lanratia.lapaapp;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FadeAnimation extends Animation {
    public final ProgressHost host;
    public final int fromAlpha;
    public final int toAlpha;

    public FadeAnimation(ProgressHost progressHost, int fromAlpha, int toAlpha) {
        host = progressHost;
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // The result is truncated to int: with fromAlpha 0, toAlpha 255 and time 0.5, the value is
        // 127.5, so alpha 127 is set.
        host.progress.setAlpha((int) (fromAlpha + interpolatedTime * (toAlpha - fromAlpha)));
    }
}
