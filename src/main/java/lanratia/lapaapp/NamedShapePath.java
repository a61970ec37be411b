/*
 * Holds one named, indexed shape path with a hidden flag and turns it into drawable content.
 * toContent builds a ShapeContent for the given drawable and layer from this object. toString
 * shows only the name and index.
 */
package lanratia.lapaapp;

public class NamedShapePath implements ContentFactory {
    public final String name;
    public final int index;
    public final PathShapeData shape;
    public final boolean hidden;
    public NamedShapePath(String name, int index, PathShapeData shape, boolean hidden) {
        this.name = name;
        this.index = index;
        this.shape =shape;
        this.hidden = hidden;
    }

    public String getName() {
        return this.name;
    }

    public PathShapeData getShape() {
        return this.shape;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    @Override
    public String toString() {
        return "ShapePath{name=" + this.name + ", index=" + this.index + '}';
    }

    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        return new ShapeContent(drawable, layer, this);
    }
}
