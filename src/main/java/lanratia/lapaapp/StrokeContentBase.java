/*
 * Builds one stroked outline per frame for a shape group, and setContents must run before drawing.
 * setContents collects the PathContents from contentsAfter and the INDIVIDUALLY trims from
 * contentsBefore, and subscribes to those trims. On each draw, the path contents are transformed
 * by the parent matrix into one scratch path, which every visible trim then cuts. That path is
 * stroked with a paint whose alpha, width and dashes are recomputed from the animations and the
 * matrix scale. onValueChanged, which subscribed trims also reach, invalidates the drawable so it
 * redraws.
 */
package lanratia.lapaapp;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import androidx.annotation.Nullable;
import com.airbnb.lottie.utils.Utils;
import java.util.ArrayList;
import java.util.List;

/**
 * Strokes the paths listed before it in its group: width and opacity animated, dashes when the
 * animation gives them, cut by the individual trims around it. Subclasses set the paint's colour
 * or shader.
 */
public abstract class StrokeContentBase
        implements DrawContent, KeyPathElementContent, BaseKeyframeAnimation.AnimationListener {
    /**
     * Only style, cap, join and miter are fixed here; alpha, width and path effect are overwritten
     * on every draw.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch path that both draw and getBounds reset and refill, so its content only holds until
     * the next of those calls.
     */
    private final Path path = new Path();
    private final LottieDrawable lottieDrawable;
    private final List<PathContent> paths = new ArrayList<>();
    private final List<TrimPathContent> trimPaths = new ArrayList<>();
    private final BaseKeyframeAnimation<?, Integer> opacityAnimation;
    private final FloatKeyframeAnimation widthAnimation;
    private final List<FloatKeyframeAnimation> dashPatternAnimations = new ArrayList<>();
    @Nullable private final FloatKeyframeAnimation dashOffsetAnimation;
    /**
     * One slot per dash animation, refilled in place on each draw instead of allocating a new
     * array.
     */
    private final float[] dashPatternValues;

    public StrokeContentBase(LottieDrawable lottieDrawable, BaseLayer layer, Paint.Cap cap,
            Paint.Join join, float miterLimit, AnimatableIntegerValue opacity,
            AnimatableFloatValue width, List<AnimatableFloatValue> dashPattern,
            @Nullable AnimatableFloatValue offset) {
        this.lottieDrawable = lottieDrawable;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(cap);
        paint.setStrokeJoin(join);
        paint.setStrokeMiter(miterLimit);
        opacityAnimation = opacity.createAnimation();
        widthAnimation = width.createAnimation();
        dashOffsetAnimation = offset == null ? null : offset.createAnimation();
        for (AnimatableFloatValue dash : dashPattern) {
            dashPatternAnimations.add(dash.createAnimation());
        }
        dashPatternValues = new float[dashPattern.size()];
        // Every animation created above goes to the layer with this object as listener; with no
        // dashes an empty array is passed.
        layer.addAnimations(this, opacityAnimation, widthAnimation);
        layer.addAnimations(this, dashPatternAnimations.toArray(new FloatKeyframeAnimation[0]));
        if (dashOffsetAnimation != null) {
            layer.addAnimations(this, dashOffsetAnimation);
        }
    }

    @Override
    public void onValueChanged() {
        lottieDrawable.invalidateSelf();
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        for (Content content : contentsBefore) {
            if (content instanceof TrimPathContent && ((TrimPathContent) content).getType()
                    == ShapeTrimPath.Type.INDIVIDUALLY) {
                // Only INDIVIDUALLY trims are kept, and subscribing makes their changes reach
                // onValueChanged.
                trimPaths.add((TrimPathContent) content);
                ((TrimPathContent) content).addListener(this);
            }
        }
        for (Content content : contentsAfter) {
            if (content instanceof PathContent) {
                paths.add((PathContent) content);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (Utils.hasZeroScaleAxis(parentMatrix)) {
            return;
        }
        // Combines both opacities back into 0-255: parentAlpha 128 with opacity 50 gives
        // 128/255*50/100*255 = 64; the cast truncates and the next line clamps.
        int alpha = (int) (parentAlpha / 255f * opacityAnimation.getValue() / 100f * 255);
        paint.setAlpha(Math.max(0, Math.min(255, alpha)));
        // Scaled because the path below is already in transformed coordinates: width 4 at scale 2
        // strokes 8 pixels wide; zero or less draws nothing.
        paint.setStrokeWidth(widthAnimation.getFloatValue() * Utils.getScale(parentMatrix));
        if (paint.getStrokeWidth() <= 0) {
            return;
        }
        applyDashPattern(parentMatrix);
        path.reset();
        for (PathContent pathContent : paths) {
            path.addPath(pathContent.getPath(), parentMatrix);
        }
        // Trims cut the same path one after another, start and end from percent to fractions,
        // offset from degrees to turns: 25, 75 and 90 become 0.25, 0.75 and 0.25.
        for (TrimPathContent trimPath : trimPaths) {
            if (!trimPath.isHidden()) {
                Utils.applyTrimPathIfNeeded(path, trimPath.getStart().getFloatValue() / 100f,
                        trimPath.getEnd().getFloatValue() / 100f,
                        trimPath.getOffset().getFloatValue() / 360f);
            }
        }
        canvas.drawPath(path, paint);
    }

    private void applyDashPattern(Matrix parentMatrix) {
        if (dashPatternAnimations.isEmpty()) {
            return;
        }
        float scale = Utils.getScale(parentMatrix);
        for (int i = 0; i < dashPatternAnimations.size(); i++) {
            // A dash or gap of 0 would stop the path from drawing.
            dashPatternValues[i] = Math.max(0.1f,
                    dashPatternAnimations.get(i).getFloatValue() * scale);
        }
        float offset = dashOffsetAnimation == null ? 0f
                : dashOffsetAnimation.getFloatValue() * scale;
        // A new effect is built each draw from the refilled array; with no dash animations the
        // paint's path effect is never set here.
        paint.setPathEffect(new DashPathEffect(dashPatternValues, offset));
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        path.reset();
        for (PathContent pathContent : paths) {
            path.addPath(pathContent.getPath(), parentMatrix);
        }
        path.computeBounds(outBounds, false);
        // Pads the path bounds by half the animated width plus one on each side: bounds 10..20
        // with width 4 become 7..23.
        float halfWidth = widthAnimation.getFloatValue() / 2f;
        outBounds.set(outBounds.left - halfWidth - 1, outBounds.top - halfWidth - 1,
                outBounds.right + halfWidth + 1, outBounds.bottom + halfWidth + 1);
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator,
            KeyPath currentPartialKeyPath) {
        MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    /** Opacity and stroke width. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
        // Properties match the constants by reference; any other property is ignored and a null
        // callback is passed on as given.
        if (property == DrawConstants.OPACITY) {
            ((BaseKeyframeAnimation<?, T>) opacityAnimation).setValueCallback(callback);
        } else if (property == DrawConstants.STROKE_WIDTH) {
            widthAnimation.setValueCallback((LottieValueCallback<Float>) callback);
        }
    }
}
