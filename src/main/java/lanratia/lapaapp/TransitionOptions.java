package lanratia.lapaapp;

/**
 * Options for the transition that a loaded resource of type T is shown with; CHILD is the
 * subclass, as the builder methods of such options return it.
 */
public abstract class TransitionOptions<CHILD extends TransitionOptions<CHILD, T>, T> {
}
