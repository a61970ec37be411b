/*
 * A Paint fixed to stroke style, for drawing text outlines.
 */
package lanratia.lapaapp;

import android.graphics.Paint;

/** Paints a text layer's text outline. */
public class StrokeTextPaint extends Paint {
    public StrokeTextPaint(TextLayer layer, int flags) {
        super(flags);
        setStyle(Style.STROKE);
    }
}
