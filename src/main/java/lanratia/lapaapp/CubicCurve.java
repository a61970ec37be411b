/*
 * Adds nothing to Lottie's CubicCurveData; the constructor passes the two control points and the
 * end vertex straight to it.
 */
package lanratia.lapaapp;

import android.graphics.PointF;
import com.airbnb.lottie.model.CubicCurveData;

/** One cubic segment of a shape path: two control points and the vertex it ends on. */
public class CubicCurve extends CubicCurveData {
    public CubicCurve(PointF controlPoint1, PointF controlPoint2, PointF vertex) {
        super(controlPoint1, controlPoint2, vertex);
    }
}
