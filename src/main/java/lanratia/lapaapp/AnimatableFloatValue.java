package lanratia.lapaapp;

import java.util.List;

/** A float property (a width, a rotation, a radius...) with its keyframes. */
public class AnimatableFloatValue extends KeyframeValues<Float, Float> {

    public AnimatableFloatValue(List<Keyframe<Float>> keyframes) {
        super(keyframes);
    }

    @Override
    public FloatKeyframeAnimation createAnimation() {
        return new FloatKeyframeAnimation(keyframes);
    }
}
