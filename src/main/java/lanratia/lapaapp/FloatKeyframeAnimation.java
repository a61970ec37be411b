/*
 * Keyframe animation over Float values. Each value comes from a value callback when one is set and
 * returns non-null; otherwise it is an interpolation between the keyframe's start and end values
 * at the given progress. getFloatValue applies this to the current keyframe at its interpolated
 * progress.
 */
package lanratia.lapaapp;

import java.util.List;

public class FloatKeyframeAnimation extends SameTypeKeyframeAnimation<Float> {

    public FloatKeyframeAnimation(List<Keyframe<Float>> keyframes) {
        super(keyframes);
    }

    public float computeValue(Keyframe<Float> keyframe, float keyframeProgress) {
        // Both ends must be present before any value can be produced, even when a value callback
        // would supply the result.
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }

        if (valueCallback != null) {
            // A value callback, when it returns a value, replaces the interpolated one.
            Float value = (Float) valueCallback.getValueFromInterpolation(keyframe.startFrame,
                    keyframe.endFrame.floatValue(),
                    keyframe.startValue,
                    keyframe.endValue,
                    keyframeProgress,
                    getLinearCurrentKeyframeProgress(),
                    getProgress());
            if (value != null) {
                return value;
            }

        }
        // Used when there is no callback or the callback returned null; the keyframe progress
        // controls how far the value moves from start to end.
        return MiscUtils.lerp(keyframe.getStartFloatValue(), keyframe.getEndFloatValue(), keyframeProgress);
    }

    public float getFloatValue() {
        return computeValue(getCurrentKeyframe(), getInterpolatedCurrentKeyframeProgress());
    }

    @Override
    public Float getValue(Keyframe<Float> keyframe, float keyframeProgress) {
        return computeValue(keyframe, keyframeProgress);
    }
}
