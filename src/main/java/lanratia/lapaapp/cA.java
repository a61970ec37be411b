package lanratia.lapaapp;

/**
 * The engine that runs image loads: the memory and disk caches it looks in and the executors it
 * loads on.
 */
public class cA {
    public final ZA memoryCache;
    public final LA.a diskCacheFactory;
    public final eB sourceExecutor;
    public final eB diskCacheExecutor;
    public final eB unlimitedSourceExecutor;
    public final eB animationExecutor;
    public final boolean isActiveResourceRetentionAllowed;

    public cA(ZA memoryCache, LA.a diskCacheFactory, eB sourceExecutor, eB diskCacheExecutor, eB unlimitedSourceExecutor, eB animationExecutor, boolean isActiveResourceRetentionAllowed) {
        this.memoryCache = memoryCache;
        this.diskCacheFactory = diskCacheFactory;
        this.sourceExecutor = sourceExecutor;
        this.diskCacheExecutor = diskCacheExecutor;
        this.unlimitedSourceExecutor = unlimitedSourceExecutor;
        this.animationExecutor = animationExecutor;
        this.isActiveResourceRetentionAllowed = isActiveResourceRetentionAllowed;
    }
}
