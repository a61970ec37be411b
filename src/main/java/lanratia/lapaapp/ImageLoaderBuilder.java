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
    public final Map<Class<?>, TransitionOptions<?,?>> a = new ArrayMap<>();
    public ImageLoadEngine b;
    public BitmapPool c;
    public ByteArrayPool d;
    public MemoryCache e;
    public ImageLoadExecutor f;
    public ImageLoadExecutor g;
    public DiskCache.Factory h;
    public MemorySizeCalculator i;
    public ConnectivityMonitorFactory j;
    public int k = Log.INFO;
    public ImageLoadExecutor n;
    @Nullable public RequestListenerHolder.RequestListenerBuilder m;
    @Nullable public List<RequestListener<Object>> p;
    public boolean o;
    public boolean q;
    public RequestOptions l = new RequestOptions();

    @NonNull
    public ImageLoaderBuilder setBitmapPool(@Nullable BitmapPool bitmapPool) {
        this.c = bitmapPool;
        return this;
    }

    @NonNull
    public ImageLoaderBuilder setSourceExecutor(@Nullable ImageLoadExecutor executor) {
        this.g = executor;
        return this;
    }

    /**
     * Deprecated alias of setDiskCacheExecutor; it sets f, not g.
     */
    @Deprecated
    public ImageLoaderBuilder setResizeExecutor(@Nullable ImageLoadExecutor executor) {
        return setDiskCacheExecutor(executor);
    }

    @NonNull
    public ImageLoaderBuilder setDiskCacheExecutor(@Nullable ImageLoadExecutor executor) {
        this.f = executor;
        return this;
    }

    @NonNull
    public ImageLoaderBuilder setArrayPool(@Nullable ByteArrayPool arrayPool) {
        this.d = arrayPool;
        return this;
    }

    public ImageLoaderBuilder setLogRequestOrigins(boolean isEnabled) {
        this.q = isEnabled;
        return this;
    }

    @NonNull
    public ImageLoaderBuilder setMemoryCache(@Nullable MemoryCache memoryCache) {
        this.e = memoryCache;
        return this;
    }

    @NonNull
    public ImageLoaderBuilder setDiskCache(@Nullable DiskCache.Factory factory) {
        this.h = factory;
        return this;
    }

    @NonNull
    public ImageLoaderBuilder setAnimationExecutor(@Nullable ImageLoadExecutor animationExecutor) {
        this.n = animationExecutor;
        return this;
    }

    @NonNull
    public ImageLoaderBuilder setMemorySizeCalculator(
            @NonNull MemorySizeCalculator.Builder builder) {
        return setMemorySizeCalculator(builder.build());
    }

    @NonNull
    public ImageLoaderBuilder setMemorySizeCalculator(
            @Nullable MemorySizeCalculator calculator) {
        this.i = calculator;
        return this;
    }

    @NonNull
    public ImageLoaderBuilder setIsActiveResourceRetentionAllowed(boolean isActiveResourceRetentionAllowed) {
        this.o = isActiveResourceRetentionAllowed;
        return this;
    }

    @NonNull
    public ImageLoaderBuilder setLogLevel(int logLevel) {
        // Only Log.VERBOSE through Log.ERROR is accepted. Any other value throws and leaves k
        // unchanged.
        if (logLevel < Log.VERBOSE || logLevel > Log.ERROR) {
            throw new IllegalArgumentException("Log level must be one of Log.VERBOSE, Log.DEBUG,"
                    + " Log.INFO, Log.WARN, or Log.ERROR");
        }

        this.k = logLevel;
        return this;
    }

    @NonNull
    public ImageLoaderBuilder addRequestListener(@NonNull RequestListener<Object> listener) {
        // The list is created on the first add, so null means no listener was added.
        if (p == null) {
            p = new ArrayList<>();
        }
        p.add(listener);
        return this;
    }

    public void setRequestListenerBuilder(@Nullable RequestListenerHolder.RequestListenerBuilder builder) {
        this.m = builder;
    }
    public ImageLoaderBuilder setEngine(ImageLoadEngine cacheEngine) {
        this.b = cacheEngine;
        return this;
    }

    @NonNull
    public ImageLoaderBuilder setConnectivityMonitorFactory(
            @Nullable ConnectivityMonitorFactory factory) {
        this.j = factory;
        return this;
    }

    @NonNull
    public <T> ImageLoaderBuilder setDefaultTransitionOptions(
            @NonNull Class<T> clazz, @Nullable TransitionOptions<?, T> factory) {
        // Registering the same class again replaces the earlier entry.
        a.put(clazz, factory);
        return this;
    }

    @NonNull
    public ImageLoaderBuilder setDefaultRequestOptions(@Nullable RequestOptions requestOptions) {
        this.l = requestOptions;
        return this;
    }

    @NonNull
    public ImageLoaderCore build(@NonNull Context context) {
        if (f == null) {
            f = ImageLoadExecutor.newDiskCacheExecutor();
        }

        if (g == null) {
            g = ImageLoadExecutor.newSourceExecutor();
        }

        if (n == null) {
            n = ImageLoadExecutor.newAnimationExecutor();
        }

        // i has to exist before c, d and e, because their sizes come from it.
        if (i == null) {
            i = new MemorySizeCalculator.Builder(context).build();
        }

        if (j == null) {
            j = new DefaultConnectivityMonitorFactory();
        }

        if (c == null) {
            int size = i.getBitmapPoolSize();
            // A size of zero or less falls back to BitmapPoolAdapter, which keeps no bitmaps.
            if (size > 0) {
                c = new LruBitmapPool(size);
            } else {
                c = new BitmapPoolAdapter();
            }
        }

        if (d == null) {
            d = new ByteArrayPool(i.getArrayPoolSize());
        }

        if (e == null) {
            e = new LruResourceCache(i.getMemoryCacheSize());
        }

        if (h == null) {
            // The default disk cache is 250 * 1024 * 1024 = 262,144,000 bytes.
            h = new InternalCacheDiskCacheFactory(context, "image_manager_disk_cache",
                    250 * 1024 * 1024);
        }

        // Built last because it takes e, h, g, f and n. A cache engine set through setEngine is used as
        // given.
        if (b == null) {
            b =
                    new ImageLoadEngine(
                            e,
                            h,
                            g,
                            f,
                            ImageLoadExecutor.newUnlimitedSourceExecutor(),
                            n,
                            o);
        }

        // After building, p is read-only, so a later addRequestListener throws UnsupportedOperationException.
        List<RequestListener<Object>> defaultRequestListeners = this.p;
        if (defaultRequestListeners == null) {
            this.p = Collections.emptyList();
        } else {
            this.p = Collections.unmodifiableList(defaultRequestListeners);
        }

        // m may still be null here if it was never set.
        RequestListenerHolder requestListenerHolder = new RequestListenerHolder(m);
        return new ImageLoaderCore(
                context,
                b,
                e,
                c,
                d,
                requestListenerHolder,
                j,
                k,
                l.lock(),
                a,
                this.p,
                q);
    }
}
