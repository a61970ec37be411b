package lanratia.lapaapp;

import java.util.List;

/** A gradient's colour stops with their keyframes. */
public class AnimatableGradientColorValue extends KeyframeValues<GradientColor, GradientColor> {

    public AnimatableGradientColorValue(List<Keyframe<GradientColor>> keyframes) {
        super(keyframes);
    }

    /** Blends the stops of the current keyframes into one reused gradient. */
    @Override
    public BaseKeyframeAnimation<GradientColor, GradientColor> createAnimation() {
        GradientColor first = keyframes.get(0).startValue;
        int size = first == null ? 0 : first.getSize();
        GradientColor gradient = new GradientColor(new float[size], new int[size]);
        return new SameTypeKeyframeAnimation<GradientColor>(keyframes) {
            @Override
            public GradientColor getValue(Keyframe<GradientColor> keyframe, float keyframeProgress) {
                gradient.lerp(keyframe.startValue, keyframe.endValue, keyframeProgress);
                return gradient;
            }
        };
    }
}
