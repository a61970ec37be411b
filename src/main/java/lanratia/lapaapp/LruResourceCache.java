/*
 * Holds only a byte limit; MemoryCache declares no methods to implement.
 */
package lanratia.lapaapp;

/**
 * A memory cache limited to maxSize bytes.
 */
public class LruResourceCache implements MemoryCache {
    public final long maxSize;

    public LruResourceCache(long maxSize) {
        this.maxSize = maxSize;
    }
}
