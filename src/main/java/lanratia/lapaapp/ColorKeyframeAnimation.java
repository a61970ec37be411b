/*
 * Keyframe animation of packed ARGB ints. Each frame either asks the value callback for a colour
 * or interpolates the keyframe's start and end colours through ColorSpaces.
 */
package lanratia.lapaapp;

import java.util.List;

/** Animates an ARGB colour, blending its channels in linear light (ColorSpaces). */
public class ColorKeyframeAnimation extends SameTypeKeyframeAnimation<Integer> {

    public ColorKeyframeAnimation(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    public int getIntValue() {
        return getIntValue(getCurrentKeyframe(), getInterpolatedCurrentKeyframeProgress());
    }

    public int getIntValue(Keyframe<Integer> keyframe, float keyframeProgress) {
        // Both ends are required, so a keyframe missing either fails at once instead of blending
        // with null.
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        if (valueCallback != null) {
            // A keyframe with no end frame passes its start frame twice; a null answer from the
            // callback falls back to interpolation.
            Integer value = valueCallback.getValueFromInterpolation(keyframe.startFrame,
                    keyframe.endFrame == null ? keyframe.startFrame : keyframe.endFrame,
                    keyframe.startValue, keyframe.endValue, getLinearCurrentKeyframeProgress(),
                    keyframeProgress, getProgress());
            if (value != null) {
                return value;
            }
        }
        // Clamping keeps overshooting easing inside the two colours: progress 1.2 gives the end
        // colour.
        return ColorSpaces.interpolateColor(MiscUtils.clamp(keyframeProgress, 0f, 1f),
                keyframe.getStartIntValue(), keyframe.getEndIntValue());
    }

    @Override
    public Integer getValue(Keyframe<Integer> keyframe, float keyframeProgress) {
        return getIntValue(keyframe, keyframeProgress);
    }
}
