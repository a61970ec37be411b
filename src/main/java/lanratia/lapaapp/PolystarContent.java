/*
 * Builds the outline of a star or polygon from its animated properties and caches it. Each
 * animation is registered on the layer and reports back through onValueChanged. That marks the
 * cached path stale and asks the drawable to redraw. getPath rebuilds the path only when it is
 * stale, then applies the trim paths gathered in setContents.
 */
package lanratia.lapaapp;

import android.graphics.Path;
import android.graphics.PointF;
import androidx.annotation.Nullable;
import java.util.List;

/**
 * The path of a star or polygon: its corners on the outer radius (a star's alternate with the
 * inner one), the first one straight up before rotation, joined by straight lines (roundedness
 * is not drawn).
 */
public class PolystarContent implements PathContent, BaseKeyframeAnimation.AnimationListener {
    private final Path path = new Path();
    private final LottieDrawable drawable;
    private final PolystarShape shape;
    private final FloatKeyframeAnimation pointsAnimation;
    private final BaseKeyframeAnimation<?, PointF> positionAnimation;
    private final FloatKeyframeAnimation rotationAnimation;
    private final FloatKeyframeAnimation outerRadiusAnimation;
    /**
     * Present only for a STAR that has an inner radius; otherwise the shape is drawn as a polygon
     * with one corner per point.
     */
    @Nullable private final FloatKeyframeAnimation innerRadiusAnimation;
    private final CompoundTrimPathContent trimPaths = new CompoundTrimPathContent();
    /**
     * Cache flag: cleared by any animation update, set after every rebuild, including an empty
     * one.
     */
    private boolean isPathValid;

    public PolystarContent(LottieDrawable drawable, BaseLayer layer, PolystarShape shape) {
        this.drawable = drawable;
        this.shape = shape;
        pointsAnimation = shape.points.createAnimation();
        positionAnimation = shape.position.createAnimation();
        rotationAnimation = shape.rotation.createAnimation();
        outerRadiusAnimation = shape.outerRadius.createAnimation();
        innerRadiusAnimation = shape.type == PolystarShape.Type.STAR && shape.innerRadius != null
                ? shape.innerRadius.createAnimation() : null;
        // The null inner-radius entry is skipped, so a polygon registers four animations and a
        // star five.
        for (BaseKeyframeAnimation<?, ?> animation : new BaseKeyframeAnimation<?, ?>[] {
                pointsAnimation, positionAnimation, rotationAnimation, outerRadiusAnimation,
                innerRadiusAnimation}) {
            if (animation != null) {
                layer.addAnimation(animation);
                animation.addUpdateListener(this);
            }
        }
    }

    @Override
    public void onValueChanged() {
        // The path is only marked stale here; it is rebuilt lazily on the next getPath.
        isPathValid = false;
        drawable.invalidateSelf();
    }

    @Override
    public String getName() {
        return shape.name;
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // Only contents earlier in the group feed the trim paths; contentsAfter is not used.
        trimPaths.addSimultaneousTrimPaths(contentsBefore, this);
    }

    @Override
    public Path getPath() {
        if (isPathValid) {
            return path;
        }
        path.reset();
        // The cast truncates, so 5.7 points draw 5; zero or fewer leave the path empty.
        int points = (int) pointsAnimation.getFloatValue();
        if (!shape.hidden && points > 0) {
            boolean star = innerRadiusAnimation != null;
            int corners = star ? points * 2 : points;
            // Subtracting 90 degrees starts at -90 degrees, which is straight up in Android's
            // y-down coordinates when rotation is 0.
            double angle = Math.toRadians(rotationAnimation.getFloatValue() - 90);
            // For a 5-point star, corners is 10 and step is 36 degrees, alternating outer and
            // inner radii; a 6-point polygon has 60-degree steps.
            double step = 2 * Math.PI / corners;
            float outer = outerRadiusAnimation.getFloatValue();
            float inner = star ? innerRadiusAnimation.getFloatValue() : outer;
            for (int i = 0; i < corners; i++) {
                // Even corners use the outer radius; for a polygon inner equals outer, so every
                // corner is at the same radius.
                float radius = i % 2 == 0 ? outer : inner;
                float x = (float) (radius * Math.cos(angle));
                float y = (float) (radius * Math.sin(angle));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                angle += step;
            }
            PointF position = positionAnimation.getValue();
            // Corners are computed around the origin and moved to the animated centre in one step.
            path.offset(position.x, position.y);
            path.close();
            trimPaths.apply(path);
        }
        // Set even when hidden or empty, so the empty path is reused until some animation value
        // changes.
        isPathValid = true;
        return path;
    }
}
