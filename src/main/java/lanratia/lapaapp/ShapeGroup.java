package lanratia.lapaapp;

import java.util.Arrays;
import java.util.List;

/**
 * Holds a name, a list of shapes and a hidden flag. The list is stored as passed in, not copied.
 */
public class ShapeGroup implements ContentFactory {
	public final List<ContentFactory> b;
	public final String a;
	public final boolean c;

	public ShapeGroup(String name, List<ContentFactory> shapes, boolean hidden) {
		this.a = name;
		this.b = shapes;
		this.c = hidden;
	}

	public List<ContentFactory> a() {
		return b;
	}

	public String b() {
		return a;
	}

	public boolean c() {
		return c;
	}

	@Override
	public String toString() {
		return "ShapeGroup{" + "name='" + a + "' Shapes: " + Arrays.toString(b.toArray()) + '}';
	}

	@Override
	public Content toContent(LottieDrawable drawable, BaseLayer layer) {
		return new LayerContainer(drawable, layer, this);
	}
}
