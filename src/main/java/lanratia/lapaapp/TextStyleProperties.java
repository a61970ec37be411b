/*
 * Reads one text animator's "a" object from JSON into four optional animatable values. The reader
 * must be at the animator's object, and any key other than "a" is skipped. Inside "a", the four
 * known keys fill their fields and the others are skipped.
 */
package lanratia.lapaapp;

import androidx.annotation.Nullable;

/**
 * The animated style of a text layer ("a" of its text animator): fill and stroke colour, stroke
 * width and tracking. Each is null when the animation does not set it.
 */
public class TextStyleProperties {
    private static final JsonReader.Options PROPERTIES_NAMES = JsonReader.Options.of("a");
    /**
     * Indexes 0 to 3 here are the switch cases below: fill, stroke, stroke width, tracking.
     */
    private static final JsonReader.Options NAMES = JsonReader.Options.of("fc", "sc", "sw", "t");

    @Nullable public final AnimatableColorValue color;
    @Nullable public final AnimatableColorValue stroke;
    @Nullable public final AnimatableFloatValue strokeWidth;
    @Nullable public final AnimatableFloatValue tracking;

    public TextStyleProperties(@Nullable AnimatableColorValue color,
            @Nullable AnimatableColorValue stroke, @Nullable AnimatableFloatValue strokeWidth,
            @Nullable AnimatableFloatValue tracking) {
        this.color = color;
        this.stroke = stroke;
        this.strokeWidth = strokeWidth;
        this.tracking = tracking;
    }

    /** {"a": {"fc": .., "sc": .., "sw": .., "t": ..}}. */
    public static TextStyleProperties parse(JsonReader reader, Composition composition) {
        AnimatableColorValue color = null;
        AnimatableColorValue stroke = null;
        AnimatableFloatValue strokeWidth = null;
        AnimatableFloatValue tracking = null;
        reader.beginObject();
        while (reader.hasNext()) {
            if (reader.selectName(PROPERTIES_NAMES) != 0) {
                reader.skipName();
                reader.skipValue();
                continue;
            }
            // An "a" value must itself be an object; if "a" appears twice, keys in the second
            // overwrite the first and the rest are kept.
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.selectName(NAMES)) {
                    case 0:
                        color = AnimatableValueParser.parseColor(reader, composition);
                        break;
                    case 1:
                        stroke = AnimatableValueParser.parseColor(reader, composition);
                        break;
                    case 2:
                        // Stroke width goes through parseScaledFloat while tracking uses
                        // parseFloat with false, so the two numbers are read differently.
                        strokeWidth = AnimatableValueParser.parseScaledFloat(reader, composition);
                        break;
                    case 3:
                        tracking = AnimatableValueParser.parseFloat(reader, composition, false);
                        break;
                    default:
                        reader.skipName();
                        reader.skipValue();
                }
            }
            reader.endObject();
        }
        reader.endObject();
        // Keys never seen stay null: an "a" holding only "fc" gives a colour and three nulls.
        return new TextStyleProperties(color, stroke, strokeWidth, tracking);
    }
}
