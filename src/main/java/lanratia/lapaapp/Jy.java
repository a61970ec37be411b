package lanratia.lapaapp;

/**
 * Options for the transition that a loaded resource of type T is shown with; CHILD is the
 * subclass, as the builder methods of such options return it.
 */
public abstract class Jy<CHILD extends Jy<CHILD, T>, T> {
}
