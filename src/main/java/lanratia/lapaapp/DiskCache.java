package lanratia.lapaapp;

/**
 * The disk cache of loaded resources.
 */
public interface DiskCache {
    /** Makes the disk cache. */
    interface Factory {
    }
}
