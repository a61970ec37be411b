/*
 * Supplies one shape's path to its content group and caches it between frames. The layer reports
 * animation changes through onValueChanged, which marks the cache stale and invalidates the
 * drawable. The next getPath rebuilds the path from the shape animation's current value and cuts
 * it with the trims collected in setContents.
 */
package lanratia.lapaapp;

import android.graphics.Path;
import java.util.List;

/** The path of a shape item ("sh"), rebuilt when its shape animates or a trim changes. */
public class ShapeContent implements PathContent, BaseKeyframeAnimation.AnimationListener {
    private final Path path = new Path();
    private final String name;
    private final boolean hidden;
    private final LottieDrawable drawable;
    private final ShapeAnimator shapeAnimation;
    private final CompoundTrimPathContent trimPaths = new CompoundTrimPathContent();
    /**
     * False until the first getPath and after every change, so the path is rebuilt lazily, at most
     * once per change.
     */
    private boolean isPathValid;

    public ShapeContent(LottieDrawable drawable, BaseLayer layer, NamedShapePath shape) {
        this.drawable = drawable;
        name = shape.getName();
        hidden = shape.isHidden();
        shapeAnimation = shape.getShape().createAnimation();
        layer.addAnimations(this, shapeAnimation);
    }

    @Override
    public void onValueChanged() {
        isPathValid = false;
        drawable.invalidateSelf();
    }

    @Override
    public String getName() {
        return name;
    }

    /** Simultaneous trims drawn over this path cut it. */
    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        trimPaths.addSimultaneousTrimPaths(contentsBefore, this);
    }

    @Override
    public Path getPath() {
        if (isPathValid) {
            return path;
        }
        // A hidden shape still counts as built: it yields an empty path until its animation
        // changes.
        path.reset();
        if (!hidden) {
            MiscUtils.toPath(shapeAnimation.getValue(), path);
            // Even-odd filling makes overlapping sub-paths cut holes in each other instead of
            // adding up.
            path.setFillType(Path.FillType.EVEN_ODD);
            trimPaths.apply(path);
        }
        isPathValid = true;
        return path;
    }
}
