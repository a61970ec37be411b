/*
 * Holds the parsed description of one star or polygon, with each property as an animatable value.
 * toContent turns it into a PolystarContent for a layer. The Type codes match the numbers in the
 * shape's "sy" entry.
 */
package lanratia.lapaapp;

import android.graphics.PointF;
import androidx.annotation.Nullable;

/**
 * A star or a regular polygon ("sr"): number of points, centre, rotation and radii. A polygon has
 * no inner radius.
 */
public class PolystarShape implements ContentFactory {

    public enum Type {
        STAR(1),
        POLYGON(2);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        /**
         * Maps a code back to its type; any code other than 1 or 2, for example 3, gives null.
         */
        @Nullable
        public static Type forValue(int value) {
            for (Type type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public final String name;
    /**
     * May be null when "sy" was absent or unknown; PolystarContent then draws it as a polygon,
     * since only STAR gets an inner radius.
     */
    public final Type type;
    public final AnimatableFloatValue points;
    public final AnimatableValue<PointF, PointF> position;
    public final AnimatableFloatValue rotation;
    /**
     * Nullable; a STAR without it is still drawn with the outer radius only.
     */
    @Nullable public final AnimatableFloatValue innerRadius;
    public final AnimatableFloatValue outerRadius;
    /**
     * Stored with the other values, but PolystarContent does not draw roundedness.
     */
    @Nullable public final AnimatableFloatValue innerRoundedness;
    public final AnimatableFloatValue outerRoundedness;
    public final boolean hidden;

    public PolystarShape(String name, Type type, AnimatableFloatValue points,
            AnimatableValue<PointF, PointF> position, AnimatableFloatValue rotation,
            @Nullable AnimatableFloatValue innerRadius, AnimatableFloatValue outerRadius,
            @Nullable AnimatableFloatValue innerRoundedness, AnimatableFloatValue outerRoundedness,
            boolean hidden) {
        this.name = name;
        this.type = type;
        this.points = points;
        this.position = position;
        this.rotation = rotation;
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
        this.innerRoundedness = innerRoundedness;
        this.outerRoundedness = outerRoundedness;
        this.hidden = hidden;
    }

    /**
     * Each call builds a new PolystarContent, which registers its own animations on the given
     * layer.
     */
    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        return new PolystarContent(drawable, layer, this);
    }
}
