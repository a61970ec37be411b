/*
 * An immutable bundle of the caches and executors a load needs. The constructor only stores its
 * arguments, and ImageLoaderBuilder.build supplies defaults for any it was not given.
 */
package lanratia.lapaapp;

/**
 * The engine that runs image loads: the memory and disk caches it looks in and the executors it
 * loads on.
 */
public class ImageLoadEngine {
    public final MemoryCache memoryCache;
    public final DiskCache.Factory diskCacheFactory;
    public final ImageLoadExecutor sourceExecutor;
    public final ImageLoadExecutor diskCacheExecutor;
    /**
     * ImageLoaderBuilder.build creates this fresh as a cached thread pool, and no builder setter
     * supplies it.
     */
    public final ImageLoadExecutor unlimitedSourceExecutor;
    public final ImageLoadExecutor animationExecutor;
    /**
     * Copied from the builder's flag, which is false unless the caller set it.
     */
    public final boolean isActiveResourceRetentionAllowed;

    public ImageLoadEngine(MemoryCache memoryCache, DiskCache.Factory diskCacheFactory, ImageLoadExecutor sourceExecutor, ImageLoadExecutor diskCacheExecutor, ImageLoadExecutor unlimitedSourceExecutor, ImageLoadExecutor animationExecutor, boolean isActiveResourceRetentionAllowed) {
        this.memoryCache = memoryCache;
        this.diskCacheFactory = diskCacheFactory;
        this.sourceExecutor = sourceExecutor;
        this.diskCacheExecutor = diskCacheExecutor;
        this.unlimitedSourceExecutor = unlimitedSourceExecutor;
        this.animationExecutor = animationExecutor;
        this.isActiveResourceRetentionAllowed = isActiveResourceRetentionAllowed;
    }
}
