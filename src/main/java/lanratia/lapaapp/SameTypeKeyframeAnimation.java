package lanratia.lapaapp;

import java.util.List;

/**
 * Keyframe animation whose keyframe values and output values share one type.
 */
public abstract class SameTypeKeyframeAnimation<T> extends BaseKeyframeAnimation<T, T> {
    /**
     * Passes the keyframe list straight to the base class.
     */
    public SameTypeKeyframeAnimation(List<? extends Keyframe<T>> list) {
        super(list);
    }
}
