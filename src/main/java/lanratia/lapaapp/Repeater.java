/*
 * Filled by RepeaterParser. Each RepeaterContent built from it creates its own animations from
 * copies, offset and transform, so one Repeater can back several drawings.
 */
package lanratia.lapaapp;

import androidx.annotation.Nullable;

/**
 * Immutable holder for a repeater's name, copies, offset and transform. toContent returns a new
 * RepeaterContent on every call.
 */
public class Repeater implements ContentFactory {

    public final String name;
    public final AnimatableTransform transform;
    public final AnimatableFloatValue copies;
    public final AnimatableFloatValue offset;
    public final boolean hidden;

    /**
     * Fields may be null when the parser found no matching key. RepeaterContent calls
     * createAnimation on copies, offset and transform, so those three must be present before
     * toContent is called.
     */
    public Repeater(String name, AnimatableFloatValue copies, AnimatableFloatValue offset, AnimatableTransform transform, boolean hidden) {
        this.name = name;
        this.copies = copies;
        this.offset = offset;
        this.transform = transform;
        this.hidden = hidden;
    }


    public AnimatableFloatValue getCopies() {
        return copies;
    }

    public String getName() {
        return name;
    }

    public AnimatableFloatValue getOffset() {
        return offset;
    }

    public AnimatableTransform getTransform() {
        return transform;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Nullable
    @Override
    public Content toContent(LottieDrawable lottieDrawable, BaseLayer layer) {
        return new RepeaterContent(lottieDrawable, layer, this);
    }
}
