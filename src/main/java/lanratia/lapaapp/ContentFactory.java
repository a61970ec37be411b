package lanratia.lapaapp;

import androidx.annotation.Nullable;

/** A parsed shape item (path, fill, stroke, group...) that builds the content drawing it. */
public interface ContentFactory {
    /** A new content for this item in the given layer, or null when it draws nothing itself. */
    @Nullable
    Content toContent(LottieDrawable drawable, BaseLayer layer);
}
