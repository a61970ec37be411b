package lanratia.lapaapp;

/**
 * Supplies a value for an animation property, either a constant one or one computed per frame.
 */
public class LottieValueCallback<T> {

    /**
     * One helper is reused for every frame, so the progress object given to getValue is
     * overwritten on the next call and should not be kept.
     */
    public final KeyframeProgress<T> callbackHelper = new KeyframeProgress<>();

    @Nullable2
    public T value;
    @Nullable2
    public BaseKeyframeAnimation<?, ?> animation;

    public LottieValueCallback() {
    }

    /**
     * Override this to return your value.
     */
    public @Nullable2 T getValue(KeyframeProgress<T> keyframeProgress) {
        return value;
    }

    /**
     * Create a callback with a constant value.
     */
    public LottieValueCallback(@Nullable2 T staticValue) {
        value = staticValue;
    }

    /**
     * Set the value of the callback and notify the attached animation.
     */
    public final void setValue(@Nullable2 T value) {
        // Listeners are notified only when an animation is attached.
        this.value = value;
        if (animation != null) {
            animation.notifyListeners();
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final void setAnimation(@Nullable2 BaseKeyframeAnimation<?, ?> animation) {
        // Passing null detaches the callback, so later setValue calls notify no one.
        this.animation = animation;
    }

    /**
     * Fills the frame info and returns the value for it.
     */
    @Nullable2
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
