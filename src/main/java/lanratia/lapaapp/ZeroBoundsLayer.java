/*
 * A layer that draws nothing and reports empty bounds.
 */
package lanratia.lapaapp;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public class ZeroBoundsLayer extends BaseLayer {
    public ZeroBoundsLayer(LottieDrawable drawable, LayerModel layerModel) {
        super(drawable, layerModel);
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        super.getBounds(outBounds, parentMatrix, applyParents);
        // The base computation still runs first; its result is then replaced with an empty
        // rectangle at the origin.
        outBounds.set(0.0f, 0.0f, 0.0f, 0.0f);
    }

    @Override
    public void drawLayer(Canvas canvas, Matrix currentMatrix, int alpha) {
    }
}
