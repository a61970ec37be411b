/*
 * draw paints through the parent's matrix and alpha; getBounds writes into the caller's outBounds
 * rather than returning a new rectangle.
 */
package lanratia.lapaapp;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/** A content that draws itself. */
public interface DrawContent extends Content {
    void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha);

    void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents);
}
