/*
 * Holds the parsed, still-animatable values of a gradient stroke and turns them into drawable
 * content. GradientStrokeParser builds it from JSON, and toContent creates a GradientStrokeContent
 * that reads these fields for its animations and paint. Fields are set once and not checked, so
 * absent keys arrive as null (or miterLimit 0 and hidden false) and are used as given.
 */
package lanratia.lapaapp;

import androidx.annotation.Nullable;
import java.util.List;

/**
 * A gradient stroke ("gs"): linear or radial colour stops between a start and an end point,
 * with the width, caps, joins and dashes of a stroke.
 */
public class GradientStroke implements ContentFactory {
    public final String name;
    public final GradientType gradientType;
    public final AnimatableGradientColorValue gradientColor;
    public final AnimatableIntegerValue opacity;
    public final AnimatablePointValue startPoint;
    public final AnimatablePointValue endPoint;
    public final AnimatableFloatValue width;
    public final StrokeStyle.LineCap capType;
    public final StrokeStyle.LineJoin joinType;
    public final float miterLimit;
    /**
     * Dash lengths and gaps in order; from the parser the list is empty or has two or more
     * entries, never one.
     */
    public final List<AnimatableFloatValue> lineDashPattern;
    /**
     * Null when the JSON has no "o" dash entry.
     */
    @Nullable public final AnimatableFloatValue dashOffset;
    public final boolean hidden;

    public GradientStroke(String name, GradientType gradientType,
            AnimatableGradientColorValue gradientColor, AnimatableIntegerValue opacity,
            AnimatablePointValue startPoint, AnimatablePointValue endPoint,
            AnimatableFloatValue width, StrokeStyle.LineCap capType, StrokeStyle.LineJoin joinType,
            float miterLimit, List<AnimatableFloatValue> lineDashPattern,
            @Nullable AnimatableFloatValue dashOffset, boolean hidden) {
        this.name = name;
        this.gradientType = gradientType;
        this.gradientColor = gradientColor;
        this.opacity = opacity;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.width = width;
        this.capType = capType;
        this.joinType = joinType;
        this.miterLimit = miterLimit;
        this.lineDashPattern = lineDashPattern;
        this.dashOffset = dashOffset;
        this.hidden = hidden;
    }

    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        // A new content object is made on each call, and every one shares this stroke's animatable
        // values.
        return new GradientStrokeContent(drawable, layer, this);
    }
}
