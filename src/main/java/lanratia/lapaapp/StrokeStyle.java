/*
 * Maps the stroke's cap and join enums onto Android's Paint.Cap and Paint.Join.
 */
package lanratia.lapaapp;

import android.graphics.Paint;

/** The cap and join of a stroke's lines, as the animation numbers them from 1. */
public class StrokeStyle {

    public enum LineCap {
        BUTT, ROUND, UNKNOWN;

        public Paint.Cap toPaintCap() {
            switch (this) {
                case BUTT:
                    return Paint.Cap.BUTT;
                case ROUND:
                    return Paint.Cap.ROUND;
                // UNKNOWN, and any other value, falls back to a square cap.
                default:
                    return Paint.Cap.SQUARE;
            }
        }
    }

    public enum LineJoin {
        MITER, ROUND, BEVEL;

        public Paint.Join toPaintJoin() {
            switch (this) {
                case ROUND:
                    return Paint.Join.ROUND;
                case BEVEL:
                    return Paint.Join.BEVEL;
                // MITER is reached through this default branch.
                default:
                    return Paint.Join.MITER;
            }
        }
    }
}
