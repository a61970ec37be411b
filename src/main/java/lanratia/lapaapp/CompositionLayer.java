package lanratia.lapaapp;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the child layers built from layerModels and links their mattes and parents. Bounds,
 * drawing, progress and key-path lookups are all forwarded to the children.
 */
public class CompositionLayer extends BaseLayer {

    public final List<BaseLayer> layers = new ArrayList<>();
    public final RectF newClipRect = new RectF();
    public final RectF rect = new RectF();
    @Nullable2
    public Boolean hasMatte;
    @Nullable2
    public Boolean hasMasks;
    @Nullable2
    public BaseKeyframeAnimation<Float, Float> timeRemapping;

    public CompositionLayer(LottieDrawable lottieDrawable, BlendMode layerModel,
                            List<BlendMode> layerModels, AnimationEvent composition) {
        super(lottieDrawable, layerModel);

        // When remapping data is present, the remapping animation is kept and registered with this
        // layer. Remapped time then replaces progress in a(float).
        AnimatableColorValue timeRemappingAnimatableFloat = layerModel.s();
        if (timeRemappingAnimatableFloat != null) {
            timeRemapping = timeRemappingAnimatableFloat.a();
            a(timeRemapping);
            timeRemapping.a(this);
        } else {
            timeRemapping = null;
        }
        Pe<BaseLayer> layerMap = new Pe<>(composition.i().size());

        BaseLayer mattedLayer = null;
        // Models are walked backwards and each layer is inserted at index 0, so layers keeps model
        // order. The model just before a matted layer becomes its matte and is not added to
        // layers.
        for (int i = layerModels.size() - 1; i >= 0; i--) {
            BlendMode lm = layerModels.get(i);
            BaseLayer layer = BaseLayer.a(lm, lottieDrawable, composition);
            if (layer == null) {
                continue;
            }
            // Every created layer, mattes included, goes into layerMap so the next pass can look
            // up parents.
            layerMap.c(layer.b().b(), layer);

            if (mattedLayer != null) {
                mattedLayer.a(layer);
                mattedLayer = null;
            } else {
                layers.add(0, layer);

                // these two matte types take the next layer as their matte
                int ordinal = lm.f().ordinal();
                if (ordinal == 1 || ordinal == 2) {
                    mattedLayer = layer;
                }
            }
        }

        // Parents are linked only after all layers exist, because a parent may come after its
        // child in layerModels.
        for (int i = 0; i < layerMap.b(); i++) {
            BaseLayer layerView = layerMap.c(layerMap.a(i));
            if (layerView == null) {
                continue;
            }
            BaseLayer parentLayer = layerMap.c(layerView.b().h());
            if (parentLayer != null) {
                layerView.b(parentLayer);
            }
        }
    }

    @Override
    public void a(RectF bounds, Matrix parentMatrix, boolean applyParents) {
        super.a(bounds, parentMatrix, applyParents);
        for (int i = layers.size() - 1; i >= 0; i--) {
            rect.set(0, 0, 0, 0);
            // Each child is measured from an empty rect with this layer's matrix, then merged into
            // bounds.
            layers.get(i).a(rect, q, true);
            bounds.union(rect);
        }
    }

    @Override
    public void b(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        Xs.a("CompositionLayer#draw");
        // The save and restore pair undoes the clip once all children are drawn.
        canvas.save();

        // When the clip maps to an empty rect, clipping is skipped and the children are still
        // drawn.
        newClipRect.set(0, 0, s.j(), s.i());
        parentMatrix.mapRect(newClipRect);

        for (int i = layers.size() - 1; i >= 0; i--) {
            boolean nonEmptyClip = true;
            if (!newClipRect.isEmpty()) {
                // If clipRect returns false, nothing is visible and this child is not drawn.
                nonEmptyClip = canvas.clipRect(newClipRect);
            }
            if (nonEmptyClip) {
                layers.get(i).a(canvas, parentMatrix, parentAlpha);
            }
        }
        canvas.restore();
        Xs.b("CompositionLayer#draw");
    }

    @Override
    public void b(Su keyPath, int depth, List<Su> accumulator, Su currentPartialKeyPath) {
        for (int i = 0; i < layers.size(); i++) {
            layers.get(i).a(keyPath, depth, accumulator, currentPartialKeyPath);
        }
    }

    public boolean hasMasks() {
        // Cached after the first call, so later changes to layers are not seen. Nested
        // CompositionLayers are checked recursively.
        if (hasMasks == null) {
            for (int i = layers.size() - 1; i >= 0; i--) {
                BaseLayer layer = layers.get(i);
                if (layer instanceof CompositionLayer2) {
                    if (layer.c()) {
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

    public boolean hasContent() {
        // Cached in hasMatte after the first call. True when this layer or any direct child
        // reports d().
        if (hasMatte == null) {
            if (d()) {
                hasMatte = true;
                return true;
            }

            for (int i = layers.size() - 1; i >= 0; i--) {
                if (layers.get(i).d()) {
                    hasMatte = true;
                    return true;
                }
            }
            hasMatte = false;
        }
        return hasMatte;
    }

    @Override
    public void a(@r(from = 0f, to = 1f) float progress) {
        super.a(progress);
        if (timeRemapping != null) {
            float duration = r.e().c();
            // Example: a remapped value of 1.5 becomes 1500, and with a duration of 3000 the
            // progress is 0.5. The long cast drops fractions.
            long remappedTime = (long) (timeRemapping.f() * 1000);
            progress = remappedTime / duration;
        }
        // A zero s.t() is skipped to avoid dividing by zero. Example: 0.5 / 2 - 0.1 = 0.15.
        if (s.t() != 0) {
            progress /= s.t();
        }
        progress -= s.p();

        for (int i = layers.size() - 1; i >= 0; i--) {
            layers.get(i).a(progress);
        }
    }

    @Override
    public <T> void a(final T property, @Nullable2 final LottieValueCallback<T> callback) {
        y.a(property, callback);
        // A callback for this property replaces timeRemapping with a callback-driven animation. A
        // null callback clears it, so progress is no longer remapped.
        if (property == DrawConstants.FLOAT_THIRTEEN) {
            if (callback == null) {
                timeRemapping = null;
            } else {
                timeRemapping = new ValueCallbackAnimation<>(callback, null);
                a(timeRemapping);
            }
        }
    }
}
