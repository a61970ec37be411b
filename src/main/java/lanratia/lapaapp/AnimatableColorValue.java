package lanratia.lapaapp;

import java.util.List;

/** A colour property (ARGB) with its keyframes. */
public class AnimatableColorValue extends KeyframeValues<Integer, Integer> {

    public AnimatableColorValue(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    @Override
    public ColorKeyframeAnimation createAnimation() {
        return new ColorKeyframeAnimation(keyframes);
    }
}
