/*
 * Path motion that bends each transition along a pattern path. setPath normalizes the pattern into
 * unitPath, which runs from (0, 0) to (1, 0). getPath(start, end) then scales, rotates and moves
 * that unit path so it spans the two given points. Without a pattern the unit path is a straight
 * line. The matrix field is shared by both methods and reset by each call.
 */
package lanratia.lapaapp;

import androidx.core.content.res.TypedArrayUtils;
import androidx.core.graphics.PathParser;
import androidx.transition.PathMotion;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;

public class PatternMotion extends PathMotion {

    public final Path unitPath = new Path();
    public final Matrix matrix = new Matrix();
    /**
     * Holds the pattern as it was given, while unitPath holds its normalized copy.
     */
    public Path path;

    public PatternMotion() {
        unitPath.lineTo(1, 0);
        path = unitPath;
    }

    public Path getPath() {
        return path;
    }

    /**
     * Pattern from (2, 3) to (2, 7): translating the start to the origin gives (0, 4), scaling by
     * 1/4 gives (0, 1), and rotating by -90 degrees maps the end to (1, 0).
     */
    public void setPath(Path patternPath) {
        // Map the pattern so that it runs from (0, 0) to (1, 0).
        final PathMeasure pathMeasure = new PathMeasure(patternPath, false);
        float contourLength = pathMeasure.getLength();
        final float[] tempP = new float[2];
        pathMeasure.getPosTan(contourLength, tempP, null);
        final float endX = tempP[0];
        final float endY = tempP[1];
        pathMeasure.getPosTan(0, tempP, null);

        final float startX = tempP[0];
        final float startY = tempP[1];
        // A pattern that ends where it starts has distance 0, so the scale 1 / distance cannot be
        // computed; such patterns are rejected.
        if (startX == endX && startY == endY) {
            throw new IllegalArgumentException("pattern must not end at the starting point");
        }

        matrix.setTranslate(-startX, -startY);
        float dx = endX - startX;
        float dy = endY - startY;
        float distance = hypot(dx, dy);
        float scale = 1 / distance;
        matrix.postScale(scale, scale);

        final double angle = Math.atan2(dy, dx);
        matrix.postRotate((float) Math.toDegrees(-angle));
        patternPath.transform(matrix, unitPath);
        path = patternPath;
    }

    /**
     * Reads patternPathData from XML attributes and fails when it is missing; the typed array is
     * recycled even when parsing throws.
     */
    public PatternMotion(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, TransitionAttrs.patternPathMotionAttrs);

        try {
            final String pathData = TypedArrayUtils.getNamedString(array, (XmlPullParser) attrs,
                    "patternPathData", 0);
            if (pathData == null) {
                throw new RuntimeException("pathData must be supplied for patternPathMotion");
            }
            setPath(PathParser.createPathFromPathData(pathData));
        } finally {
            array.recycle();
        }
    }

    public PatternMotion(Path patternPath) {
        setPath(patternPath);
    }

    /**
     * Reverses the normalization: from (10, 10) to (10, 30), distance 20 and angle 90 degrees move
     * the unit end (1, 0) to (20, 0), then to (0, 20), then to (10, 30).
     */
    @Override
    public Path getPath(float startX, float startY, float endX, float endY) {
        final float dx = endX - startX;
        final float dy = endY - startY;
        final float distance = hypot(dx, dy);
        final double angle = Math.atan2(dy, dx);

        // Perform all transformations at once to restore points.
        matrix.setScale(distance, distance);
        matrix.postRotate((float) Math.toDegrees(angle));
        matrix.postTranslate(startX, startY);

        final Path path = new Path();
        unitPath.transform(matrix, path);
        return path;
    }

    /**
     * Euclidean length of (x, y), for example 5 for (3, 4).
     */
    public static float hypot(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

}
