package lanratia.lapaapp;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.List;

/**
 * For library use only. keyPath may be null when data is delivered.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface DataCallback {
    <T> void deliver(T data, @Nullable LottieValueCallback<T> keyPath);

    void deliverToAll(KeyPath fullKeyPathStart, int propertyBranchIndex, List<KeyPath> previousKeyPaths, KeyPath depth);
}
