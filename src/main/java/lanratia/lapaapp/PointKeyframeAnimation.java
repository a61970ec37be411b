/*
 * Turns the two end points of the current keyframe into one point for the given progress. A value
 * callback can supply the point instead, and the linear result is used only when it returns null.
 */
package lanratia.lapaapp;

import android.graphics.PointF;
import java.util.List;

/** Animates a point straight between its keyframes (one reused PointF is returned). */
public class PointKeyframeAnimation extends BaseKeyframeAnimation<PointF, PointF> {
    /**
     * Overwritten on every linear result, so a caller that keeps a returned point must copy it
     * before the next getValue.
     */
    private final PointF point = new PointF();

    public PointKeyframeAnimation(List<Keyframe<PointF>> keyframes) {
        super(keyframes);
    }

    @Override
    public PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
        PointF start = keyframe.startValue;
        PointF end = keyframe.endValue;
        // A keyframe must have both ends; either one null throws, not returning a partial point.
        if (start == null || end == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        if (valueCallback != null) {
            // A keyframe without endFrame is passed as ending at its startFrame.
            PointF value = valueCallback.getValueFromInterpolation(keyframe.startFrame,
                    keyframe.endFrame == null ? keyframe.startFrame : keyframe.endFrame, start, end,
                    getLinearCurrentKeyframeProgress(), keyframeProgress, getProgress());
            // A null from the callback falls through to the linear result.
            if (value != null) {
                return value;
            }
        }
        // Each axis is interpolated separately: start (0,10), end (100,20) at progress 0.25 gives
        // (25, 12.5).
        point.set(start.x + keyframeProgress * (end.x - start.x),
                start.y + keyframeProgress * (end.y - start.y));
        return point;
    }
}
