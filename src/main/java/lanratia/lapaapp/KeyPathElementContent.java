/*
 * Joins Content with key path resolution. resolveKeyPath checks this content against keyPath at
 * depth and adds its matches to accumulator, after which addValueCallback can attach a callback to
 * one of its properties.
 */
package lanratia.lapaapp;

import androidx.annotation.Nullable;
import java.util.List;

/** A content that a key path can name, and whose properties value callbacks can replace. */
public interface KeyPathElementContent extends Content {
    void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator,
            KeyPath currentPartialKeyPath);

    /** property is one of the DrawConstants objects, compared by identity. */
    <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback);
}
