/*
 * Holds a stroke's parsed settings as fixed references and turns itself into a StrokeContent for a
 * given drawable and layer; the getters return exactly what the constructor received.
 */
package lanratia.lapaapp;

import androidx.annotation.Nullable;
import java.util.List;

/** A plain stroke ("st"): colour, opacity, width, line cap and join, miter limit and dashes. */
public class StrokeShape implements ContentFactory {
    private final String name;
    @Nullable private final AnimatableFloatValue dashOffset;
    private final List<AnimatableFloatValue> lineDashPattern;
    private final AnimatableColorValue color;
    private final AnimatableIntegerValue opacity;
    private final AnimatableFloatValue width;
    private final StrokeStyle.LineCap capType;
    private final StrokeStyle.LineJoin joinType;
    private final float miterLimit;
    private final boolean hidden;

    /**
     * Every argument is kept by reference; the dash list is not copied, so later changes to it
     * show through getLineDashPattern.
     */
    public StrokeShape(String name, @Nullable AnimatableFloatValue dashOffset,
            List<AnimatableFloatValue> lineDashPattern, AnimatableColorValue color,
            AnimatableIntegerValue opacity, AnimatableFloatValue width,
            StrokeStyle.LineCap capType, StrokeStyle.LineJoin joinType, float miterLimit,
            boolean hidden) {
        this.name = name;
        this.dashOffset = dashOffset;
        this.lineDashPattern = lineDashPattern;
        this.color = color;
        this.opacity = opacity;
        this.width = width;
        this.capType = capType;
        this.joinType = joinType;
        this.miterLimit = miterLimit;
        this.hidden = hidden;
    }

    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        // Each call builds a fresh StrokeContent from this shape, so two layers never share one
        // content object.
        return new StrokeContent(drawable, layer, this);
    }

    public String getName() {
        return name;
    }

    public AnimatableColorValue getColor() {
        return color;
    }

    public AnimatableIntegerValue getOpacity() {
        return opacity;
    }

    public AnimatableFloatValue getWidth() {
        return width;
    }

    public List<AnimatableFloatValue> getLineDashPattern() {
        return lineDashPattern;
    }

    @Nullable
    public AnimatableFloatValue getDashOffset() {
        return dashOffset;
    }

    /**
     * Cap and join stay as StrokeStyle enums; their toPaintCap and toPaintJoin give the Paint
     * values.
     */
    public StrokeStyle.LineCap getCapType() {
        return capType;
    }

    public StrokeStyle.LineJoin getJoinType() {
        return joinType;
    }

    public float getMiterLimit() {
        return miterLimit;
    }

    public boolean isHidden() {
        return hidden;
    }
}
