/*
 * Deferred task that, when run with a composition, limits the drawable's playback to the progress
 * range from x to y.
 */
package lanratia.lapaapp;

public class CameraPointCallback implements LottieDrawable.LazyCompositionTask {
	public final LottieDrawable drawable;
	public final float x;
	public final float y;

	public CameraPointCallback(LottieDrawable drawable, float x, float y) {
		this.drawable = drawable;
		this.x = x;
		this.y = y;
	}

	@Override
	public void run(Composition composition) {
		drawable.setMinAndMaxProgress(x, y);
	}
}
