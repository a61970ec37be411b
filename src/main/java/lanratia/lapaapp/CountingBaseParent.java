package lanratia.lapaapp;

/**
 * Superclass of {@link CountingBase}; it adds no state of its own.
 */
public class CountingBaseParent {
}
