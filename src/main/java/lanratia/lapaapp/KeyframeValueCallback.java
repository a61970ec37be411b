package lanratia.lapaapp;

/**
 * Returns the value of type V for an animation progress, given a JsonReader along with it.
 */
public interface KeyframeValueCallback<V> {
  V getValue(JsonReader reader, float progress);
}
