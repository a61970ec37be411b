/*
 * Lets a library element be reached by key paths. resolveKeyPath checks the element against
 * keyPath at depth and adds its matches to accumulator; addValueCallback attaches a callback for
 * one of its properties.
 */
package lanratia.lapaapp;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.List;

/**
 * An element an animation's key paths can reach. For library use only. The callback may be null.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface KeyPathElement {
    <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback);

    void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath);
}
