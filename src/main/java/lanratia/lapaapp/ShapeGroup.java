/*
 * Holds a named list of content factories and a hidden flag, and toContent builds a ContentGroup
 * from the drawable, the layer and this group itself.
 */
package lanratia.lapaapp;

import java.util.Arrays;
import java.util.List;

public class ShapeGroup implements ContentFactory {
	/**
	 * The list given to the constructor is stored as is, not copied.
	 */
	public final List<ContentFactory> shapes;
	public final String name;
	public final boolean hidden;

	public ShapeGroup(String name, List<ContentFactory> shapes, boolean hidden) {
		this.name = name;
		this.shapes = shapes;
		this.hidden = hidden;
	}

	public List<ContentFactory> getShapes() {
		return shapes;
	}

	public String getName() {
		return name;
	}

	public boolean isHidden() {
		return hidden;
	}

	@Override
	public String toString() {
		// Each shape prints through its own toString, comma-separated in brackets.
		return "ShapeGroup{" + "name='" + name + "' Shapes: " + Arrays.toString(shapes.toArray()) + '}';
	}

	@Override
	public Content toContent(LottieDrawable drawable, BaseLayer layer) {
		return new ContentGroup(drawable, layer, this);
	}
}
