/*
 * Turns a shape keyframe and its progress into the value drawn at that moment.
 */
package lanratia.lapaapp;

import java.util.List;

/**
 * Animates shape keyframes: a path is interpolated between its keyframes (into one reused value);
 * a text document is not, it holds until the next keyframe.
 */
public class ShapeAnimator extends BaseKeyframeAnimation<ShapeData, ShapeData> {
    /**
     * One instance is reused for every path result, so a returned value changes on the next
     * getValue call.
     */
    private final ShapeData shape = new ShapeData();

    public ShapeAnimator(List<Keyframe<ShapeData>> keyframes) {
        super(keyframes);
    }

    @Override
    public ShapeData getValue(Keyframe<ShapeData> keyframe, float keyframeProgress) {
        ShapeData start = keyframe.startValue;
        // A keyframe without an end value holds its start value.
        ShapeData end = keyframe.endValue == null ? start : keyframe.endValue;
        if (start.text != null) {
            // Text switches only at progress exactly 1: at 0.99 the start document is still
            // returned.
            return keyframeProgress != 1f ? start : end;
        }
        shape.interpolateBetween(start, end, keyframeProgress);
        return shape;
    }
}
