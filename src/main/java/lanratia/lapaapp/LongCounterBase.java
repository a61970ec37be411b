package lanratia.lapaapp;

/**
 * Superclass of {@link LongCounter}; it adds no state of its own.
 */
public class LongCounterBase {
}
