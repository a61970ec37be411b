/*
 * Holds the finished loader's parts in final fields. The constructor checks nothing and adds no
 * defaults, so every value arrives from ImageLoaderBuilder.build already filled in. The transition
 * map and the listener list are kept by reference, not copied, so the core sees the builder's map
 * if it changes later.
 */
package lanratia.lapaapp;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The image loader as ImageLoaderBuilder builds it: its engine, caches, pools and defaults.
 */
public class ImageLoaderCore {
    public final Context context;
    public final ImageLoadEngine engine;
    public final MemoryCache memoryCache;
    public final BitmapPool bitmapPool;
    public final ByteArrayPool arrayPool;
    public final RequestListenerHolder requestListenerHolder;
    public final ConnectivityMonitorFactory connectivityMonitorFactory;
    public final int logLevel;
    public final RequestOptions defaultRequestOptions;
    public final Map<Class<?>, TransitionOptions<?, ?>> defaultTransitionOptions;
    public final List<RequestListener<Object>> defaultRequestListeners;
    public final boolean isLoggingRequestOriginsEnabled;

    public ImageLoaderCore(Context context, ImageLoadEngine engine, MemoryCache memoryCache, BitmapPool bitmapPool, ByteArrayPool arrayPool, RequestListenerHolder requestListenerHolder, ConnectivityMonitorFactory connectivityMonitorFactory, int logLevel, RequestOptions defaultRequestOptions, Map<Class<?>, TransitionOptions<?, ?>> defaultTransitionOptions, List<RequestListener<Object>> defaultRequestListeners, boolean isLoggingRequestOriginsEnabled) {
        // Calls getApplicationContext on the given context, so the context must not be null. The
        // core never keeps an Activity, even when one is passed in.
        this.context = context.getApplicationContext();
        this.engine = engine;
        this.memoryCache = memoryCache;
        this.bitmapPool = bitmapPool;
        this.arrayPool = arrayPool;
        this.requestListenerHolder = requestListenerHolder;
        this.connectivityMonitorFactory = connectivityMonitorFactory;
        this.logLevel = logLevel;
        this.defaultRequestOptions = defaultRequestOptions;
        this.defaultTransitionOptions = defaultTransitionOptions;
        this.defaultRequestListeners = defaultRequestListeners;
        this.isLoggingRequestOriginsEnabled = isLoggingRequestOriginsEnabled;
    }
}
