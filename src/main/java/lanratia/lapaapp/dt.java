package lanratia.lapaapp;

/** An animation composition under its short name; every composition is an {@link AnimationEvent}. */
public interface dt {
}
