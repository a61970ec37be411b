/*
 * Reads one gradient stroke object from Lottie JSON into a GradientStroke. parse walks the
 * object's keys with selectName against GRADIENT_STROKE_NAMES, handles each in its case, and skips
 * unknown keys with their values. Nested objects use POINTS_NAMES for the colour stops and
 * VALUE_NAMES for each dash entry. The reader must already be inside the stroke object, and parse
 * leaves the closing brace to the caller. The dash list may also mark the composition as having
 * dash patterns.
 */
package lanratia.lapaapp;

import java.util.ArrayList;
import java.util.List;

public class GradientStrokeParser {

    /**
     * The index of each name is the case number in parse, so reordering these names changes which
     * field is read.
     */
    public static JsonReader.Options GRADIENT_STROKE_NAMES = JsonReader.Options.of(
            "nm", "g", "o", "t", "s", "e", "w", "lc", "lj", "ml", "hd", "d");

    /**
     * Keys of the "g" object: "p" is the count handed to parseGradientColor, and "k" holds the
     * stops.
     */
    public final static JsonReader.Options POINTS_NAMES = JsonReader.Options.of("p", "k");

    /**
     * Keys of each dash entry: "n" is its kind ("o", "d" or "g") and "v" its value.
     */
    public final static JsonReader.Options VALUE_NAMES = JsonReader.Options.of("n","v");

    /**
     * Each key sets its own local, and a repeated key overwrites the earlier value, except dash
     * entries, which keep adding to the list.
     */
    public static GradientStroke parse(JsonReader reader, Composition composition) {
        String name = null;
        // Stays -1 until "p" is read. "k" is parsed with the current count, so "p" must come
        // before "k" in the object.
        int colorPoints = -1;
        GradientType gradientType = null;
        AnimatableGradientColorValue color = null;
        AnimatableIntegerValue opacity = null;
        AnimatablePointValue startPoint = null;
        AnimatablePointValue endPoint = null;
        AnimatableFloatValue width = null;
        StrokeStyle.LineCap lineCap = null;
        StrokeStyle.LineJoin lineJoin = null;
        float miterLimit = 0f;
        AnimatableFloatValue dashOffset = null;
        boolean hidden = false;
        // Starts empty and stays empty without a "d" key, so the stroke never gets a null dash
        // list.
        List<AnimatableFloatValue> lineDashPattern = new ArrayList<>();

        while (reader.hasNext()) {
            // A name not in the list falls to default and is skipped.
            switch (reader.selectName(GRADIENT_STROKE_NAMES)) {
                case 0:
                    name = reader.nextString();
                    break;
                case 1:
                    // The "g" value is an object, opened and closed here so the outer loop resumes
                    // at the next stroke key.
                    reader.beginObject();
                    while(reader.hasNext()) {
                        switch (reader.selectName(POINTS_NAMES)){
                            case 0:
                                colorPoints = reader.nextInt();
                                break;
                            case 1:
                                color = AnimatableValueParser.parseGradientColor(reader, composition, colorPoints);
                                break;
                            default:
                                // Skipping the name and then its value drops an unknown key whole
                                // and keeps the reader aligned.
                                reader.skipName();
                                reader.skipValue();
                        }
                    }
                    reader.endObject();
                    break;
                case 2:
                    opacity = AnimatableValueParser.parseInteger(reader, composition);
                    break;
                case 3:
                    // Any value other than 1 gives RADIAL.
                    gradientType = reader.nextInt() == 1 ? GradientType.LINEAR : GradientType.RADIAL;
                    break;
                case 4:
                    startPoint = AnimatableValueParser.parsePoint(reader, composition);
                    break;
                case 5:
                    endPoint = AnimatableValueParser.parsePoint(reader, composition);
                    break;
                case 6:
                    // Width goes through the scaled float parser, as dash values do; miterLimit is
                    // read raw.
                    width = AnimatableValueParser.parseScaledFloat(reader, composition);
                    break;
                case 7:
                    // "lc" and "lj" are 1-based. A 0 or a value above the enum size throws
                    // ArrayIndexOutOfBoundsException, which leaves parse.
                    lineCap = StrokeStyle.LineCap.values()[reader.nextInt() - 1];
                    break;
                case 8:
                    // Same 1-based lookup as "lc": for example, 2 picks LineJoin.values()[1].
                    lineJoin = StrokeStyle.LineJoin.values()[reader.nextInt() - 1];
                    break;
                case 9:
                    // Read as a plain double and narrowed to float, with no scaling.
                    miterLimit = (float) reader.nextDouble();
                    break;
                case 10:
                    hidden = reader.nextBoolean();
                    break;
                case 11:
                    // Each element of the array is one object with a kind "n" and a value "v".
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Reset for each element so one entry's kind or value never carries into
                        // the next.
                        String n = null;
                        AnimatableFloatValue c = null;
                        reader.beginObject();
                        while(reader.hasNext()) {
                            switch (reader.selectName(VALUE_NAMES)) {
                              case 0:
                                n = reader.nextString();
                                break;
                              case 1:
                                c = AnimatableValueParser.parseScaledFloat(reader, composition);
                                break;
                              default:
                                reader.skipName();
                                reader.skipValue();
                            }

                        }
                        reader.endObject();
                        // An "o" entry sets the dash offset. "d" and "g" entries are
                        // collected into lineDashPattern and flag a dash pattern on the
                        // composition. Entries with other names are dropped.
                        if (n.equals("o")) {
                          dashOffset = c;
                        } else if (n.equals("d") || n.equals("g")) {
                          composition.setHasDashPattern(true);
                          lineDashPattern.add(c);
                        }
                    }
                    reader.endArray();
                    // A single entry is duplicated so the list holds a pair, e.g. [c] becomes [c,
                    // c]. An empty list stays empty.
                    if (lineDashPattern.size() == 1) {
                        lineDashPattern.add(lineDashPattern.get(0));
                    }
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }


        // Keys absent from the JSON pass null, or miterLimit 0 and hidden false.
        return new GradientStroke(name, gradientType, color, opacity, startPoint, endPoint, width, lineCap, lineJoin, miterLimit, lineDashPattern, dashOffset, hidden);
    }
}
