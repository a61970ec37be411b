package lanratia.lapaapp;

/**
 * An animation composition as the rectangle shape parser takes it; every composition is a
 * {@link Composition}.
 */
public interface CompositionBase {
}
