package lanratia.lapaapp;

import java.util.List;

/**
 * A parsed property of an animation: its keyframes, and a new animation over them for each
 * content that draws it.
 *
 * @param <K> type of the keyframes' values
 * @param <A> type of the animated value
 */
public interface AnimatableValue<K, A> {
    List<Keyframe<K>> getKeyframes();

    boolean isStatic();

    BaseKeyframeAnimation<K, A> createAnimation();
}
