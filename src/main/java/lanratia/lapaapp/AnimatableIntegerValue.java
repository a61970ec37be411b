package lanratia.lapaapp;

import java.util.List;

/** An integer property (an opacity in percent) with its keyframes. */
public class AnimatableIntegerValue extends KeyframeValues<Integer, Integer> {

    public AnimatableIntegerValue(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    @Override
    public IntegerKeyframeAnimation createAnimation() {
        return new IntegerKeyframeAnimation(keyframes);
    }
}
