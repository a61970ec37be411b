package lanratia.lapaapp;

/**
 * Returns the value of type V for an animation progress, given a Kw along with it.
 */
public interface KeyframeValueCallback<V> {
  V getValue(Kw reader, float progress);
}
