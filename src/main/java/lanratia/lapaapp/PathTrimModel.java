package lanratia.lapaapp;

import androidx.annotation.Nullable;

/**
 * Immutable holder for a trim's name, start, end and offset. createContent returns a new
 * PathTrimContent on every call.
 */
public class PathTrimModel implements ContentFactory {

    public final String name;
    public final AnimatableTransform offset;
    public final AnimatableFloatValue start;
    public final AnimatableFloatValue end;
    public final boolean hidden;

    public PathTrimModel(String name, AnimatableFloatValue start, AnimatableFloatValue end, AnimatableTransform offset, boolean hidden) {
        this.name = name;
        this.start = start;
        this.end = end;
        this.offset = offset;
        this.hidden = hidden;
    }


    public AnimatableFloatValue getStart() {
        return start;
    }

    public String getName() {
        return name;
    }

    public AnimatableFloatValue getEnd() {
        return end;
    }

    public AnimatableTransform getOffset() {
        return offset;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Nullable
    @Override
    public Content toContent(LottieDrawable lottieDrawable, BaseLayer layer) {
        return new PathTrimContent(lottieDrawable, layer, this);
    }
}
