/*
 * Moves the contents that come before it into a private ContentGroup, then draws and builds paths
 * by replaying that group once per copy. visit must run before setContents, getPath, draw or
 * getBounds, because only visit sets contentGroup. A change in copies, offset or transform arrives
 * through onValueChanged and only asks the drawable to redraw; the values themselves are read
 * fresh at draw time.
 */
package lanratia.lapaapp;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * A repeater: draws the contents listed before it in its group again and again, each copy moved
 * by its transform once more and faded from the start to the end opacity.
 */
public class RepeaterContent
        implements DrawContent, PathContent, ListIteratorVisitor, KeyPathElementContent,
        BaseKeyframeAnimation.AnimationListener {
    /**
     * Shared by draw and getPath and overwritten for each copy.
     */
    private final Matrix matrix = new Matrix();
    /**
     * getPath resets and refills this same object on each call, so a path it returned changes at
     * the next call.
     */
    private final Path path = new Path();
    private final LottieDrawable lottieDrawable;
    private final BaseLayer layer;
    private final String name;
    private final boolean hidden;
    private final FloatKeyframeAnimation copies;
    private final FloatKeyframeAnimation offset;
    private final TransformKeyframes transform;
    private ContentGroup contentGroup;

    public RepeaterContent(LottieDrawable lottieDrawable, BaseLayer layer, Repeater repeater) {
        this.lottieDrawable = lottieDrawable;
        this.layer = layer;
        name = repeater.getName();
        hidden = repeater.isHidden();
        copies = repeater.getCopies().createAnimation();
        layer.addAnimation(copies);
        copies.addUpdateListener(this);
        offset = repeater.getOffset().createAnimation();
        layer.addAnimation(offset);
        offset.addUpdateListener(this);
        transform = repeater.getTransform().createAnimation();
        transform.addAnimationsToLayer(layer);
        transform.addUpdateListener(this);
    }

    /** Takes the contents before this one out of the group, to repeat them. */
    @Override
    public void visit(ListIterator<Content> contentsIter) {
        // A second visit does nothing, so contents already taken are not taken again.
        if (contentGroup != null) {
            return;
        }
        // Walking back until the iterator returns this repeater leaves the cursor just before it.
        // If the repeater is not found, the cursor reaches the start and nothing is collected.
        while (contentsIter.hasPrevious() && contentsIter.previous() != this) {
            // Moves back to this repeater.
        }
        List<Content> contents = new ArrayList<>();
        while (contentsIter.hasPrevious()) {
            contents.add(contentsIter.previous());
            // Each content is removed from the outer list, so it is drawn only through this
            // repeater's group.
            contentsIter.remove();
        }
        // Contents were collected back to front, so reversing restores the original drawing order.
        Collections.reverse(contents);
        contentGroup = new ContentGroup(lottieDrawable, layer, "Repeater", hidden, contents,
                null);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        contentGroup.setContents(contentsBefore, contentsAfter);
    }

    @Override
    public Path getPath() {
        Path contentPath = contentGroup.getPath();
        path.reset();
        float copies = this.copies.getFloatValue();
        float offset = this.offset.getFloatValue();
        // Copies run from the last index down to 0. A fractional count is truncated: 3.7 copies
        // gives indexes 2, 1 and 0, and a count below 1 gives none.
        for (int i = (int) copies - 1; i >= 0; i--) {
            // The index plus offset is what the transform receives: with offset 0.5 and 3 copies,
            // it gets 2.5, 1.5 and 0.5.
            matrix.set(transform.getMatrixForRepeater(i + offset));
            path.addPath(contentPath, matrix);
        }
        return path;
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int alpha) {
        float copies = this.copies.getFloatValue();
        float offset = this.offset.getFloatValue();
        // Opacities are stored from 0 to 100 and scaled here to 0 to 1; a missing one counts as
        // full.
        float startOpacity = transform.getStartOpacity() == null ? 1f
                : transform.getStartOpacity().getValue() / 100f;
        float endOpacity = transform.getEndOpacity() == null ? 1f
                : transform.getEndOpacity().getValue() / 100f;
        for (int i = (int) copies - 1; i >= 0; i--) {
            // Each copy starts again from the parent matrix, so the repeat transform is applied
            // once per copy and does not build up across loop passes.
            matrix.set(parentMatrix);
            matrix.preConcat(transform.getMatrixForRepeater(i + offset));
            // The fade fraction is i / copies: with 4 copies it is 0, 0.25, 0.5 and 0.75, so it
            // never reaches 1.
            float newAlpha = alpha * MiscUtils.lerp(startOpacity, endOpacity, i / copies);
            contentGroup.draw(canvas, matrix, (int) newAlpha);
        }
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        contentGroup.getBounds(outBounds, parentMatrix, applyParents);
    }

    @Override
    public void onValueChanged() {
        lottieDrawable.invalidateSelf();
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator,
            KeyPath currentPartialKeyPath) {
        MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    /** The transform's properties, the repeater's copies and offset. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
        // Transform properties are tried first. Copies and offset are checked only when the
        // transform does not take the property, and any other property is ignored.
        if (transform.applyValueCallback(property, callback)) {
            return;
        }
        if (property == DrawConstants.REPEATER_COPIES) {
            // The casts are unchecked, so these keys must be paired with Float callbacks.
            copies.setValueCallback((LottieValueCallback<Float>) callback);
        } else if (property == DrawConstants.REPEATER_OFFSET) {
            offset.setValueCallback((LottieValueCallback<Float>) callback);
        }
    }
}
