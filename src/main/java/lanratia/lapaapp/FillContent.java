/*
 * Draws a Lottie shape fill. The constructor builds colour and opacity animations from the
 * ShapeFill and registers them with the layer, and setContents keeps the PathContent items from
 * contentsAfter. draw merges those paths under the parent matrix into one Path and paints it with
 * the current colour and alpha. Changes come back through onValueChanged, which invalidates the
 * drawable so the next frame redraws. A fill without colour or opacity keeps both animations null,
 * and then never draws or accepts callbacks.
 */
package lanratia.lapaapp;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;

/** Fills the paths listed before it in its group with an animated colour and opacity. */
public class FillContent
        implements DrawContent, KeyPathElementContent, BaseKeyframeAnimation.AnimationListener {
    /**
     * Reused by every draw and bounds call; it is reset each time and refilled from paths.
     */
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BaseLayer layer;
    private final String name;
    private final boolean hidden;
    /**
     * Filled by setContents; only PathContent items are kept, in list order.
     */
    private final List<PathContent> paths = new ArrayList<>();
    private final LottieDrawable drawable;
    @Nullable private final BaseKeyframeAnimation<Integer, Integer> colorAnimation;
    @Nullable private final BaseKeyframeAnimation<Integer, Integer> opacityAnimation;
    @Nullable private BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

    public FillContent(LottieDrawable drawable, BaseLayer layer, ShapeFill fill) {
        this.drawable = drawable;
        this.layer = layer;
        name = fill.getName();
        hidden = fill.isHidden();
        // Without both values no animation is created or registered and the fill type is not set;
        // draw and addValueCallback then return early.
        if (fill.getColor() == null || fill.getOpacity() == null) {
            colorAnimation = null;
            opacityAnimation = null;
            return;
        }
        path.setFillType(fill.getFillType());
        colorAnimation = fill.getColor().createAnimation();
        opacityAnimation = fill.getOpacity().createAnimation();
        // Registers the two animations with the layer, with this fill passed alongside them.
        layer.addAnimations(this, colorAnimation, opacityAnimation);
    }

    @Override
    public void onValueChanged() {
        // Redraw is requested for the whole drawable; the new values are read in the next draw.
        drawable.invalidateSelf();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // Any content that is not a PathContent is skipped.
        for (Content content : contentsAfter) {
            if (content instanceof PathContent) {
                paths.add((PathContent) content);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (hidden || colorAnimation == null) {
            return;
        }
        paint.setColor(colorAnimation.getValue());
        // parentAlpha (0..255) and opacity (0..100) are combined as fractions. For example,
        // parentAlpha 128 with opacity 50 gives 128/255*50/100*255, about 64.
        int alpha = (int) (parentAlpha / 255f * opacityAnimation.getValue() / 100f * 255);
        // Clamped so an opacity outside 0..100 cannot push alpha out of Paint's 0..255 range.
        paint.setAlpha(Math.max(0, Math.min(255, alpha)));
        // Applied only after a COLOR_FILTER callback has been added.
        if (colorFilterAnimation != null) {
            paint.setColorFilter(colorFilterAnimation.getValue());
        }
        // Reset first so the previous frame's paths are not drawn again.
        path.reset();
        for (PathContent pathContent : paths) {
            // Each path is transformed by parentMatrix as it is added, so the canvas itself is
            // never transformed.
            path.addPath(pathContent.getPath(), parentMatrix);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        path.reset();
        for (PathContent pathContent : paths) {
            path.addPath(pathContent.getPath(), parentMatrix);
        }
        // false asks for the quick bounds from the path's points rather than an exact computation.
        path.computeBounds(outBounds, false);
        // Room for anti-aliasing.
        outBounds.set(outBounds.left - 1, outBounds.top - 1, outBounds.right + 1,
                outBounds.bottom + 1);
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator,
            KeyPath currentPartialKeyPath) {
        MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    /** Colour, opacity and colour filter. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
        // A fill built without colour or opacity ignores every callback, the colour filter
        // included.
        if (colorAnimation == null) {
            return;
        }
        // Properties are compared by identity with the DrawConstants keys, so only those exact
        // objects match; any other property is ignored.
        if (property == DrawConstants.COLOR) {
            colorAnimation.setValueCallback((LottieValueCallback<Integer>) callback);
        } else if (property == DrawConstants.OPACITY) {
            opacityAnimation.setValueCallback((LottieValueCallback<Integer>) callback);
        } else if (property == DrawConstants.COLOR_FILTER) {
            // A null callback removes the colour filter animation.
            if (callback == null) {
                colorFilterAnimation = null;
            } else {
                colorFilterAnimation = new ValueCallbackAnimation<>(
                        (LottieValueCallback<ColorFilter>) callback);
                colorFilterAnimation.addUpdateListener(this);
                // The new animation is listened to and added to the layer, so its changes also
                // invalidate the drawable.
                layer.addAnimation(colorFilterAnimation);
            }
        }
    }
}
