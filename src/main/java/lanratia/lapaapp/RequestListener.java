package lanratia.lapaapp;

/**
 * Told about the loads of resources of type R.
 */
public interface RequestListener<R> {
}
