/*
 * Parses a shape path from JSON into ShapeData. The result holds a start point, a closed flag from
 * "c", and CubicCurve segments built from the "v", "i" and "o" point lists, each read by
 * JsonUtils.jsonToPoints at the given scale. Segment k ends at vertex k. Its control points come
 * from MiscUtils.addPoints of vertex k-1 and "o" point k-1, and of vertex k and "i" point k.
 */
package lanratia.lapaapp;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShapePathParser implements ValueParser<ShapeData> {
    public static final ShapePathParser INSTANCE = new ShapePathParser();

    public static final JsonReader.Options PROPERTY_NAMES = JsonReader.Options.of("c", "v", "i", "o");

    @Override
    public ShapeData getValue(JsonReader jsonReader, float scale) {
        // The object may arrive wrapped in an array; only one object is read, and the array is
        // closed below only if its end comes next.
        if (jsonReader.peek() == JsonReader.Token.BEGIN_ARRAY) {
            jsonReader.beginArray();
        }
        jsonReader.beginObject();
        List<PointF> list = null;
        List<PointF> list2 = null;
        List<PointF> list3 = null;
        boolean closed = false;
        while (jsonReader.hasNext()) {
            // selectName gives the index into PROPERTY_NAMES, 0 to 3; on any other result the name
            // and its value are skipped.
            int i = jsonReader.selectName(PROPERTY_NAMES);
            if (i != 0) {
                if (i != 1) {
                    if (i != 2) {
                        if (i != 3) {
                            jsonReader.skipName();
                            jsonReader.skipValue();
                        }
                        else {
                            list3 = JsonUtils.jsonToPoints(jsonReader, scale);
                        }
                    }
                    else {
                        list2 = JsonUtils.jsonToPoints(jsonReader, scale);
                    }
                }
                else {
                    list = JsonUtils.jsonToPoints(jsonReader, scale);
                }
            }
            else {
                closed = jsonReader.nextBoolean();
            }
        }
        jsonReader.endObject();
        if (jsonReader.peek() == JsonReader.Token.END_ARRAY) {
            jsonReader.endArray();
        }
        PointF p;
        PointF pointF;
        PointF p2;
        CubicCurve curve;
        if (list != null && list2 != null && list3 != null) {
            // No vertices yields an open shape at the origin with no curves, even if "c" was true.
            if (list.isEmpty()) {
                return new ShapeData(new PointF(0.0f, 0.0f), false, Collections.emptyList());
            }
            int curveOfPoints = list.size();
            PointF initialPoint = list.get(0);
            ArrayList arrayList2 = new ArrayList(curveOfPoints);
            // The "i" and "o" lists need at least as many points as "v", or get throws
            // IndexOutOfBoundsException.
            for (int i2 = 1; i2 < curveOfPoints; i2++) {
                pointF = list.get(i2);
                p = list.get(i2 - 1);
                p2 = list3.get(i2 - 1);
                PointF inTangent = list2.get(i2);
                PointF controlPoint1 = MiscUtils.addPoints(p, p2);
                PointF controlPoint2 = MiscUtils.addPoints(pointF, inTangent);
                curve = new CubicCurve(controlPoint1, controlPoint2, pointF);
                arrayList2.add(curve);
            }
            // Closing adds a last curve from the final vertex back to vertex 0; with 3 vertices
            // the loop gives 2 curves and this makes 3, matching the list's initial capacity.
            if (closed) {
                pointF = list.get(0);
                p = list.get(curveOfPoints - 1);
                p2 = list3.get(curveOfPoints - 1);
                PointF inTangent2 = list2.get(0);
                PointF controlPoint3 = MiscUtils.addPoints(p, p2);
                PointF controlPoint4 = MiscUtils.addPoints(pointF, inTangent2);
                curve = new CubicCurve(controlPoint3, controlPoint4, pointF);
                arrayList2.add(curve);
            }
            return new ShapeData(initialPoint, closed, arrayList2);
        }
        throw new IllegalArgumentException("Shape data was missing information.");
    }
}
