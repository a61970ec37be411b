/*
 * Draws one animated layer and advances its animations. setProgress pushes the composition
 * progress into the transform, the masks, the matte and the registered animations; any animation
 * this layer listens to invalidates the drawable when it changes. draw builds the full matrix from
 * the ancestor chain and then either draws directly or, with masks or a matte, draws into an
 * offscreen layer that is clipped by the combined masks and composited with the matte. Subclasses
 * supply drawLayer and add to getBounds.
 */
package lanratia.lapaapp;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A drawn layer: it places itself with its transform (after its parents'), shows only between its
 * in and out frames, clips itself to its masks and, when it has one, is matted by its matte layer.
 * Subclasses draw the layer's own content.
 */
public abstract class BaseLayer
        implements DrawContent, KeyPathElementContent, BaseKeyframeAnimation.AnimationListener {

    public final LottieDrawable lottieDrawable;
    public final LayerModel layerModel;
    public final TransformKeyframes layerTransform;
    /** The matrix of the last getBounds: the parent's, the parents' transforms and this one's. */
    public final Matrix boundsMatrix = new Matrix();
    private final Matrix matrix = new Matrix();
    private final Path maskPath = new Path();
    private final Paint mattePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Animations advanced with the layer's time-stretched progress; the transform and the mask
     * paths are not in this list and get the raw progress instead.
     */
    private final List<BaseKeyframeAnimation<?, ?>> animations = new ArrayList<>();
    @Nullable private final MaskKeyframeAnimation mask;
    @Nullable private BaseLayer matteLayer;
    @Nullable private BaseLayer parentLayer;
    @Nullable private List<BaseLayer> parentLayers;
    private boolean visible = true;

    public BaseLayer(LottieDrawable lottieDrawable, LayerModel layerModel) {
        this.lottieDrawable = lottieDrawable;
        this.layerModel = layerModel;
        // Looks up the matte type in the MatteTypeSwitchMap table. A table value of 2 gives the
        // matte paint DST_OUT, which keeps the layer where the matte is not drawn; any other value
        // gives DST_IN, which keeps it only where the matte is drawn.
        boolean inverted = MatteTypeSwitchMap.MATTE_TYPE[
                layerModel.getMatteType().ordinal()] == 2;
        mattePaint.setXfermode(new PorterDuffXfermode(
                inverted ? PorterDuff.Mode.DST_OUT : PorterDuff.Mode.DST_IN));
        layerTransform = layerModel.getTransform().createAnimation();
        layerTransform.addUpdateListener(this);
        if (layerModel.getMasks().isEmpty()) {
            mask = null;
        } else {
            mask = new MaskKeyframeAnimation(layerModel.getMasks());
            // Changes to the mask paths only trigger redraws; these animations are advanced
            // directly in setProgress, not through addAnimation.
            for (BaseKeyframeAnimation<ShapeData, Path> animation : mask.getPathKeyframes()) {
                animation.addUpdateListener(this);
            }
            // Mask opacities join the animation list, so they follow the time-stretched progress.
            for (BaseKeyframeAnimation<Integer, Integer> animation : mask.getAlphaKeyframes()) {
                addAnimation(animation);
                animation.addUpdateListener(this);
            }
        }
        if (layerModel.getInOutKeyframes().isEmpty()) {
            visible = true;
        } else {
            FloatKeyframeAnimation inOut = new FloatKeyframeAnimation(
                    layerModel.getInOutKeyframes());
            inOut.addUpdateListener(new VisibilityUpdateListener(this, inOut));
            // Only an in/out value of exactly 1 starts the layer visible; with no in/out keyframes
            // it starts visible. The in/out animation joins the list so it is advanced with the
            // layer.
            visible = inOut.getFloatValue() == 1f;
            addAnimation(inOut);
        }
    }

    /** The layer that draws model, or null (with a warning) for a kind not drawn here. */
    @Nullable
    public static BaseLayer forModel(LayerModel model, LottieDrawable drawable,
            Composition composition) {
        // Any type not listed gets a composition warning and null, so callers must skip null; a
        // precomp whose models are missing gets an empty child list.
        switch (model.getLayerType()) {
            case SHAPE:
                return new ShapeLayer(drawable, model);
            case PRE_COMP:
                List<LayerModel> precomp = composition.getPrecompModels(model.getRefId());
                return new CompositionLayer(drawable, model,
                        precomp == null ? Collections.emptyList() : precomp, composition);
            case TEXT:
                return new TextLayer(drawable, model);
            case NULL:
                return new ZeroBoundsLayer(drawable, model);
            default:
                composition.addWarning("Unsupported layer type " + model.getLayerType());
                return null;
        }
    }

    public static void setVisible(BaseLayer layer, boolean visible) {
        if (visible != layer.visible) {
            layer.visible = visible;
            layer.lottieDrawable.invalidateSelf();
        }
    }

    public LayerModel getLayerModel() {
        return layerModel;
    }

    public void setMatteLayer(@Nullable BaseLayer matteLayer) {
        this.matteLayer = matteLayer;
    }

    public void setParentLayer(@Nullable BaseLayer parentLayer) {
        this.parentLayer = parentLayer;
    }

    public boolean hasMatteOnThisLayer() {
        return matteLayer != null;
    }

    public boolean hasMasksOnThisLayer() {
        return mask != null && !mask.getPathKeyframes().isEmpty();
    }

    /** Advances the layer's animations (null is ignored). */
    public void addAnimation(@Nullable BaseKeyframeAnimation<?, ?> animation) {
        if (animation != null) {
            animations.add(animation);
        }
    }

    /** Advances the animations with the layer and has listener hear each one's changes. */
    public void addAnimations(BaseKeyframeAnimation.AnimationListener listener,
            BaseKeyframeAnimation<?, ?>... animations) {
        for (BaseKeyframeAnimation<?, ?> animation : animations) {
            addAnimation(animation);
            animation.addUpdateListener(listener);
        }
    }

    @Override
    public void onValueChanged() {
        lottieDrawable.invalidateSelf();
    }

    public void setProgress(@FloatRange(from = 0f, to = 1f) float progress) {
        layerTransform.setProgress(progress);
        if (mask != null) {
            for (BaseKeyframeAnimation<ShapeData, Path> animation : mask.getPathKeyframes()) {
                animation.setProgress(progress);
            }
        }
        // The transform and mask paths took the raw progress above; the rest uses the progress
        // divided by timeStretch, and a stretch of 0 leaves it unchanged. With 0.5 and a stretch
        // of 2 the animations get 0.25, and the matte gets 0.25 times its own stretch, which its
        // own setProgress divides out again.
        if (layerModel.getTimeStretch() != 0) {
            progress /= layerModel.getTimeStretch();
        }
        if (matteLayer != null) {
            matteLayer.setProgress(progress * matteLayer.layerModel.getTimeStretch());
        }
        for (int i = 0; i < animations.size(); i++) {
            animations.get(i).setProgress(progress);
        }
    }

    /**
     * Built once on first use and never rebuilt, so parents must be set before the first getBounds
     * or draw; the list runs from the nearest parent to the root.
     */
    private void buildParentLayerListIfNeeded() {
        if (parentLayers != null) {
            return;
        }
        parentLayers = new ArrayList<>();
        for (BaseLayer layer = parentLayer; layer != null; layer = layer.parentLayer) {
            parentLayers.add(layer);
        }
    }

    /** Sets outBounds empty and boundsMatrix to where this layer draws; subclasses add theirs. */
    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        outBounds.set(0, 0, 0, 0);
        buildParentLayerListIfNeeded();
        boundsMatrix.set(parentMatrix);
        if (applyParents) {
            // Iterates from the root down to the direct parent with preConcat, so a point goes
            // through this layer's transform, then each parent's, then parentMatrix.
            for (int i = parentLayers.size() - 1; i >= 0; i--) {
                boundsMatrix.preConcat(parentLayers.get(i).layerTransform.getMatrix());
            }
        }
        boundsMatrix.preConcat(layerTransform.getMatrix());
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (!visible || layerModel.isHidden()) {
            return;
        }
        buildParentLayerListIfNeeded();
        matrix.set(parentMatrix);
        for (int i = parentLayers.size() - 1; i >= 0; i--) {
            matrix.preConcat(parentLayers.get(i).layerTransform.getMatrix());
        }
        // A missing opacity animation counts as 100 percent.
        int opacity = layerTransform.getOpacity() == null ? 100
                : layerTransform.getOpacity().getValue();
        // Combines the parent alpha (0-255) with the opacity (0-100): 255 and 50 give (int)(1 ×
        // 0.5 × 255) = 127.
        int alpha = (int) (parentAlpha / 255f * opacity / 100f * 255);
        // Without masks or a matte the layer draws straight to the canvas, with no offscreen
        // layer.
        if (!hasMatteOnThisLayer() && !hasMasksOnThisLayer()) {
            matrix.preConcat(layerTransform.getMatrix());
            drawLayer(canvas, matrix, alpha);
            return;
        }
        matrix.preConcat(layerTransform.getMatrix());
        // The offscreen layer makes mask clipping and the matte composite act only on this layer's
        // pixels; it is restored at the end, after the matte's inner layer.
        canvas.saveLayer(null, null);
        if (hasMasksOnThisLayer()) {
            alpha = applyMasks(canvas, matrix, alpha);
        }
        drawLayer(canvas, matrix, alpha);
        if (hasMatteOnThisLayer()) {
            // The matte draws into a second layer with mattePaint's transfer mode, and restoring
            // that layer blends it into the one below with DST_IN or DST_OUT. It gets
            // parentMatrix, not the built matrix, because its own draw applies its parents and its
            // transform.
            canvas.saveLayer(null, mattePaint);
            matteLayer.draw(canvas, parentMatrix, alpha);
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * Clips the canvas to the masks combined in order (added, subtracted, intersected) and
     * returns alpha lowered by the most opaque added mask's opacity.
     */
    private int applyMasks(Canvas canvas, Matrix matrix, int alpha) {
        Path combined = null;
        int addedOpacity = -1;
        // Masks, path keyframes and alpha keyframes share the index i, so the three lists must
        // keep the same length and order.
        for (int i = 0; i < mask.getMasks().size(); i++) {
            Mask maskModel = mask.getMasks().get(i);
            if (maskModel.getMode() == Mask.MaskMode.NONE) {
                continue;
            }
            maskPath.set(mask.getPathKeyframes().get(i).getValue());
            maskPath.transform(matrix);
            if (maskModel.isInverted()) {
                maskPath.toggleInverseFillType();
            }
            // The first active mask starts the result: an empty path for ADD and INTERSECT, or for
            // SUBTRACT an inverted empty path that covers everything, so the first subtraction
            // cuts from the whole area.
            if (combined == null) {
                combined = new Path();
                if (maskModel.getMode() == Mask.MaskMode.SUBTRACT) {
                    combined.toggleInverseFillType();
                }
            }
            switch (maskModel.getMode()) {
                case ADD:
                    combined.op(maskPath, Path.Op.UNION);
                    addedOpacity = Math.max(addedOpacity,
                            mask.getAlphaKeyframes().get(i).getValue());
                    break;
                case SUBTRACT:
                    combined.op(maskPath, Path.Op.DIFFERENCE);
                    break;
                default:
                    combined.op(maskPath, Path.Op.INTERSECT);
            }
        }
        if (combined != null) {
            canvas.clipPath(combined);
        }
        // -1 means there was no ADD mask and alpha stays as it is; otherwise alpha is scaled in
        // integers by the highest ADD opacity, so alpha 200 with ADD masks at 40 and 70 gives 200
        // * 70 / 100 = 140. If every mask is NONE, nothing is clipped.
        return addedOpacity < 0 ? alpha : alpha * addedOpacity / 100;
    }

    /** Draws the layer's own content with the full matrix and alpha. */
    public abstract void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha);

    @Override
    public String getName() {
        return layerModel.getName();
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // A layer draws what it holds itself.
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator,
            KeyPath currentPartialKeyPath) {
        // resolveGroup returns null when this layer does not match; otherwise the depth advances
        // by incrementDepthBy for this name and the search goes on in the children.
        KeyPath childPartialKeyPath = keyPath.resolveGroup(depth, accumulator,
                currentPartialKeyPath, this);
        if (childPartialKeyPath != null) {
            int newDepth = depth + keyPath.incrementDepthBy(getName(), depth);
            resolveChildKeyPath(keyPath, newDepth, accumulator, childPartialKeyPath);
        }
    }

    /** Resolves the key path in the layer's children (a layer without children has none). */
    public void resolveChildKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator,
            KeyPath currentPartialKeyPath) {
    }

    @Override
    public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
        // At this level only the transform is offered the callback.
        layerTransform.applyValueCallback(property, callback);
    }
}
