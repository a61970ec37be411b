/*
 * Maps an overall progress to a value in steps: find the keyframe that holds the progress, turn
 * the progress into a fraction through that keyframe, pass the fraction through the keyframe's
 * interpolator, and let the subclass compute the value. setProgress clamps and stores the progress
 * and notifies listeners only when it actually changes; reading the value never notifies anyone.
 */
package lanratia.lapaapp;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;

/**
 * An animated value: its keyframes, the overall progress (0..1 of the composition) and the value at
 * that progress. A value callback, when set, may replace the keyframes' value.
 *
 * @param <K> type of the keyframes' values
 * @param <A> type of the animated value
 */
public abstract class BaseKeyframeAnimation<K, A> {

    /** Told each time the value may have changed. */
    public interface AnimationListener {
        void onValueChanged();
    }

    public final List<AnimationListener> listeners = new ArrayList<>(1);
    public final List<? extends Keyframe<K>> keyframes;
    public float progress = 0f;
    @Nullable
    public LottieValueCallback<A> valueCallback;
    /**
     * The keyframe found last time, reused while it still contains the progress, so repeated reads
     * inside one keyframe skip the search.
     */
    @Nullable
    private Keyframe<K> cachedKeyframe;

    public BaseKeyframeAnimation(List<? extends Keyframe<K>> keyframes) {
        this.keyframes = keyframes;
    }

    public void addUpdateListener(AnimationListener listener) {
        listeners.add(listener);
    }

    /** Moves to the given progress, kept inside the keyframes' span, and tells the listeners. */
    public void setProgress(@FloatRange(from = 0f, to = 1f) float progress) {
        if (!keyframes.isEmpty()) {
            // With keyframes spanning 0.1 to 0.8, a request of 0.9 becomes 0.8 and 0.0 becomes
            // 0.1; an empty list leaves the request unclamped.
            progress = Math.max(getStartDelayProgress(), Math.min(getEndProgress(), progress));
        }
        // Equal after clamping means no change, so repeated calls past the end notify only once.
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        notifyListeners();
    }

    public void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    /** The keyframe that holds the current progress; the last one past the end. */
    public Keyframe<K> getCurrentKeyframe() {
        if (cachedKeyframe != null && cachedKeyframe.containsProgress(progress)) {
            return cachedKeyframe;
        }
        // Needs at least one keyframe. It starts at the last keyframe, which also covers progress
        // past the end; only when progress lies before that keyframe's start does it search
        // backward, and if no keyframe contains the progress the loop ends on the first one.
        Keyframe<K> keyframe = keyframes.get(keyframes.size() - 1);
        if (progress < keyframe.getStartProgress()) {
            for (int i = keyframes.size() - 1; i >= 0; i--) {
                keyframe = keyframes.get(i);
                if (keyframe.containsProgress(progress)) {
                    break;
                }
            }
        }
        cachedKeyframe = keyframe;
        return keyframe;
    }

    /** Progress through the current keyframe, 0 for a static one. */
    public float getLinearCurrentKeyframeProgress() {
        Keyframe<K> keyframe = getCurrentKeyframe();
        if (keyframe.isHold()) {
            return 0f;
        }
        // A keyframe from 0.2 to 0.6 at progress 0.3 gives (0.3 - 0.2) / (0.6 - 0.2) = 0.25.
        return (progress - keyframe.getStartProgress())
                / (keyframe.getEndProgress() - keyframe.getStartProgress());
    }

    /** The linear keyframe progress through the keyframe's interpolator. */
    public float getInterpolatedCurrentKeyframeProgress() {
        Keyframe<K> keyframe = getCurrentKeyframe();
        if (keyframe.isHold()) {
            return 0f;
        }
        return keyframe.interpolator.getInterpolation(getLinearCurrentKeyframeProgress());
    }

    public float getStartDelayProgress() {
        return keyframes.isEmpty() ? 0f : keyframes.get(0).getStartProgress();
    }

    public float getEndProgress() {
        return keyframes.isEmpty() ? 1f : keyframes.get(keyframes.size() - 1).getEndProgress();
    }

    public float getProgress() {
        return progress;
    }

    public A getValue() {
        return getValue(getCurrentKeyframe(), getInterpolatedCurrentKeyframeProgress());
    }

    /** Replaces the keyframes' value with the callback's (null gives the keyframes back). */
    public void setValueCallback(@Nullable LottieValueCallback<A> valueCallback) {
        // The previous callback is detached with setAnimation(null) before the new one is
        // attached, so at most one callback is linked to this animation.
        if (this.valueCallback != null) {
            this.valueCallback.setAnimation(null);
        }
        this.valueCallback = valueCallback;
        if (valueCallback != null) {
            valueCallback.setAnimation(this);
        }
    }

    /** The value inside one keyframe at the given (interpolated) keyframe progress. */
    public abstract A getValue(Keyframe<K> keyframe, float keyframeProgress);
}
