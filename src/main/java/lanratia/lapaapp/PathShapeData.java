/*
 * Keyframed shape data that animates through a ShapeAnimator; the same keyframe list is returned
 * raw and shared with every animator built.
 */
package lanratia.lapaapp;

import java.util.List;

public class PathShapeData extends KeyframeValues<ShapeData, ShapeData> {
    public PathShapeData(List<Keyframe<ShapeData>> keyframes) {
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
