/*
 * Holds a group's child contents and drives them as one. The constructor builds the children from
 * the parsed items, attaches the transform's animations to the layer and lets repeaters take their
 * items. setContents hands each child its neighbours, and getPath, draw and getBounds walk the
 * children from last to first under the group matrix. resolveKeyPath recurses into the children,
 * value callbacks reach only the transform, and any change to the transform invalidates the
 * drawable.
 */
package lanratia.lapaapp;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;

/**
 * The contents of a shape group (or of a shape layer, or of a glyph), drawn under the group's
 * transform. Items listed first are drawn on top; a fill or stroke paints the paths listed before
 * it. A repeater takes the contents listed before it.
 */
public class ContentGroup
        implements DrawContent, PathContent, KeyPathElementContent, BaseKeyframeAnimation.AnimationListener {
    /**
     * The matrix, path and rect are scratch objects reused by every call, so a path returned by
     * getPath is overwritten by the next call.
     */
    private final Matrix matrix = new Matrix();
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final String name;
    private final boolean hidden;
    private final List<Content> contents;
    private final LottieDrawable drawable;
    /**
     * Null when the group has no transform item; the group then draws under its parent matrix
     * only.
     */
    @Nullable private final TransformKeyframes transformAnimation;

    public ContentGroup(LottieDrawable drawable, BaseLayer layer, ShapeGroup shapeGroup) {
        this(drawable, layer, shapeGroup.getName(), shapeGroup.isHidden(),
                contentsFromModels(drawable, layer, shapeGroup.getShapes()),
                findTransform(shapeGroup.getShapes()));
    }

    public ContentGroup(LottieDrawable drawable, BaseLayer layer, String name, boolean hidden,
            List<Content> contents, @Nullable AnimatableTransform transform) {
        this.drawable = drawable;
        this.name = name;
        this.hidden = hidden;
        this.contents = contents;
        if (transform == null) {
            transformAnimation = null;
        } else {
            transformAnimation = transform.createAnimation();
            transformAnimation.addAnimationsToLayer(layer);
            // The group listens to its own transform so that each change redraws the drawable
            // through onValueChanged.
            transformAnimation.addUpdateListener(this);
        }
        // Greedy contents are collected from the end and then visited from the end of that list,
        // which puts the visits in list order: for [A, R1, B, R2], R1 is visited before R2. Each
        // visitor gets an iterator placed after the last item, so it can walk the list backwards.
        List<ListIteratorVisitor> greedyContents = new ArrayList<>();
        for (int i = contents.size() - 1; i >= 0; i--) {
            if (contents.get(i) instanceof ListIteratorVisitor) {
                greedyContents.add((ListIteratorVisitor) contents.get(i));
            }
        }
        for (int i = greedyContents.size() - 1; i >= 0; i--) {
            greedyContents.get(i).visit(contents.listIterator(contents.size()));
        }
    }

    private static List<Content> contentsFromModels(LottieDrawable drawable, BaseLayer layer,
            List<ContentFactory> models) {
        List<Content> contents = new ArrayList<>(models.size());
        for (ContentFactory model : models) {
            Content content = model.toContent(drawable, layer);
            // Items whose toContent returns null are left out, so contents may be shorter than the
            // models list.
            if (content != null) {
                contents.add(content);
            }
        }
        return contents;
    }

    @Nullable
    private static AnimatableTransform findTransform(List<ContentFactory> models) {
        for (ContentFactory model : models) {
            // Only the first transform item counts.
            if (model instanceof AnimatableTransform) {
                return (AnimatableTransform) model;
            }
        }
        return null;
    }

    @Override
    public void onValueChanged() {
        drawable.invalidateSelf();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // Children are linked from the last to the first. Each child gets the outer before-list
        // plus the siblings listed after it, and a view of the siblings listed before it. For [A,
        // B, C] with outer [X], C gets [X] and [A, B], B gets [X, C] and [A], and A gets [X, C, B]
        // and an empty list.
        List<Content> myContentsBefore = new ArrayList<>(contentsBefore.size() + contents.size());
        myContentsBefore.addAll(contentsBefore);
        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            content.setContents(myContentsBefore, contents.subList(0, i));
            myContentsBefore.add(content);
        }
    }

    /** The paths of the group under its transform. */
    @Override
    public Path getPath() {
        matrix.reset();
        if (transformAnimation != null) {
            matrix.set(transformAnimation.getMatrix());
        }
        path.reset();
        // A hidden group yields an empty path, and its children are never asked for theirs.
        if (hidden) {
            return path;
        }
        for (int i = contents.size() - 1; i >= 0; i--) {
            if (contents.get(i) instanceof PathContent) {
                // Each child path is added transformed by the group matrix; the child's own path
                // object is not changed.
                path.addPath(((PathContent) contents.get(i)).getPath(), matrix);
            }
        }
        return path;
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (hidden) {
            return;
        }
        matrix.set(parentMatrix);
        int alpha = parentAlpha;
        if (transformAnimation != null) {
            matrix.preConcat(transformAnimation.getMatrix());
            int opacity = transformAnimation.getOpacity() == null ? 100
                    : transformAnimation.getOpacity().getValue();
            // Opacity is a percentage applied to the parent alpha: opacity 50 with parentAlpha 200
            // gives 100, and a missing opacity leaves the parent alpha as it is.
            alpha = (int) (opacity / 100f * parentAlpha / 255f * 255);
        }
        for (int i = contents.size() - 1; i >= 0; i--) {
            if (contents.get(i) instanceof DrawContent) {
                ((DrawContent) contents.get(i)).draw(canvas, matrix, alpha);
            }
        }
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        matrix.set(parentMatrix);
        if (transformAnimation != null) {
            matrix.preConcat(transformAnimation.getMatrix());
        }
        // rect is cleared before the children are asked, and each child's result is merged into
        // outBounds, which is only widened here and never reset.
        rect.set(0, 0, 0, 0);
        for (int i = contents.size() - 1; i >= 0; i--) {
            if (contents.get(i) instanceof DrawContent) {
                ((DrawContent) contents.get(i)).getBounds(rect, matrix, applyParents);
                outBounds.union(rect);
            }
        }
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator,
            KeyPath currentPartialKeyPath) {
        KeyPath childPartialKeyPath = keyPath.resolveGroup(depth, accumulator,
                currentPartialKeyPath, this);
        if (childPartialKeyPath != null) {
            // The children are resolved deeper by however much incrementDepthBy reports for this
            // group's name.
            int newDepth = depth + keyPath.incrementDepthBy(getName(), depth);
            for (Content content : contents) {
                if (content instanceof KeyPathElementContent) {
                    ((KeyPathElementContent) content).resolveKeyPath(keyPath, newDepth, accumulator,
                            childPartialKeyPath);
                }
            }
        }
    }

    /** Callbacks for the group's transform. */
    @Override
    public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
        // Without a transform the callback is dropped.
        if (transformAnimation != null) {
            transformAnimation.applyValueCallback(property, callback);
        }
    }
}
