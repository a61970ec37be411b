/*
 * Builds an ellipse outline as four cubic Bézier quarter-arcs from an animated size and an
 * animated position, and caches the resulting Path. The constructor registers both animations with
 * the layer and listens to them. Any change from them, or from a collected trim path, clears the
 * cache through onValueChanged and asks the drawable to redraw. getPath then rebuilds the path on
 * its next call. setContents must run before trim paths can shorten the outline.
 */
package lanratia.lapaapp;

import android.graphics.Path;
import android.graphics.PointF;
import androidx.annotation.Nullable;

import java.util.List;

public class EllipseContent
        implements PathContent, BaseKeyframeAnimation.AnimationListener, KeyPathElementContent {
    /**
     * Handle length as a fraction of the radius that makes a cubic quarter-arc follow a circle
     * quadrant closely; a radius of 100 gives handles about 55.2 long.
     */
    public static final float KAPPA = 0.55228F;

    public final Path path = new Path();

    public final String name;
    public final LottieDrawable lottieDrawable;
    public final BaseKeyframeAnimation<?, PointF> sizeAnimation;
    public final BaseKeyframeAnimation<?, PointF> positionAnimation;
    public final EllipseShape shapeData;

    /**
     * Cleared on every animation or trim change; while it is true, getPath returns the cached path
     * without reading the animations.
     */
    public boolean pathValid;
    public CompoundTrimPathContent trimPathContents = new CompoundTrimPathContent();

    public EllipseContent(LottieDrawable lottieDrawable, BaseLayer layer, EllipseShape shapeData) {
        this.name = shapeData.getName();
        this.lottieDrawable = lottieDrawable;
        this.sizeAnimation = shapeData.getSize().createAnimation();
        this.positionAnimation = shapeData.getPosition().createAnimation();
        this.shapeData = shapeData;

        layer.addAnimation(sizeAnimation);
        layer.addAnimation(positionAnimation);
        this.sizeAnimation.addUpdateListener(this);
        this.positionAnimation.addUpdateListener(this);
    }

    private void invalidatePath() {
        pathValid = false;
        lottieDrawable.invalidateSelf();
    }

    @Override
    public void onValueChanged() {
        invalidatePath();
    }

    @Override public String getName() {
        return name;
    }

    /**
     * The outline is built around the origin, starting at the top point, and is then moved to the
     * current position, so size and position are read again on each rebuild.
     */
    @Override
    public Path getPath() {
        if (pathValid) {
            return path;
        }

        path.reset();

        // A hidden shape still marks the path valid, so the empty path is returned until the next
        // change arrives.
        if (shapeData.isHidden()) {
            pathValid = true;
            return path;
        }

        PointF size = sizeAnimation.getValue();
        float halfWidth = size.x / 2f;
        float halfHeight = size.y / 2f;
        // Example: a size of 200x100 gives half sizes 100 and 50 and handle lengths of about 55.2
        // and 27.6.
        float cpW = KAPPA * halfWidth;
        float cpH = KAPPA * halfHeight;

        path.reset();

        // Both branches start at the top point; the reversed one runs through the left side first
        // and the other through the right side, which sets the point order that trimming follows.
        if (shapeData.isReversed()) {
            path.moveTo(0, -halfHeight);
            path.cubicTo(0 - cpW, -halfHeight, -halfWidth, 0 - cpH, -halfWidth, 0);
            path.cubicTo(-halfWidth, 0 + cpH, 0 - cpW, halfHeight, 0, halfHeight);
            path.cubicTo(0 + cpW, halfHeight, halfWidth, 0 + cpH, halfWidth, 0);
            path.cubicTo(halfWidth, 0 - cpH, 0 + cpW, -halfHeight, 0, -halfHeight);
        } else {
            path.moveTo(0, -halfHeight);
            path.cubicTo(0 + cpW, -halfHeight, halfWidth, 0 - cpH, halfWidth, 0);
            path.cubicTo(halfWidth, 0 + cpH, 0 + cpW, halfHeight, 0, halfHeight);
            path.cubicTo(0 - cpW, halfHeight, -halfWidth, 0 + cpH, -halfWidth, 0);
            path.cubicTo(-halfWidth, 0 - cpH, 0 - cpW, -halfHeight, 0, -halfHeight);
        }

        PointF position = positionAnimation.getValue();
        path.offset(position.x, position.y);
        path.close();
        // Trimming runs after the offset and close, so trim fractions measure the final,
        // positioned outline.
        trimPathContents.apply(path);

        pathValid = true;
        return path;
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        for (int i = 0; i < contentsBefore.size(); i++) {
            Content content = contentsBefore.get(i);
            if (content instanceof TrimPathContent) {
                TrimPathContent trimPath = (TrimPathContent) content;
                if (trimPath.getType() == ShapeTrimPath.Type.SIMULTANEOUSLY) {
                    trimPathContents.addTrimPath(trimPath);
                    trimPath.addListener(this);
                }
            }
        }
    }

    @Override public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    /**
     * Properties are matched by identity against the DrawConstants keys; any other property is
     * ignored, and a null callback is handed straight to the animation.
     */
    @Override public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
        if (property == DrawConstants.ELLIPSE_SIZE) {
            sizeAnimation.setValueCallback((LottieValueCallback<PointF>) callback);
        } else if (property == DrawConstants.POSITION) {
            positionAnimation.setValueCallback((LottieValueCallback<PointF>) callback);
        }
    }
}
