/*
 * Produces integer values for keyframed animations, from the current keyframe and its interpolated
 * progress.
 */
package lanratia.lapaapp;

import java.util.List;

public class IntegerKeyframeAnimation extends SameTypeKeyframeAnimation<Integer> {

  public IntegerKeyframeAnimation(List<Keyframe<Integer>> keyframes) {
    super(keyframes);
  }

  public int getCurrentValue() {
    return computeValue(getCurrentKeyframe(), getInterpolatedCurrentKeyframeProgress());
  }

  public int computeValue(
      Keyframe<Integer> keyframe, float keyframeProgress) {
    // Both ends must be set; otherwise IllegalStateException is thrown.
    if (keyframe.startValue == null || keyframe.endValue == null) {
      throw new IllegalStateException("Missing values for keyframe.");
    }
    // A value callback may override interpolation; a null return from it falls through to the
    // default.
    if (valueCallback != null) {
      Integer value =
          valueCallback.getValueFromInterpolation(
                  keyframe.startFrame,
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
    // The default interpolates between the keyframe's start and end ints; for example 10 to 20 at
    // progress 0.5 gives 15.
    return MiscUtils.lerp(
        keyframe.getStartIntValue(), keyframe.getEndIntValue(), keyframeProgress);
  }

  @Override
  public Integer getValue(Keyframe<Integer> keyframe, float keyframeProgress) {
    return computeValue(keyframe, keyframeProgress);
  }
}
