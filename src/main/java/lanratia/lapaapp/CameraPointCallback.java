package lanratia.lapaapp;

/**
 * When invoked, passes the stored x and y to drawable. The event is ignored.
 */
public class CameraPointCallback implements Gt.b {
	public final Gt drawable;
	public final float x;
	public final float y;

	public CameraPointCallback(Gt drawable, float x, float y) {
		this.drawable = drawable;
		this.x = x;
		this.y = y;
	}

	@Override
	public void a(dt event) {
		drawable.a(x, y);
	}
}
