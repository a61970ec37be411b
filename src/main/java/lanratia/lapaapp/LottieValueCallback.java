package lanratia.lapaapp;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * Supplies a value for an animation property, either a constant one or one computed per frame.
 */
public class LottieValueCallback<T> {

    /**
     * One helper is reused for every frame, so the progress object given to getValue is
     * overwritten on the next call and should not be kept.
     */
    public final KeyframeProgress<T> callbackHelper = new KeyframeProgress<>();

    @Nullable
    public T value;
    @Nullable
    public BaseKeyframeAnimation<?, ?> animation;

    public LottieValueCallback() {
    }

    /**
     * Override this to return your value.
     */
    public @Nullable T getValue(KeyframeProgress<T> keyframeProgress) {
        return value;
    }

    /**
     * Create a callback with a constant value.
     */
    public LottieValueCallback(@Nullable T staticValue) {
        value = staticValue;
    }

    /**
     * Set the value of the callback and notify the attached animation.
     */
    public final void setValue(@Nullable T value) {
        // Listeners are notified only when an animation is attached.
        this.value = value;
        if (animation != null) {
            animation.notifyListeners();
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final void setAnimation(@Nullable BaseKeyframeAnimation<?, ?> animation) {
        // Passing null detaches the callback, so later setValue calls notify no one.
        this.animation = animation;
    }

    /**
     * Fills the frame info and returns the value for it.
     */
    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final T getValueFromInterpolation(float startFrame, float endFrame, T startValue, T endValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
        // Bundles the frame data into the shared helper and returns whatever getValue gives.
        // Subclasses override getValue for per-frame values.
        return getValue(callbackHelper.set(
                startFrame,
                endFrame,
                startValue,
                endValue,
                linearKeyframeProgress,
                interpolatedKeyframeProgress,
                overallProgress));
    }
}
