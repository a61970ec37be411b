/*
 * Holds either path geometry, passed to the parent class, or a text document in its own public
 * fields. The no-arg form leaves both unset; ShapeAnimator uses it as the reused target of
 * interpolateBetween. A null text field marks a path value, and only those are interpolated.
 */
package lanratia.lapaapp;

import android.graphics.PointF;
import com.airbnb.lottie.model.CubicCurveData;
import java.util.List;

/**
 * The value of a shape keyframe: a path's start point, closed flag and cubic curves (the Lottie
 * library's shape data does the path work). A text layer's keyframes hold its text document in
 * the same type: the text and how it is set.
 */
public class ShapeData extends com.airbnb.lottie.model.content.ShapeData {

    /** Ordinals matter: the text layer moves a line left by its width for 1, half of it for 2. */
    public enum Justification {
        /**
         * Ordinals are LEFT_ALIGN 0, RIGHT_ALIGN 1 and CENTER 2. So a 40-wide line moves by 40
         * when right-aligned and by 20 when centred. Inserting or reordering constants changes
         * these shifts.
         */
        LEFT_ALIGN,
        RIGHT_ALIGN,
        CENTER
    }

    public String text;
    public String fontName;
    public float size;
    public Justification justification;
    public int tracking;
    public float lineHeight;
    public float baselineShift;
    public int color;
    public int strokeColor;
    public float strokeWidth;
    public boolean strokeOverFill;

    public ShapeData() {
    }

    public ShapeData(PointF initialPoint, boolean closed, List<CubicCurveData> curves) {
        super(initialPoint, closed, curves);
    }

    /** A text document. */
    public ShapeData(String text, String fontName, float size, Justification justification,
            int tracking, float lineHeight, float baselineShift, int color, int strokeColor,
            float strokeWidth, boolean strokeOverFill) {
        // The parent's no-arg constructor runs implicitly, so a text document carries no path
        // geometry.
        this.text = text;
        this.fontName = fontName;
        this.size = size;
        this.justification = justification;
        this.tracking = tracking;
        this.lineHeight = lineHeight;
        this.baselineShift = baselineShift;
        this.color = color;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.strokeOverFill = strokeOverFill;
    }
}
