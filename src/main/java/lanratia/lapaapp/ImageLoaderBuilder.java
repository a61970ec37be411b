/*
 * Collects optional parts through setters; each setter stores its argument, null included, and all
 * but setRequestListenerBuilder return the builder. build fills the null parts in dependency
 * order: executors first, then the size calculator, then the pools and memory cache sized from it,
 * then the disk cache factory, and finally the engine that takes the caches and executors. It
 * writes every default back into the builder's own fields, so a second build reuses the same
 * parts. It also replaces the listener list with a read-only one.
 */
package lanratia.lapaapp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Builder whose setters store a part and return this for chaining. build(Context) fills every unset
 * part with a default and builds an ImageLoaderCore.
 */
public final class ImageLoaderBuilder {
    /**
     * build hands this same map object to ImageLoaderCore, so an entry added after build also
     * shows up in the core.
     */
    public final Map<Class<?>, TransitionOptions<?,?>> defaultTransitionOptions = new ArrayMap<>();
    public ImageLoadEngine engine;
    public BitmapPool bitmapPool;
    public ByteArrayPool arrayPool;
    public MemoryCache memoryCache;
    public ImageLoadExecutor diskCacheExecutor;
    public ImageLoadExecutor sourceExecutor;
    public DiskCache.Factory diskCacheFactory;
    public MemorySizeCalculator memorySizeCalculator;
    public ConnectivityMonitorFactory connectivityMonitorFactory;
    /**
     * Defaults to Log.INFO. setLogLevel checks the range, but writing this public field directly
     * skips that check.
     */
    public int logLevel = Log.INFO;
    public ImageLoadExecutor animationExecutor;
    @Nullable public RequestListenerHolder.RequestListenerBuilder requestListenerBuilder;
    @Nullable public List<RequestListener<Object>> defaultRequestListeners;
    public boolean isActiveResourceRetentionAllowed;
    public boolean isLoggingRequestOriginsEnabled;
    /**
     * build calls lock() on this object, so it must not be null by then, even though
     * setDefaultRequestOptions accepts null.
     */
    public RequestOptions defaultRequestOptions = new RequestOptions();

    @NonNull
    public ImageLoaderBuilder setBitmapPool(@Nullable BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
        return this;
    }

    @NonNull
    public ImageLoaderBuilder setSourceExecutor(@Nullable ImageLoadExecutor executor) {
        this.sourceExecutor = executor;
        return this;
    }

    /**
     * Deprecated alias of setDiskCacheExecutor; it sets the disk cache executor, not the source one.
     */
    @Deprecated
    public ImageLoaderBuilder setResizeExecutor(@Nullable ImageLoadExecutor executor) {
        return setDiskCacheExecutor(executor);
    }

    @NonNull
    public ImageLoaderBuilder setDiskCacheExecutor(@Nullable ImageLoadExecutor executor) {
        this.diskCacheExecutor = executor;
        return this;
    }

    @NonNull
    public ImageLoaderBuilder setArrayPool(@Nullable ByteArrayPool arrayPool) {
        this.arrayPool = arrayPool;
        return this;
    }

    public ImageLoaderBuilder setLogRequestOrigins(boolean isEnabled) {
        this.isLoggingRequestOriginsEnabled = isEnabled;
        return this;
    }

    @NonNull
    public ImageLoaderBuilder setMemoryCache(@Nullable MemoryCache memoryCache) {
        this.memoryCache = memoryCache;
        return this;
    }

    @NonNull
    public ImageLoaderBuilder setDiskCache(@Nullable DiskCache.Factory factory) {
        this.diskCacheFactory = factory;
        return this;
    }

    @NonNull
    public ImageLoaderBuilder setAnimationExecutor(@Nullable ImageLoadExecutor animationExecutor) {
        this.animationExecutor = animationExecutor;
        return this;
    }

    @NonNull
    public ImageLoaderBuilder setMemorySizeCalculator(
            @NonNull MemorySizeCalculator.Builder builder) {
        // The calculator is built at this call from the Builder's current state, so later changes
        // to that Builder are not seen.
        return setMemorySizeCalculator(builder.build());
    }

    @NonNull
    public ImageLoaderBuilder setMemorySizeCalculator(
            @Nullable MemorySizeCalculator calculator) {
        this.memorySizeCalculator = calculator;
        return this;
    }

    @NonNull
    public ImageLoaderBuilder setIsActiveResourceRetentionAllowed(boolean isActiveResourceRetentionAllowed) {
        this.isActiveResourceRetentionAllowed = isActiveResourceRetentionAllowed;
        return this;
    }

    @NonNull
    public ImageLoaderBuilder setLogLevel(int logLevel) {
        // Only Log.VERBOSE through Log.ERROR is accepted. Any other value throws and leaves logLevel
        // unchanged.
        if (logLevel < Log.VERBOSE || logLevel > Log.ERROR) {
            throw new IllegalArgumentException("Log level must be one of Log.VERBOSE, Log.DEBUG,"
                    + " Log.INFO, Log.WARN, or Log.ERROR");
        }

        this.logLevel = logLevel;
        return this;
    }

    @NonNull
    public ImageLoaderBuilder addRequestListener(@NonNull RequestListener<Object> listener) {
        // The list is created on the first add, so null means no listener was added.
        if (defaultRequestListeners == null) {
            defaultRequestListeners = new ArrayList<>();
        }
        defaultRequestListeners.add(listener);
        return this;
    }

    /**
     * Unlike the other setters it returns nothing, so it cannot be chained.
     */
    public void setRequestListenerBuilder(@Nullable RequestListenerHolder.RequestListenerBuilder builder) {
        this.requestListenerBuilder = builder;
    }
    /**
     * When an engine is set, build neither wraps the builder's caches and executors into a new one
     * nor checks that they match. memoryCache still reaches ImageLoaderCore separately, so the
     * core's cache may differ from the engine's.
     */
    public ImageLoaderBuilder setEngine(ImageLoadEngine cacheEngine) {
        this.engine = cacheEngine;
        return this;
    }

    @NonNull
    public ImageLoaderBuilder setConnectivityMonitorFactory(
            @Nullable ConnectivityMonitorFactory factory) {
        this.connectivityMonitorFactory = factory;
        return this;
    }

    @NonNull
    public <T> ImageLoaderBuilder setDefaultTransitionOptions(
            @NonNull Class<T> clazz, @Nullable TransitionOptions<?, T> factory) {
        // Registering the same class again replaces the earlier entry.
        defaultTransitionOptions.put(clazz, factory);
        return this;
    }

    @NonNull
    public ImageLoaderBuilder setDefaultRequestOptions(@Nullable RequestOptions requestOptions) {
        this.defaultRequestOptions = requestOptions;
        return this;
    }

    @NonNull
    public ImageLoaderCore build(@NonNull Context context) {
        // Each default is stored back into the builder, so a second build returns a core with the
        // same executors rather than new ones.
        if (diskCacheExecutor == null) {
            diskCacheExecutor = ImageLoadExecutor.newDiskCacheExecutor();
        }

        if (sourceExecutor == null) {
            sourceExecutor = ImageLoadExecutor.newSourceExecutor();
        }

        if (animationExecutor == null) {
            animationExecutor = ImageLoadExecutor.newAnimationExecutor();
        }

        // memorySizeCalculator has to exist before the pools and the memory cache, because their sizes
        // come from it.
        if (memorySizeCalculator == null) {
            memorySizeCalculator = new MemorySizeCalculator.Builder(context).build();
        }

        if (connectivityMonitorFactory == null) {
            connectivityMonitorFactory = new DefaultConnectivityMonitorFactory();
        }

        // Only a pool the caller did not supply is sized here; a supplied pool is used whatever
        // the calculator says.
        if (bitmapPool == null) {
            int size = memorySizeCalculator.getBitmapPoolSize();
            // A size of zero or less falls back to BitmapPoolAdapter, which keeps no bitmaps.
            if (size > 0) {
                bitmapPool = new LruBitmapPool(size);
            } else {
                bitmapPool = new BitmapPoolAdapter();
            }
        }

        if (arrayPool == null) {
            // Unlike the bitmap pool, there is no fallback for a zero size here: the value goes
            // straight to ByteArrayPool.
            arrayPool = new ByteArrayPool(memorySizeCalculator.getArrayPoolSize());
        }

        if (memoryCache == null) {
            // When no engine was set, the memory cache built here is the same object the default
            // engine below receives, so the engine and the core share it.
            memoryCache = new LruResourceCache(memorySizeCalculator.getMemoryCacheSize());
        }

        if (diskCacheFactory == null) {
            // The default disk cache is 250 * 1024 * 1024 = 262,144,000 bytes.
            diskCacheFactory = new InternalCacheDiskCacheFactory(context, "image_manager_disk_cache",
                    250 * 1024 * 1024);
        }

        // Built last because it takes the caches and executors above. A cache engine set through
        // setEngine is used as given.
        if (engine == null) {
            // The unlimited executor is created only here and is never stored in the builder, so
            // an engine given through setEngine is the only way to choose it.
            engine =
                    new ImageLoadEngine(
                            memoryCache,
                            diskCacheFactory,
                            sourceExecutor,
                            diskCacheExecutor,
                            ImageLoadExecutor.newUnlimitedSourceExecutor(),
                            animationExecutor,
                            isActiveResourceRetentionAllowed);
        }

        // After building, defaultRequestListeners is read-only, so a later addRequestListener throws
        // UnsupportedOperationException.
        if (defaultRequestListeners == null) {
            // emptyList rather than null, so ImageLoaderCore always receives a list.
            defaultRequestListeners = Collections.emptyList();
        } else {
            defaultRequestListeners = Collections.unmodifiableList(defaultRequestListeners);
        }

        // requestListenerBuilder may still be null here if it was never set.
        RequestListenerHolder requestListenerHolder = new RequestListenerHolder(requestListenerBuilder);
        // Passes this.defaultRequestListeners, the field just replaced above, not the list that
        // callers added to. defaultRequestOptions is passed as the result of its lock().
        return new ImageLoaderCore(
                context,
                engine,
                memoryCache,
                bitmapPool,
                arrayPool,
                requestListenerHolder,
                connectivityMonitorFactory,
                logLevel,
                defaultRequestOptions.lock(),
                defaultTransitionOptions,
                this.defaultRequestListeners,
                isLoggingRequestOriginsEnabled);
    }
}
