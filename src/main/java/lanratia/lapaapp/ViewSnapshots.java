/*
 * Captures a view as a bitmap placed in a scene root's coordinates, and also holds two animation
 * helpers. createSnapshotView builds a matrix from the view's space into sceneRoot's space.
 * renderBitmap draws the view through that matrix into a bitmap capped at MAX_BITMAP_PIXELS, which
 * is then put in a new ImageView laid out at the mapped bounds.
 */
package lanratia.lapaapp;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ViewSnapshots {
	public static final boolean IS_API_19_OR_LATER = Build.VERSION.SDK_INT >= 19;
	public static final boolean OVERLAY_ENABLED = true;
	public static final boolean IS_API_28_OR_LATER = Build.VERSION.SDK_INT >= 28;
	/**
	 * Cap on bitmap area of 1,048,576 pixels. renderBitmap scales larger bounds down evenly on
	 * both axes.
	 */
	public static final int MAX_BITMAP_PIXELS = 1024 * 1024;

	public static View createSnapshotView(ViewGroup sceneRoot, View view, View parent) {
		Matrix matrix = new Matrix();
		// Starting from the negated parent scroll keeps scrolled content where it appears. The
		// view-to-global and global-to-sceneRoot steps then place it in scene root coordinates.
		matrix.setTranslate(-parent.getScrollX(), -parent.getScrollY());
		view.transformMatrixToGlobal(matrix);
		sceneRoot.transformMatrixToLocal(matrix);
		RectF bounds = new RectF(0, 0, view.getWidth(), view.getHeight());
		matrix.mapRect(bounds);
		int left = Math.round(bounds.left);
		int top = Math.round(bounds.top);
		int right = Math.round(bounds.right);
		int bottom = Math.round(bounds.bottom);
		ImageView snapshot = new ImageView(view.getContext());
		// After capping, the bitmap can be smaller than the bounds, and CENTER_CROP scales it to
		// fill them. With a null bitmap the view stays empty but is still laid out.
		snapshot.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Bitmap bitmap = renderBitmap(view, matrix, bounds, sceneRoot);
		if (bitmap != null) {
			snapshot.setImageBitmap(bitmap);
		}
		int widthSpec = View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY);
		snapshot.measure(widthSpec, heightSpec);
		snapshot.layout(left, top, right, bottom);
		return snapshot;
	}

	public static Bitmap renderBitmap(View view, Matrix matrix, RectF bounds, ViewGroup sceneRoot) {
		boolean viewRemoved = false;
		boolean removedFromSceneRoot = false;
		if (IS_API_19_OR_LATER) {
			// removedFromSceneRoot is true when sceneRoot is attached, and a detached view is
			// drawn only in that case. Below API 19 both flags stay false and the overlay path is
			// skipped.
			viewRemoved = !view.isAttachedToWindow();
			if (sceneRoot != null) {
				removedFromSceneRoot = sceneRoot.isAttachedToWindow();
			}
		}
		ViewGroup parent = null;
		int index = 0;
		// A detached view is drawn through the scene root's overlay and put back afterwards.
		if (OVERLAY_ENABLED && viewRemoved) {
			if (!removedFromSceneRoot) {
				return null;
			}
			// Adding a view to the overlay takes it from its parent, so the parent and index are
			// saved to put it back in the same slot.
			parent = (ViewGroup) view.getParent();
			index = parent.indexOfChild(view);
			sceneRoot.getOverlay().add(view);
		}
		int bitmapWidth = Math.round(bounds.width());
		int bitmapHeight = Math.round(bounds.height());
		Bitmap bitmap = null;
		if (bitmapWidth > 0 && bitmapHeight > 0) {
			// Example: 2048 x 1024 bounds give scale 1048576 / 2097152 = 0.5 and a 1024 x 512
			// bitmap. Any area up to the cap keeps scale 1.
			float scale = Math.min(1, (float) MAX_BITMAP_PIXELS / (bitmapWidth * bitmapHeight));
			bitmapWidth = Math.round(bitmapWidth * scale);
			bitmapHeight = Math.round(bitmapHeight * scale);
			matrix.postTranslate(-bounds.left, -bounds.top);
			matrix.postScale(scale, scale);
			if (IS_API_28_OR_LATER) {
				Picture picture = new Picture();
				Canvas picCanvas = picture.beginRecording(bitmapWidth, bitmapHeight);
				picCanvas.concat(matrix);
				view.draw(picCanvas);
				picture.endRecording();
				bitmap = Bitmap.createBitmap(picture);
			} else {
				bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
				Canvas bitmapCanvas = new Canvas(bitmap);
				bitmapCanvas.concat(matrix);
				view.draw(bitmapCanvas);
			}
		}
		if (OVERLAY_ENABLED && viewRemoved) {
			sceneRoot.getOverlay().remove(view);
			parent.addView(view, index);
		}
		return bitmap;
	}

	/**
	 * Either argument may be null. If both are null the result is null; if both are present they
	 * are wrapped in a set that plays them together.
	 */
	public static Animator mergeAnimators(Animator animator1, Animator animator2) {
		if (animator1 == null) {
			return animator2;
		} else if (animator2 == null) {
			return animator1;
		} else {
			AnimatorSet set = new AnimatorSet();
			set.playTogether(animator1, animator2);
			return set;
		}
	}

	/**
	 * Blends each of the nine matrix values linearly: a translation from 0 to 100 at fraction 0.25
	 * gives 25. Every call returns the same mTempMatrix, so a caller must copy it before the next
	 * evaluate.
	 */
	static class MatrixEvaluator implements TypeEvaluator<Matrix> {
		public final float[] mTempStartValues = new float[9];
		public final float[] mTempEndValues = new float[9];
		public final Matrix mTempMatrix = new Matrix();

		public MatrixEvaluator() {}

		@Override
		public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
			startValue.getValues(mTempStartValues);
			endValue.getValues(mTempEndValues);
			for (int i = 0; i < 9; i++) {
				float diff = mTempEndValues[i] - mTempStartValues[i];
				mTempEndValues[i] = mTempStartValues[i] + (fraction * diff);
			}
			mTempMatrix.setValues(mTempEndValues);
			return mTempMatrix;
		}
	}
}
