package lanratia.lapaapp;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A layer that reports empty bounds and draws nothing.
 */
public class ZeroBoundsLayer extends BaseLayer {
    public ZeroBoundsLayer(LottieDrawable drawable, BlendMode blendMode) {
        super(drawable, blendMode);
    }

    @Override
    public void updateBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        // Base bookkeeping runs first; only then are the bounds forced to zero.
        super.updateBounds(outBounds, parentMatrix, applyParents);
        outBounds.set(0.0f, 0.0f, 0.0f, 0.0f);
    }

    @Override
    public void drawNothing(Canvas canvas, Matrix currentMatrix, int alpha) {
    }
}
