package lanratia.lapaapp;

import android.graphics.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses an animated property, {"k": value} or {"k": [keyframe, ...]}, into its keyframes and
 * the animatable value of its type. Lengths are scaled from the animation's pixels to the
 * screen's (dp); opacities, colours and angles are not.
 */
public class AnimatableValueParser {
    private static final JsonReader.Options NAMES = JsonReader.Options.of("k");
    private static final JsonReader.Options DOCUMENT_NAMES = JsonReader.Options.of(
            "t", "f", "s", "j", "tr", "lh", "ls", "fc", "sc", "sw", "of");

    public static AnimatableFloatValue parseFloat(JsonReader reader, Composition composition,
            boolean isDp) {
        return new AnimatableFloatValue(parse(reader, composition,
                isDp ? CurveHashing.dpScale() : 1f,
                (in, scale) -> JsonUtils.valueFromObject(in) * scale));
    }

    /** A length: a float scaled to dp. */
    public static AnimatableFloatValue parseScaledFloat(JsonReader reader,
            Composition composition) {
        return parseFloat(reader, composition, true);
    }

    public static AnimatableIntegerValue parseInteger(JsonReader reader,
            Composition composition) {
        return new AnimatableIntegerValue(parse(reader, composition, 1f,
                (in, scale) -> Math.round(JsonUtils.valueFromObject(in) * scale)));
    }

    public static AnimatablePointValue parsePoint(JsonReader reader,
            Composition composition) {
        return new AnimatablePointValue(
                parse(reader, composition, CurveHashing.dpScale(), PointFParser.PARSER));
    }

    public static AnimatableColorValue parseColor(JsonReader reader, Composition composition) {
        return new AnimatableColorValue(parse(reader, composition, 1f, ColorIntParser.INSTANCE));
    }

    /**
     * colorPoints stops of [position, r, g, b], then optional opacity stops of [position, alpha];
     * -1 counts the colour stops from the data.
     */
    public static AnimatableGradientColorValue parseGradientColor(JsonReader reader,
            Composition composition, int colorPoints) {
        return new AnimatableGradientColorValue(parse(reader, composition, 1f,
                (in, scale) -> readGradient(in, colorPoints)));
    }

    public static PathShapeData parseShapeData(JsonReader reader, Composition composition) {
        return new PathShapeData(parse(reader, composition, CurveHashing.dpScale(),
                ShapePathParser.INSTANCE));
    }

    /** A text layer's documents: text, font, size, justification, spacing and colours. */
    public static PathShapeData parseDocumentData(JsonReader reader, Composition composition) {
        return new PathShapeData(parse(reader, composition, 1f,
                (in, scale) -> readDocument(in)));
    }

    /**
     * The keyframes of one property. Each keyframe ends where the next starts and, without an
     * end value, ends on the next one's start value; a closing keyframe that holds no values is
     * dropped. An expression (a string) gives no keyframes.
     */
    public static <T> List<Keyframe<T>> parse(JsonReader reader, Composition composition,
            float scale, ValueParser<T> valueParser) {
        List<Keyframe<T>> keyframes = new ArrayList<>();
        if (reader.peek() == JsonReader.Token.STRING) {
            composition.addWarning("Lottie doesn't support expressions.");
            reader.skipValue();
            return keyframes;
        }
        reader.beginObject();
        while (reader.hasNext()) {
            if (reader.selectName(NAMES) != 0) {
                reader.skipName();
                reader.skipValue();
            } else if (reader.peek() != JsonReader.Token.BEGIN_ARRAY) {
                keyframes.add(KeyframeValueParser.parseKeyframe(reader, composition, scale,
                        valueParser, false));
            } else {
                reader.beginArray();
                if (reader.peek() == JsonReader.Token.NUMBER) {
                    // A static value that is itself an array of numbers.
                    keyframes.add(KeyframeValueParser.parseKeyframe(reader, composition, scale,
                            valueParser, false));
                } else {
                    while (reader.hasNext()) {
                        keyframes.add(KeyframeValueParser.parseKeyframe(reader, composition, scale,
                                valueParser, true));
                    }
                }
                reader.endArray();
            }
        }
        reader.endObject();
        setEndFrames(keyframes);
        return keyframes;
    }

    public static <T> void setEndFrames(List<Keyframe<T>> keyframes) {
        for (int i = 0; i < keyframes.size() - 1; i++) {
            Keyframe<T> keyframe = keyframes.get(i);
            Keyframe<T> next = keyframes.get(i + 1);
            keyframe.endFrame = next.startFrame;
            if (keyframe.endValue == null && next.startValue != null) {
                keyframe.endValue = next.startValue;
            }
        }
        if (keyframes.size() > 1) {
            Keyframe<T> last = keyframes.get(keyframes.size() - 1);
            if (last.startValue == null || last.endValue == null) {
                keyframes.remove(last);
            }
        }
    }

    private static GradientColor readGradient(JsonReader reader, int colorPoints) {
        List<Float> array = new ArrayList<>();
        boolean isArray = reader.peek() == JsonReader.Token.BEGIN_ARRAY;
        if (isArray) {
            reader.beginArray();
        }
        while (reader.hasNext()) {
            array.add((float) reader.nextDouble());
        }
        if (isArray) {
            reader.endArray();
        }
        int points = colorPoints == -1 ? array.size() / 4 : colorPoints;
        float[] positions = new float[points];
        int[] colors = new int[points];
        for (int i = 0; i < points; i++) {
            positions[i] = array.get(i * 4);
            colors[i] = Color.argb(255, (int) (array.get(i * 4 + 1) * 255),
                    (int) (array.get(i * 4 + 2) * 255), (int) (array.get(i * 4 + 3) * 255));
        }
        // Opacity stops [position, alpha] follow the colour stops; each colour stop takes the
        // opacity at its position.
        int opacityStart = points * 4;
        if (array.size() >= opacityStart + 2) {
            for (int i = 0; i < points; i++) {
                float alpha = opacityAt(array, opacityStart, positions[i]);
                colors[i] = Color.argb(Math.round(alpha * 255), Color.red(colors[i]),
                        Color.green(colors[i]), Color.blue(colors[i]));
            }
        }
        return new GradientColor(positions, colors);
    }

    private static float opacityAt(List<Float> array, int start, float position) {
        float previousPosition = array.get(start);
        float previousAlpha = array.get(start + 1);
        if (position <= previousPosition) {
            return previousAlpha;
        }
        for (int i = start + 2; i + 1 < array.size(); i += 2) {
            float stopPosition = array.get(i);
            float stopAlpha = array.get(i + 1);
            if (position <= stopPosition) {
                float fraction = (position - previousPosition) / (stopPosition - previousPosition);
                return MiscUtils.lerp(previousAlpha, stopAlpha, fraction);
            }
            previousPosition = stopPosition;
            previousAlpha = stopAlpha;
        }
        return previousAlpha;
    }

    private static ShapeData readDocument(JsonReader reader) {
        String text = null;
        String fontName = null;
        float size = 0f;
        ShapeData.Justification justification = ShapeData.Justification.CENTER;
        int tracking = 0;
        float lineHeight = 0f;
        float baselineShift = 0f;
        int fillColor = 0;
        int strokeColor = 0;
        float strokeWidth = 0f;
        boolean strokeOverFill = true;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.selectName(DOCUMENT_NAMES)) {
                case 0:
                    text = reader.nextString();
                    break;
                case 1:
                    fontName = reader.nextString();
                    break;
                case 2:
                    size = (float) reader.nextDouble();
                    break;
                case 3:
                    int j = reader.nextInt();
                    justification = j > ShapeData.Justification.CENTER.ordinal() || j < 0
                            ? ShapeData.Justification.CENTER : ShapeData.Justification.values()[j];
                    break;
                case 4:
                    tracking = reader.nextInt();
                    break;
                case 5:
                    lineHeight = (float) reader.nextDouble();
                    break;
                case 6:
                    baselineShift = (float) reader.nextDouble();
                    break;
                case 7:
                    fillColor = JsonUtils.jsonToColor(reader);
                    break;
                case 8:
                    strokeColor = JsonUtils.jsonToColor(reader);
                    break;
                case 9:
                    strokeWidth = (float) reader.nextDouble();
                    break;
                case 10:
                    strokeOverFill = reader.nextBoolean();
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }
        reader.endObject();
        return new ShapeData(text, fontName, size, justification, tracking, lineHeight,
                baselineShift, fillColor, strokeColor, strokeWidth, strokeOverFill);
    }
}
