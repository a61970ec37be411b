/*
 * Static pass-throughs to Lottie's Utils, so callers in this package get the curve key, the
 * density and the matrix scale without importing that class.
 */
package lanratia.lapaapp;

import android.graphics.Matrix;
import com.airbnb.lottie.utils.Utils;

/** Screen density and matrix scale of the drawing, and the cache key of an interpolator's curve. */
public class CurveHashing {

    /** Key of a cubic easing curve given by its two control points. */
    public static int hashFor(float x1, float y1, float x2, float y2) {
        return Utils.hashFor(x1, y1, x2, y2);
    }

    public static float dpScale() {
        return Utils.dpScale();
    }

    /** The matrix's scale of a unit diagonal, so stroke widths follow the zoom. */
    public static float getScale(Matrix matrix) {
        return Utils.getScale(matrix);
    }
}
