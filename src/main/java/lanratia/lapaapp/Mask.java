/*
 * Builds a layer mask from JSON and holds it for drawing. parse fills in mode, shape, opacity and
 * inversion, with defaults for absent fields. The constructor wraps the shape's keyframes in a
 * value whose createAnimation yields a ShapeKeyframeAnimation. MaskKeyframeAnimation later calls
 * createAnimation on the path and the opacity once per mask. All fields are final, so a Mask does
 * not change after it is built.
 */
package lanratia.lapaapp;

import android.graphics.Path;
import java.util.Collections;

/** A layer mask: a path, how it combines with the masks before it, its opacity, inversion. */
public class Mask {

    public enum MaskMode {
        ADD, SUBTRACT, INTERSECT, NONE
    }

    /**
     * The order sets the selectName indexes (mode 0, pt 1, o 2, inv 3), and the switch below
     * depends on it.
     */
    private static final JsonReader.Options NAMES = JsonReader.Options.of("mode", "pt", "o", "inv");

    private final MaskMode mode;
    private final AnimatableValue<ShapeData, Path> path;
    private final AnimatableIntegerValue opacity;
    private final boolean inverted;

    public Mask(MaskMode mode, PathShapeData shape, AnimatableIntegerValue opacity,
            boolean inverted) {
        this.mode = mode;
        this.opacity = opacity;
        this.inverted = inverted;
        // Each createAnimation call builds a new ShapeKeyframeAnimation from the stored keyframes,
        // so every caller gets its own animation.
        this.path = new KeyframeValues<ShapeData, Path>(shape.keyframes) {
            @Override
            public BaseKeyframeAnimation<ShapeData, Path> createAnimation() {
                return new ShapeKeyframeAnimation(keyframes);
            }
        };
    }

    /** {"mode": "a"|"s"|"i"|"n", "pt": shape, "o": opacity, "inv": inverted}. */
    public static Mask parse(JsonReader reader, Composition composition) {
        // Defaults for absent fields: add mode, a shape with no keyframes, a single keyframe at
        // 100 opacity, and not inverted.
        MaskMode mode = MaskMode.ADD;
        PathShapeData shape = new PathShapeData(Collections.emptyList());
        AnimatableIntegerValue opacity =
                new AnimatableIntegerValue(Collections.singletonList(new Keyframe<>(100)));
        boolean inverted = false;
        // The reader must sit at the start of the mask's object; endObject below leaves it just
        // after that object.
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.selectName(NAMES)) {
                case 0:
                    String code = reader.nextString();
                    if (code.equals("s")) {
                        mode = MaskMode.SUBTRACT;
                    } else if (code.equals("i")) {
                        // Intersect is the only mode that also records a warning on the
                        // composition.
                        composition.addWarning("Animation contains intersect masks.");
                        mode = MaskMode.INTERSECT;
                    } else if (code.equals("n")) {
                        mode = MaskMode.NONE;
                    } else {
                        mode = MaskMode.ADD;
                    }
                    break;
                case 1:
                    shape = AnimatableValueParser.parseShapeData(reader, composition);
                    break;
                case 2:
                    opacity = AnimatableValueParser.parseInteger(reader, composition);
                    break;
                case 3:
                    inverted = reader.nextBoolean();
                    break;
                // For an unknown field both the name and the value are skipped, so the loop
                // reaches the next field.
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }
        reader.endObject();
        return new Mask(mode, shape, opacity, inverted);
    }

    public MaskMode getMode() {
        return mode;
    }

    /** The mask's path, animated into Paths. */
    public AnimatableValue<ShapeData, Path> getPath() {
        return path;
    }

    /** The mask's opacity in percent. */
    public AnimatableIntegerValue getAlpha() {
        return opacity;
    }

    public boolean isInverted() {
        return inverted;
    }
}
