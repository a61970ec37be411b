package lanratia.lapaapp;

/**
 * Immutable holder for a trim's name, start, end and offset. createContent returns a new
 * PathTrimContent on every call.
 */
public class PathTrimModel implements ContentFactory {

    public final String name;
    public final TransformProperty offset;
    public final AnimatableFloatProperty start;
    public final AnimatableFloatProperty end;
    public final boolean hidden;

    public PathTrimModel(String name, AnimatableFloatProperty start, AnimatableFloatProperty end, TransformProperty offset, boolean hidden) {
        this.name = name;
        this.start = start;
        this.end = end;
        this.offset = offset;
        this.hidden = hidden;
    }


    public AnimatableFloatProperty getStart() {
        return start;
    }

    public String getName() {
        return name;
    }

    public AnimatableFloatProperty getEnd() {
        return end;
    }

    public TransformProperty getOffset() {
        return offset;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Nullable
    @Override
    public DrawContent createContent(CompositionDrawable lottieDrawable, ModelLayer layer) {
        return new PathTrimContent(lottieDrawable, layer, this);
    }
}
