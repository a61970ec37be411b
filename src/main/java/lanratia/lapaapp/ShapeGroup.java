package lanratia.lapaapp;

import java.util.Arrays;
import java.util.List;

/**
 * Holds a name, a list of shapes and a hidden flag. The list is stored as passed in, not copied.
 */
public class ShapeGroup implements mv {
	public final List<mv> b;
	public final String a;
	public final boolean c;

	public ShapeGroup(String name, List<mv> shapes, boolean hidden) {
		this.a = name;
		this.b = shapes;
		this.c = hidden;
	}

	public List<mv> a() {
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
	public Zt a(Gt drawable, Gv layer) {
		return new _t(drawable, layer, this);
	}
}
