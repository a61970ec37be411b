/*
 * A layer that owns and draws a list of child layers built from layer models. The constructor
 * builds the children, pairs each layer that has one of two matte types with the layer built right
 * after it as its matte, and links parents by id. Drawing, bounds, key-path resolution and
 * progress are passed on to the children. Progress is first mapped through optional time
 * remapping, time stretch and start offset. Mask and matte presence are computed once and cached
 * in nullable Booleans.
 */
package lanratia.lapaapp;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import com.airbnb.lottie.L;

import java.util.ArrayList;
import java.util.List;

public class CompositionLayer extends BaseLayer {

    /**
     * Children are kept in model order, without the layers used as mattes. Drawing walks from the
     * last child to the first, so the first model is painted on top.
     */
    public final List<BaseLayer> layers = new ArrayList<>();
    public final RectF newClipRect = new RectF();
    public final RectF rect = new RectF();
    /**
     * hasMatte and hasMasks both stay null until their getter first runs. After that, the cached
     * answer is returned and never recomputed, even if layers changes.
     */
    @Nullable
    public Boolean hasMatte;
    @Nullable
    public Boolean hasMasks;
    @Nullable
    public BaseKeyframeAnimation<Float, Float> timeRemapping;

    public CompositionLayer(LottieDrawable lottieDrawable, LayerModel layerModel,
                            List<LayerModel> layerModels, Composition composition) {
        super(lottieDrawable, layerModel);

        // When remapping data is present, the remapping animation is kept and registered with this
        // layer. Remapped time then replaces progress in setProgress.
        AnimatableFloatValue timeRemappingAnimatableFloat = layerModel.getTimeRemapping();
        if (timeRemappingAnimatableFloat != null) {
            timeRemapping = timeRemappingAnimatableFloat.createAnimation();
            addAnimation(timeRemapping);
            timeRemapping.addUpdateListener(this);
        } else {
            timeRemapping = null;
        }
        LongSparseArray<BaseLayer> layerMap = new LongSparseArray<>(composition.getLayerModels().size());

        BaseLayer mattedLayer = null;
        // Models are walked from last to first, so a matte is the model just before its layer.
        // Example: with models [A, B] where B has matte ordinal 1, B is built and added first,
        // then A becomes B's matte and is left out of layers.
        for (int i = layerModels.size() - 1; i >= 0; i--) {
            LayerModel lm = layerModels.get(i);
            BaseLayer layer = BaseLayer.forModel(lm, lottieDrawable, composition);
            // Models for which forModel returns null are skipped and are not in layerMap, so
            // children naming them as parent get no parent.
            if (layer == null) {
                continue;
            }
            layerMap.put(layer.getLayerModel().getId(), layer);

            if (mattedLayer != null) {
                mattedLayer.setMatteLayer(layer);
                mattedLayer = null;
            } else {
                layers.add(0, layer);

                // these two matte types take the next layer as their matte
                int ordinal = lm.getMatteType().ordinal();
                if (ordinal == 1 || ordinal == 2) {
                    mattedLayer = layer;
                }
            }
        }

        // Parent links are set only after every layer, mattes included, is in layerMap, since a
        // parent may appear anywhere in the model list.
        for (int i = 0; i < layerMap.size(); i++) {
            BaseLayer layerView = layerMap.get(layerMap.keyAt(i));
            if (layerView == null) {
                continue;
            }
            BaseLayer parentLayer = layerMap.get(layerView.getLayerModel().getParentId());
            if (parentLayer != null) {
                layerView.setParentLayer(parentLayer);
            }
        }
    }

    @Override
    public void getBounds(RectF bounds, Matrix parentMatrix, boolean applyParents) {
        super.getBounds(bounds, parentMatrix, applyParents);
        for (int i = layers.size() - 1; i >= 0; i--) {
            rect.set(0, 0, 0, 0);
            // Each child reports into the reused rect through boundsMatrix, which the superclass
            // call prepared, and the union grows bounds to cover every child.
            layers.get(i).getBounds(rect, boundsMatrix, true);
            bounds.union(rect);
        }
    }

    @Override
    public void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        L.beginSection("CompositionLayer#draw");
        canvas.save();

        // The clip is the precomp size mapped into canvas space. An empty rect, such as one with
        // zero width, skips clipping, so the children draw unclipped.
        newClipRect.set(0, 0, layerModel.getPreCompWidth(), layerModel.getPreCompHeight());
        parentMatrix.mapRect(newClipRect);

        for (int i = layers.size() - 1; i >= 0; i--) {
            boolean nonEmptyClip = true;
            if (!newClipRect.isEmpty()) {
                // The clip is applied again for each child on the saved canvas. A false result
                // means nothing would be visible, so that child is skipped.
                nonEmptyClip = canvas.clipRect(newClipRect);
            }
            if (nonEmptyClip) {
                layers.get(i).draw(canvas, parentMatrix, parentAlpha);
            }
        }
        canvas.restore();
        L.endSection("CompositionLayer#draw");
    }

    @Override
    public void resolveChildKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        for (int i = 0; i < layers.size(); i++) {
            layers.get(i).resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath);
        }
    }

    /**
     * Only ShapeLayer children are asked about their own masks, and nested CompositionLayers are
     * searched recursively; other child types are not counted. The first hit caches true.
     */
    public boolean hasMasks() {
        if (hasMasks == null) {
            for (int i = layers.size() - 1; i >= 0; i--) {
                BaseLayer layer = layers.get(i);
                if (layer instanceof ShapeLayer) {
                    if (layer.hasMasksOnThisLayer()) {
                        hasMasks = true;
                        return true;
                    }
                } else if (layer instanceof CompositionLayer && ((CompositionLayer) layer).hasMasks()) {
                    hasMasks = true;
                    return true;
                }
            }
            hasMasks = false;
        }
        return hasMasks;
    }

    public boolean hasMatte() {
        // Cached in hasMatte after the first call. True when this layer or any direct child
        // reports a matte.
        if (hasMatte == null) {
            if (hasMatteOnThisLayer()) {
                hasMatte = true;
                return true;
            }

            for (int i = layers.size() - 1; i >= 0; i--) {
                if (layers.get(i).hasMatteOnThisLayer()) {
                    hasMatte = true;
                    return true;
                }
            }
            hasMatte = false;
        }
        return hasMatte;
    }

    @Override
    public void setProgress(@FloatRange(from = 0f, to = 1f) float progress) {
        super.setProgress(progress);
        if (timeRemapping != null) {
            float duration = lottieDrawable.getComposition().getDuration();
            // The remapped value times 1000 is divided by the composition duration. For example, a
            // remap value of 1.5 and a duration of 3000 give 1500 / 3000 = 0.5.
            long remappedTime = (long) (timeRemapping.getValue() * 1000);
            progress = remappedTime / duration;
        }
        // A zero time stretch is skipped to avoid dividing by zero. Example: 0.5 / 2 - 0.1 = 0.15.
        if (layerModel.getTimeStretch() != 0) {
            progress /= layerModel.getTimeStretch();
        }
        // The result may fall outside 0..1 and is passed to every child as it is.
        progress -= layerModel.getStartProgress();

        for (int i = layers.size() - 1; i >= 0; i--) {
            layers.get(i).setProgress(progress);
        }
    }

    @Override
    public <T> void addValueCallback(final T property, @Nullable final LottieValueCallback<T> callback) {
        layerTransform.applyValueCallback(property, callback);
        // A TIME_REMAP callback replaces the keyframe remapping with one driven by the callback. A
        // null callback turns remapping off, so setProgress then uses plain progress.
        if (property == DrawConstants.TIME_REMAP) {
            if (callback == null) {
                timeRemapping = null;
            } else {
                timeRemapping = new ValueCallbackAnimation<>((LottieValueCallback<Float>) callback, null);
                addAnimation(timeRemapping);
            }
        }
    }
}
