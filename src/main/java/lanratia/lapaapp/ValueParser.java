/*
 * A single-method interface, so each value type gets its own parser and one can be written as a
 * lambda.
 */
package lanratia.lapaapp;

/**
 * Reads one value of type V from the reader; lengths are multiplied by scale.
 */
public interface ValueParser<V> {
  V getValue(JsonReader reader, float scale);
}
