/*
 * Static helpers that read points, point lists, colours and single numbers from a JsonReader
 * positioned at the value, and leave the reader just past it. jsonToPoints calls jsonToPoint once
 * for each inner array. The object form of a point calls valueFromObject for each coordinate, so a
 * coordinate may itself be a bare number or an array.
 */
package lanratia.lapaapp;

import android.graphics.Color;
import android.graphics.PointF;
import java.util.ArrayList;
import java.util.List;

/** Reads points and numbers in the shapes the animation JSON gives them. */
public class JsonUtils {

    /**
     * Built once so that each point object matches "x" to index 0 and "y" to index 1 without
     * rebuilding the options.
     */
    private static final JsonReader.Options POINT_NAMES = JsonReader.Options.of("x", "y");

    /**
     * A point written as [x, y], as {"x": .., "y": ..} or as two bare numbers, each coordinate
     * multiplied by scale.
     */
    public static PointF jsonToPoint(JsonReader reader, float scale) {
        switch (reader.peek()) {
            case BEGIN_ARRAY:
                reader.beginArray();
                float x = (float) reader.nextDouble();
                float y = (float) reader.nextDouble();
                // Extra elements after x and y, such as a z, are skipped so that endArray finds
                // the array's end: [1, 2, 3] with scale 2 gives (2, 4).
                while (reader.peek() != JsonReader.Token.END_ARRAY) {
                    reader.skipValue();
                }
                reader.endArray();
                return new PointF(x * scale, y * scale);
            case BEGIN_OBJECT:
                // A coordinate that the object does not contain stays 0.
                float px = 0f;
                float py = 0f;
                reader.beginObject();
                while (reader.hasNext()) {
                    switch (reader.selectName(POINT_NAMES)) {
                        case 0:
                            px = valueFromObject(reader);
                            break;
                        case 1:
                            py = valueFromObject(reader);
                            break;
                        default:
                            // On -1 the unknown name has not been consumed, so it is skipped first
                            // and then its value.
                            reader.skipName();
                            reader.skipValue();
                    }
                }
                reader.endObject();
                return new PointF(px * scale, py * scale);
            case NUMBER:
                // Both numbers come from an array the caller has already opened; its remaining
                // values are skipped, and closing it is left to the caller, as jsonToPoints does.
                float nx = (float) reader.nextDouble();
                float ny = (float) reader.nextDouble();
                while (reader.hasNext()) {
                    reader.skipValue();
                }
                return new PointF(nx * scale, ny * scale);
            default:
                // Any other token, such as a string or null, cannot be read as a point.
                throw new IllegalArgumentException("Unknown point starts with " + reader.peek());
        }
    }

    /** An array of points: [[x, y], [x, y], ...]. */
    public static List<PointF> jsonToPoints(JsonReader reader, float scale) {
        List<PointF> points = new ArrayList<>();
        reader.beginArray();
        // Loops while the next element is an inner array. Each one is opened here, so jsonToPoint
        // sees a number and takes the bare-number branch: [[0, 1], [2, 3]] with scale 1 gives (0,
        // 1) and (2, 3).
        while (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
            reader.beginArray();
            points.add(jsonToPoint(reader, scale));
            reader.endArray();
        }
        reader.endArray();
        return points;
    }

    /** A colour written as [r, g, b] or [r, g, b, a] with channels in 0..1; alpha is dropped. */
    public static int jsonToColor(JsonReader reader) {
        reader.beginArray();
        // Each channel is scaled by 255 and truncated: 0.5 gives 127 and 1.0 gives 255. Any fourth
        // value is skipped below, and the colour is always fully opaque.
        int r = (int) (reader.nextDouble() * 255);
        int g = (int) (reader.nextDouble() * 255);
        int b = (int) (reader.nextDouble() * 255);
        while (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endArray();
        return Color.argb(255, r, g, b);
    }

    /** A number, or the first number of an array ({"x": [3]} is 3). */
    public static float valueFromObject(JsonReader reader) {
        if (reader.peek() == JsonReader.Token.NUMBER) {
            return (float) reader.nextDouble();
        }
        // Any value that is not a number has to be an array here; other tokens fail in beginArray.
        reader.beginArray();
        float value = (float) reader.nextDouble();
        while (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endArray();
        return value;
    }
}
