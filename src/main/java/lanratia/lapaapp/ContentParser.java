/*
 * Builds the shape model for one item of a layer's shapes array from the JSON reader. parse reads
 * only up to the "ty" key, then hands the same open object to the parser for that type, which
 * reads the remaining keys. parse then skips whatever is left and closes the object. Groups
 * recurse through parse for their items, so the nesting follows the JSON. ContentGroup later turns
 * the returned models into contents through toContent.
 */
package lanratia.lapaapp;

import android.graphics.PointF;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parses one shape item of a layer, by its "ty": "gr" group, "sh" path, "fl" fill, "st" stroke,
 * "gs" gradient stroke, "el" ellipse, "rc" rectangle, "sr" star, "tm" trim, "rp" repeater,
 * "tr" the group's transform. Other kinds are skipped (null) with a warning.
 */
public class ContentParser {
    /**
     * selectName gives the position of the matched key in these options, and each switch's cases
     * follow that order, so reordering a list means renumbering its cases; any other key falls to
     * default.
     */
    private static final JsonReader.Options NAMES = JsonReader.Options.of("ty", "d");
    private static final JsonReader.Options GROUP_NAMES = JsonReader.Options.of("nm", "hd", "it");
    private static final JsonReader.Options STROKE_NAMES =
            JsonReader.Options.of("nm", "c", "w", "o", "lc", "lj", "ml", "hd", "d");
    private static final JsonReader.Options DASH_NAMES = JsonReader.Options.of("n", "v");
    private static final JsonReader.Options ELLIPSE_NAMES =
            JsonReader.Options.of("nm", "p", "s", "hd", "d");
    private static final JsonReader.Options TRIM_NAMES =
            JsonReader.Options.of("s", "e", "o", "nm", "m", "hd");

    @Nullable
    public static ContentFactory parse(JsonReader reader, Composition composition) {
        String type = null;
        reader.beginObject();
        // An ellipse's direction "d" may come before its "ty": 3 means reversed.
        int d = 2;
        // Breaking the labelled loop right after "ty" leaves the reader inside the object, at the
        // next key, for the type parser.
        typeLoop:
        while (reader.hasNext()) {
            switch (reader.selectName(NAMES)) {
                case 0:
                    type = reader.nextString();
                    break typeLoop;
                case 1:
                    d = reader.nextInt();
                    break;
                // Keys other than "ty" and "d" that come before the type are skipped.
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }
        // The loop only ends without a type once the object has no keys left, so the object can be
        // closed at once.
        if (type == null) {
            reader.endObject();
            return null;
        }
        ContentFactory model = null;
        // Each parser continues inside the same object; the group parser, for one, reads its keys
        // without calling beginObject.
        switch (type) {
            case "gr":
                model = parseGroup(reader, composition);
                break;
            case "sh":
                model = NamedShapePathParser.parse(reader, composition);
                break;
            case "fl":
                model = ShapeFillParser.parseFill(reader, composition);
                break;
            case "st":
                model = parseStroke(reader, composition);
                break;
            case "gs":
                model = GradientStrokeParser.parse(reader, composition);
                break;
            case "el":
                model = parseEllipse(reader, composition, d);
                break;
            case "rc":
                model = RectangleShapeParser.parse(reader, composition);
                break;
            case "sr":
                model = PolystarShapeParser.parseShape(reader, composition);
                break;
            case "tm":
                model = parseTrim(reader, composition);
                break;
            case "rp":
                model = RepeaterParser.parse(reader, composition);
                break;
            case "tr":
                model = TransformParser.parse(reader, composition);
                break;
            default:
                // An unknown type leaves model null, and its keys are all skipped below, with a
                // warning kept on the composition.
                composition.addWarning("Unknown shape type " + type);
        }
        // Skips whatever the type parser left unread, such as every key after "ty" for an unknown
        // type, so that endObject meets the end of the object.
        while (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();
        return model;
    }

    private static ShapeGroup parseGroup(JsonReader reader, Composition composition) {
        String name = null;
        boolean hidden = false;
        List<ContentFactory> items = new ArrayList<>();
        // The name may stay null and hidden defaults to false when their keys are missing.
        while (reader.hasNext()) {
            switch (reader.selectName(GROUP_NAMES)) {
                case 0:
                    name = reader.nextString();
                    break;
                case 1:
                    hidden = reader.nextBoolean();
                    break;
                case 2:
                    reader.beginArray();
                    // Each element of "it" is a full shape object parsed recursively; null
                    // results, such as those for unknown types, are dropped.
                    while (reader.hasNext()) {
                        ContentFactory item = parse(reader, composition);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
            }
        }
        return new ShapeGroup(name, items, hidden);
    }

    private static StrokeShape parseStroke(JsonReader reader, Composition composition) {
        String name = null;
        AnimatableColorValue color = null;
        AnimatableFloatValue width = null;
        AnimatableIntegerValue opacity = null;
        // Cap and join stay null until read, so the defaults below can tell when they were absent.
        StrokeStyle.LineCap capType = null;
        StrokeStyle.LineJoin joinType = null;
        AnimatableFloatValue offset = null;
        float miterLimit = 0f;
        boolean hidden = false;
        List<AnimatableFloatValue> lineDashPattern = new ArrayList<>();
        while (reader.hasNext()) {
            switch (reader.selectName(STROKE_NAMES)) {
                case 0:
                    name = reader.nextString();
                    break;
                case 1:
                    color = AnimatableValueParser.parseColor(reader, composition);
                    break;
                case 2:
                    width = AnimatableValueParser.parseScaledFloat(reader, composition);
                    break;
                case 3:
                    opacity = AnimatableValueParser.parseInteger(reader, composition);
                    break;
                case 4:
                    // Line cap and join are 1-based indexes into the enum order, so 1 gives the
                    // first constant. A 0, or a value past the last constant, throws
                    // ArrayIndexOutOfBoundsException.
                    capType = StrokeStyle.LineCap.values()[reader.nextInt() - 1];
                    break;
                case 5:
                    joinType = StrokeStyle.LineJoin.values()[reader.nextInt() - 1];
                    break;
                case 6:
                    // Stays 0 when "ml" is absent.
                    miterLimit = (float) reader.nextDouble();
                    break;
                case 7:
                    hidden = reader.nextBoolean();
                    break;
                case 8:
                    // Dashes "d" and gaps "g" in order, then the offset "o".
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Each dash entry is an object with a name "n" and a value "v"; either may
                        // be missing and then stays null.
                        String n = null;
                        AnimatableFloatValue value = null;
                        reader.beginObject();
                        while (reader.hasNext()) {
                            switch (reader.selectName(DASH_NAMES)) {
                                case 0:
                                    n = reader.nextString();
                                    break;
                                case 1:
                                    value = AnimatableValueParser.parseScaledFloat(reader,
                                            composition);
                                    break;
                                default:
                                    reader.skipName();
                                    reader.skipValue();
                            }
                        }
                        reader.endObject();
                        // Entries with any other name are read and dropped, and an "o" entry
                        // replaces any earlier offset.
                        if ("o".equals(n)) {
                            offset = value;
                        } else if ("d".equals(n) || "g".equals(n)) {
                            // Any dash or gap marks the whole composition as having a dash
                            // pattern.
                            composition.setHasDashPattern(true);
                            lineDashPattern.add(value);
                        }
                    }
                    reader.endArray();
                    // For example, a pattern of the single value 4 becomes [4, 4]; patterns of two
                    // or more entries stay as read.
                    if (lineDashPattern.size() == 1) {
                        // A single dash is as long as its gap.
                        lineDashPattern.add(lineDashPattern.get(0));
                    }
                    break;
                default:
                    reader.skipValue();
            }
        }
        // Defaults for the parts an animation may leave out.
        if (opacity == null) {
            // A missing opacity becomes a constant 100 held in one keyframe, and cap and join fall
            // back to ROUND. Color, width and offset may stay null.
            opacity = new AnimatableIntegerValue(Collections.singletonList(new Keyframe<>(100)));
        }
        return new StrokeShape(name, offset, lineDashPattern, color, opacity, width,
                capType == null ? StrokeStyle.LineCap.ROUND : capType,
                joinType == null ? StrokeStyle.LineJoin.ROUND : joinType, miterLimit, hidden);
    }

    private static EllipseShape parseEllipse(JsonReader reader, Composition composition,
            int d) {
        String name = null;
        AnimatableValue<PointF, PointF> position = null;
        AnimatablePointValue size = null;
        // The direction seen before "ty" is the default, and a "d" later in the object overrides
        // it: d 3 before "ty" and 2 after it gives an ellipse that is not reversed.
        boolean reversed = d == 3;
        boolean hidden = false;
        while (reader.hasNext()) {
            switch (reader.selectName(ELLIPSE_NAMES)) {
                case 0:
                    name = reader.nextString();
                    break;
                case 1:
                    position = AnimatablePathValueParser.parseSplitPath(reader, composition);
                    break;
                case 2:
                    size = AnimatableValueParser.parsePoint(reader, composition);
                    break;
                case 3:
                    hidden = reader.nextBoolean();
                    break;
                case 4:
                    // Only 3 means reversed; any other value clears it.
                    reversed = reader.nextInt() == 3;
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }
        // The name may be null, and position and size stay null when their keys are absent.
        return new EllipseShape(name, position, size, reversed, hidden);
    }

    private static ShapeTrimPath parseTrim(JsonReader reader, Composition composition) {
        String name = null;
        ShapeTrimPath.Type type = null;
        AnimatableFloatValue start = null;
        AnimatableFloatValue end = null;
        AnimatableFloatValue offset = null;
        boolean hidden = false;
        while (reader.hasNext()) {
            switch (reader.selectName(TRIM_NAMES)) {
                case 0:
                    // Start, end and offset are all parsed the same way, with false passed for the
                    // parser's flag.
                    start = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                case 1:
                    end = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                case 2:
                    offset = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                case 3:
                    name = reader.nextString();
                    break;
                case 4:
                    // The mode comes from forId; without an "m" key the type stays null.
                    type = ShapeTrimPath.Type.forId(reader.nextInt());
                    break;
                case 5:
                    hidden = reader.nextBoolean();
                    break;
                default:
                    reader.skipValue();
            }
        }
        // start, end and offset stay null when their keys are absent.
        return new ShapeTrimPath(name, type, start, end, offset, hidden);
    }
}
