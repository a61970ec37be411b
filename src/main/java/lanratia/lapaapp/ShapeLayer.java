/*
 * Wraps the model's whole shape list in one group named __container at construction. The shapes
 * are therefore turned into content once, not per frame. The layer's only own work is choosing
 * which matrix each forwarded call gets.
 */
package lanratia.lapaapp;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

/**
 * Delegates drawing, bounds and key path lookup to a single container built from the model's
 * shapes.
 */
public class ShapeLayer extends BaseLayer {
	public final ContentGroup layerContainer;

	public ShapeLayer(LottieDrawable lottieDrawable, LayerModel layerModel) {
		super(lottieDrawable, layerModel);


		ShapeGroup lContainer = new ShapeGroup("__container", layerModel.getShapes(), false);

		// Passes this layer in, so the contents built from the shapes belong to this layer and
		// drawable.
		layerContainer = new ContentGroup(lottieDrawable, this, lContainer);

		// Empty before and after lists, since this container has no sibling contents in the layer.
		layerContainer.setContents(Collections.emptyList(), Collections.emptyList());


	}

	@Override
	public void getBounds(RectF parentBounds, Matrix parentMatrix, boolean expensiveUpdate) {
		super.getBounds(parentBounds, parentMatrix, expensiveUpdate);
		// Runs after super, measuring the container against this layer's boundsMatrix.
		layerContainer.getBounds(parentBounds, boundsMatrix, expensiveUpdate);
	}

	@Override
	public void drawLayer(@NonNull Canvas canvas, Matrix parentMatrix, int parentAlpha) {
		// Drawing uses the matrix and alpha exactly as BaseLayer passes them in, unlike getBounds,
		// which uses boundsMatrix.
		layerContainer.draw(canvas, parentMatrix, parentAlpha);
	}

	@Override
	public void resolveChildKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
		// Forwards depth and partial path unchanged, so matches found among the container's
		// contents are added to the same accumulator.
		layerContainer.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath);
	}
}
