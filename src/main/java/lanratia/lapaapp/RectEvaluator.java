package lanratia.lapaapp;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

public class RectEvaluator implements TypeEvaluator<Rect> {

    public RectEvaluator() {
    }

    /**
     * When null, a new Rect is returned on every evaluate call. When non-null,
     * this Rect is modified and returned.
     */
    public Rect reuseRect;

    /**
     * Constructs a RectEvaluator that modifies and returns reuseRect on every evaluate() call.
     */
    public RectEvaluator(Rect reuseRect) {
        this.reuseRect = reuseRect;
    }

    @Override
    public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
        // Each edge moves linearly and is truncated toward zero; e.g. left 10 to 30 at fraction
        // 0.25 gives 15.
        int left = startValue.left + (int)((endValue.left - startValue.left) * fraction);
        int top = startValue.top + (int)((endValue.top - startValue.top) * fraction);
        int right = startValue.right + (int)((endValue.right - startValue.right) * fraction);
        int bottom = startValue.bottom + (int)((endValue.bottom - startValue.bottom) * fraction);
        if (reuseRect == null) {
            return new Rect(left, top, right, bottom);
        } else {
            // The returned Rect is shared, so a caller must not keep it past the next evaluate
            // call.
            reuseRect.set(left, top, right, bottom);
            return reuseRect;
        }
    }
}
