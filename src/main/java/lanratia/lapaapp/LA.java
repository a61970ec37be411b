package lanratia.lapaapp;

/**
 * The disk cache of loaded resources.
 */
public interface LA {
    /** Makes the disk cache. */
    interface a {
    }
}
