package lanratia.lapaapp;

/**
 * An animation composition as the rectangle shape parser takes it; every composition is an
 * {@link AnimationEvent}.
 */
public interface CompositionBase {
}
