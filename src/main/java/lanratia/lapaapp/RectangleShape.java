/*
 * Holds a rectangle's parsed properties, none of which change after construction; toContent builds
 * a new RoundedRectContent on each call, and that content reads them through the getters.
 */
package lanratia.lapaapp;

import android.graphics.PointF;

/** A rectangle ("rc") centred on its position, with rounded corners. */
public class RectangleShape implements ContentFactory {
    private final String name;
    private final AnimatableValue<PointF, PointF> position;
    private final AnimatableValue<PointF, PointF> size;
    private final AnimatableFloatValue cornerRadius;
    private final boolean hidden;

    /**
     * Any argument may be null when its key was missing from the parsed data; the values are
     * stored as given.
     */
    public RectangleShape(String name, AnimatableValue<PointF, PointF> position,
            AnimatableValue<PointF, PointF> size, AnimatableFloatValue cornerRadius,
            boolean hidden) {
        this.name = name;
        this.position = position;
        this.size = size;
        this.cornerRadius = cornerRadius;
        this.hidden = hidden;
    }

    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        return new RoundedRectContent(drawable, layer, this);
    }

    public String getName() {
        return name;
    }

    public AnimatableValue<PointF, PointF> getPosition() {
        return position;
    }

    public AnimatableValue<PointF, PointF> getSize() {
        return size;
    }

    public AnimatableFloatValue getCornerRadius() {
        return cornerRadius;
    }

    public boolean isHidden() {
        return hidden;
    }
}
