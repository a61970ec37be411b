/*
 * A value callback that passes a keyframe's linear progress through an Interpolator and lets a
 * subclass's interpolate blend two fixed endpoints. With the default LinearInterpolator the
 * progress passes through unchanged, so linear progress 0.25 reaches interpolate as 0.25.
 */
package lanratia.lapaapp;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public abstract class InterpolatedValue<T> extends LottieValueCallback<T> {
    public final T startValue;
    public final T endValue;
    public final Interpolator interpolator;

    public InterpolatedValue(T startValue, T endValue) {
        this(startValue, endValue, new LinearInterpolator());
    }

    public InterpolatedValue(T startValue, T endValue, Interpolator interpolator) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
    }

    @Override
    public T getValue(KeyframeProgress<T> frameInfo) {
        float progress = interpolator.getInterpolation(frameInfo.getLinearProgress());
        return interpolate(startValue, endValue, progress);
    }

    public abstract T interpolate(T startValue, T endValue, float progress);

}
