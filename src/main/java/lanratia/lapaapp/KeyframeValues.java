/*
 * An animatable value held as a list of keyframes. It counts as static when there are no keyframes
 * or only one hold keyframe.
 */
package lanratia.lapaapp;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Animatable value backed by a list of keyframes.
 */
public abstract class KeyframeValues<V, O> implements AnimatableValue<V, O> {
    public final List<Keyframe<V>> keyframes;

    /**
     * Wraps the single value in an immutable one-element list.
     */
    public KeyframeValues(V value) {
        this.keyframes = Collections.singletonList(new Keyframe<>(value));
    }

    @Override
    public List<Keyframe<V>> getKeyframes() {
        return keyframes;
    }

    @Override
    public boolean isStatic() {
        return keyframes.isEmpty() || (keyframes.size() == 1 && keyframes.get(0).isHold());
    }

    @Override
    public String toString() {
        // With no keyframes this returns an empty string.
        if (!keyframes.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("values=");
            sb.append(Arrays.toString(keyframes.toArray()));
            return sb.toString();
        }
        return "";
    }

    public KeyframeValues(List<Keyframe<V>> keyframes) {
        // Stores the given list itself, so later changes to that list show through getKeyframes.
        this.keyframes = keyframes;
    }
}
