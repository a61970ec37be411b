/*
 * Holds an ellipse's fixed description: its name, an animatable centre, an animatable size, its
 * direction and a hidden flag. toContent builds an EllipseContent from this shape for the given
 * drawable and layer, and the getters return the stored values.
 */
package lanratia.lapaapp;

import android.graphics.PointF;

/** An ellipse ("el") centred on its position; reversed ones are drawn counter-clockwise. */
public class EllipseShape implements ContentFactory {
    private final String name;
    private final AnimatableValue<PointF, PointF> position;
    /**
     * The size is a point with one value per axis, so width and height animate separately.
     */
    private final AnimatablePointValue size;
    private final boolean reversed;
    private final boolean hidden;

    public EllipseShape(String name, AnimatableValue<PointF, PointF> position,
            AnimatablePointValue size, boolean reversed, boolean hidden) {
        this.name = name;
        this.position = position;
        this.size = size;
        this.reversed = reversed;
        this.hidden = hidden;
    }

    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        return new EllipseContent(drawable, layer, this);
    }

    public String getName() {
        return name;
    }

    public AnimatableValue<PointF, PointF> getPosition() {
        return position;
    }

    public AnimatablePointValue getSize() {
        return size;
    }

    public boolean isReversed() {
        return reversed;
    }

    public boolean isHidden() {
        return hidden;
    }
}
