/*
 * Shared JSON value parser that reads a PointF through JsonUtils.jsonToPoint, passing the caller's
 * scale on unchanged.
 */
package lanratia.lapaapp;

import android.graphics.PointF;

public class PointFParser implements ValueParser<PointF> {
    public static final PointFParser PARSER = new PointFParser();

    @Override
    public PointF getValue(JsonReader reader, float scale) {
        return JsonUtils.jsonToPoint(reader, scale);
    }
}
