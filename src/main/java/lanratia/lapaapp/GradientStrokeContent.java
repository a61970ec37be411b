/*
 * Renders a gradient stroke by building a new shader each frame from the current colours and the
 * start and end points. StrokeContentBase then draws the stroke with that shader on its paint. The
 * constructor gives the base the width, caps, joins, opacity and dashes, and registers the three
 * gradient animations with the layer. Hidden strokes draw nothing.
 */
package lanratia.lapaapp;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/** Strokes its paths with a linear or radial gradient (see GradientStroke). */
public class GradientStrokeContent extends StrokeContentBase {
    private final String name;
    private final boolean hidden;
    private final GradientType type;
    private final BaseKeyframeAnimation<GradientColor, GradientColor> colorAnimation;
    private final BaseKeyframeAnimation<PointF, PointF> startPointAnimation;
    private final BaseKeyframeAnimation<PointF, PointF> endPointAnimation;

    public GradientStrokeContent(LottieDrawable drawable, BaseLayer layer, GradientStroke stroke) {
        super(drawable, layer, stroke.capType.toPaintCap(), stroke.joinType.toPaintJoin(),
                stroke.miterLimit, stroke.opacity, stroke.width, stroke.lineDashPattern,
                stroke.dashOffset);
        name = stroke.name;
        hidden = stroke.hidden;
        type = stroke.gradientType;
        // Each animatable value yields its own animation, and all three are registered together
        // below.
        colorAnimation = stroke.gradientColor.createAnimation();
        startPointAnimation = stroke.startPoint.createAnimation();
        endPointAnimation = stroke.endPoint.createAnimation();
        layer.addAnimations(this, colorAnimation, startPointAnimation, endPointAnimation);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (hidden) {
            return;
        }
        PointF start = startPointAnimation.getValue();
        PointF end = endPointAnimation.getValue();
        GradientColor gradient = colorAnimation.getValue();
        Shader shader;
        // LINEAR runs from start to end; every other type takes the radial branch.
        if (type == GradientType.LINEAR) {
            shader = new LinearGradient(start.x, start.y, end.x, end.y, gradient.getColors(),
                    gradient.getPositions(), Shader.TileMode.CLAMP);
        } else {
            // The radius is the distance between the points; for example, start (0,0) and end
            // (3,4) give 5.
            float radius = (float) Math.hypot(end.x - start.x, end.y - start.y);
            // RadialGradient rejects a radius of zero or less, so equal points fall back to 0.001.
            shader = new RadialGradient(start.x, start.y, Math.max(radius, 0.001f),
                    gradient.getColors(), gradient.getPositions(), Shader.TileMode.CLAMP);
        }
        // The shader gets parentMatrix so the gradient follows the same transform as the drawn
        // path.
        shader.setLocalMatrix(parentMatrix);
        paint.setShader(shader);
        // The shader must be on the paint before the base draws, since the base strokes with this
        // paint.
        super.draw(canvas, parentMatrix, parentAlpha);
    }
}
