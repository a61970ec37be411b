/*
 * Holds one animation segment that runs from a start value to an end value over a frame range, and
 * maps those frames to 0..1 progress within an owning Composition. Progress and typed values are
 * computed on first request and cached in public fields, with Float.MIN_VALUE and the UNSET
 * constants marking a cache as empty. A keyframe built from a single value has no composition, so
 * it always spans progress 0 to 1, holds one value and has no interpolator. containsProgress uses
 * both progress getters to test a half-open range.
 */
package lanratia.lapaapp;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

public class Keyframe<T> {
    @Nullable
    public final Composition composition;
    public final float startFrame;
    @Nullable
    public Float endFrame;
    public PointF    pathCp1            = null;
    public PointF    pathCp2            = null;
    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative one, so a computed progress
     * of exactly 0 stays distinct from "not yet computed".
     */
    public float startProgress = Float.MIN_VALUE;
    public float endProgress   = Float.MIN_VALUE;
    /**
     * Sentinels that mark the typed caches as empty; a real value equal to a sentinel is cast
     * again from the object on every call.
     */
    public static final float UNSET_FLOAT = -3.9876458E6F;
    public static final int   UNSET_INT   = 784923401;

    @Nullable
    public final T startValue;
    @Nullable
    public T endValue;

    @Nullable
    public final Interpolator interpolator;

    public float           endFloatCache            = UNSET_FLOAT;
    public int             endIntCache              = UNSET_INT;
    public float           startFloatCache          = UNSET_FLOAT;
    public int             startIntCache            = UNSET_INT;

    public Keyframe(Composition composition, @Nullable T startValue, @Nullable T endValue,
                    @Nullable Interpolator interpolator, float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * With no composition the progress getters return fixed 0 and 1, and with a null interpolator
     * isHold is true.
     */
    public Keyframe(T value) {
        this.composition = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        } else if (endProgress == Float.MIN_VALUE) {
            // A null endFrame means the segment runs to the end, progress 1. Example: composition
            // start frame 10, 100 frames long, startFrame 30, endFrame 80 gives 0.2 + (80 - 30) /
            // 100 = 0.7.
            if (endFrame == null) {
                endProgress = 1f;
            } else {
                float startProgress = getStartProgress();
                float progressDuration = (endFrame - this.startFrame)
                        / composition.getDurationFrames();
                endProgress = startProgress + progressDuration;
            }
        }
        return endProgress;
    }

    /**
     * endValue must be a Float; a null value fails when it is unboxed. Once filled, the cache is
     * kept even if endValue is reassigned later.
     */
    public float getEndFloatValue() {
        if (endFloatCache == UNSET_FLOAT) {
            endFloatCache = (Float) endValue;
        }
        return endFloatCache;
    }

    public int getEndIntValue() {
        if (endIntCache == UNSET_INT) {
            endIntCache = (Integer) endValue;
        }
        return endIntCache;
    }

    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        if (startProgress == Float.MIN_VALUE) {
            // Example: startFrame 30 in a composition that starts at frame 10 and lasts 100 frames
            // gives (30 - 10) / 100 = 0.2.
            startProgress = (startFrame - this.composition.getStartFrame()) / this.composition.getDurationFrames();
        }
        return startProgress;
    }

    public float getStartFloatValue() {
        if (startFloatCache == UNSET_FLOAT) {
            startFloatCache = (Float) startValue;
        }
        return startFloatCache;
    }

    public int getStartIntValue() {
        if (startIntCache == UNSET_INT) {
            startIntCache = (Integer) startValue;
        }
        return startIntCache;
    }

    public boolean isHold() {
        return interpolator == null;
    }

    @Override
    public String toString() {
        return "Keyframe{" + "startValue=" + startValue + ", endValue=" + endValue + ", startFrame="
                + startFrame + ", endFrame=" + endFrame + ", interpolator=" + interpolator + '}';
    }

    /**
     * The range is half-open: with start 0.2 and end 0.7, progress 0.2 is inside and 0.7 is not,
     * so adjacent keyframes never both claim a boundary.
     */
    public boolean containsProgress(@FloatRange(from = 0, to = 1) float progress) {
        return progress >= getStartProgress() && progress < getEndProgress();
    }
}
