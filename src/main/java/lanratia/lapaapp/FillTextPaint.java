/*
 * A Paint that starts with the given flags and the FILL style, so text drawn with it is filled,
 * not outlined.
 */
package lanratia.lapaapp;

import android.graphics.Paint;

/** Paints a text layer's text fill. */
public class FillTextPaint extends Paint {
    public FillTextPaint(TextLayer layer, int flags) {
        super(flags);
        setStyle(Style.FILL);
    }
}
