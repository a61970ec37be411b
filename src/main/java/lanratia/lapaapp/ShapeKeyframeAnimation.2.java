package lanratia.lapaapp;

import java.util.List;

public class ShapeKeyframeAnimation extends KeyframeValues<ShapeData, ShapeData> {
    public ShapeKeyframeAnimation(List<Keyframe<ShapeData>> keyframes) {
        super(keyframes);
    }

    @Override
    public List getKeyframes() {
        return keyframes;
    }

    @Override
    public ShapeAnimator createAnimation() {
        // Every call builds a new ShapeAnimator over the same keyframe list.
        return new ShapeAnimator(this.keyframes);
    }
}
