package lanratia.lapaapp;

import java.util.List;

public class FloatKeyframeAnimation extends AbstractListSource<Float> {

    public FloatKeyframeAnimation(List<AnimationKeyframe<Float>> keyframes) {
        super(keyframes);
    }

    public float computeValue(AnimationKeyframe<Float> keyframe, float keyframeProgress) {
        // Both ends are required, and a missing one throws even if a value callback would have
        // supplied the result.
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
                    getLinearProgress(),
                    getProgress());
            if (value != null) {
                return value;
            }

        }
        // Default linear blend: start 10 and end 20 at progress 0.25 give 12.5.
        return Interpolations.lerp(keyframe.getStartFloatValue(), keyframe.getEndFloatValue(), keyframeProgress);
    }

    public float getCurrentValue() {
        return computeValue(getCurrentKeyframe(), getInterpolatedProgress());
    }

    @Override
    public Float getValue(AnimationKeyframe<Float> keyframe, float keyframeProgress) {
        return computeValue(keyframe, keyframeProgress);
    }
}
