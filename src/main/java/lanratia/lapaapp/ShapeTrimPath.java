/*
 * Immutable model of one trim item read from the animation data. toContent turns it into a
 * TrimPathContent tied to a layer, and that content reads start, end and offset.
 */
package lanratia.lapaapp;

/**
 * A trim of the paths in its group: start and end in percent of the path length, offset in
 * degrees. Simultaneous trims cut each path on its own, individual ones the paths one after
 * another as a stroke draws them.
 */
public class ShapeTrimPath implements ContentFactory {

    public enum Type {
        SIMULTANEOUSLY,
        INDIVIDUALLY;

        /**
         * Maps the numeric id from the data. Only 1 and 2 are accepted; any other value, such as 0
         * or 3, throws IllegalArgumentException rather than falling back to a default.
         */
        public static Type forId(int id) {
            switch (id) {
                case 1:
                    return SIMULTANEOUSLY;
                case 2:
                    return INDIVIDUALLY;
                default:
                    throw new IllegalArgumentException("Unknown trim path type " + id);
            }
        }
    }

    public final String name;
    public final Type type;
    public final AnimatableFloatValue start;
    public final AnimatableFloatValue end;
    public final AnimatableFloatValue offset;
    public final boolean hidden;

    public ShapeTrimPath(String name, Type type, AnimatableFloatValue start,
            AnimatableFloatValue end, AnimatableFloatValue offset, boolean hidden) {
        this.name = name;
        this.type = type;
        this.start = start;
        this.end = end;
        this.offset = offset;
        this.hidden = hidden;
    }

    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        // Each call creates a new content, so every layer built from this model gets its own
        // TrimPathContent.
        return new TrimPathContent(layer, this);
    }
}
