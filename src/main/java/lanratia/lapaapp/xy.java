package lanratia.lapaapp;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The image loader as yy builds it: its engine, caches, pools and defaults.
 */
public class xy {
    public final Context context;
    public final cA engine;
    public final ZA memoryCache;
    public final yA bitmapPool;
    public final ByteArrayPool arrayPool;
    public final RequestListenerHolder requestListenerHolder;
    public final lD connectivityMonitorFactory;
    public final int logLevel;
    public final TD defaultRequestOptions;
    public final Map<Class<?>, Jy<?, ?>> defaultTransitionOptions;
    public final List<SD<Object>> defaultRequestListeners;
    public final boolean isLoggingRequestOriginsEnabled;

    public xy(Context context, cA engine, ZA memoryCache, yA bitmapPool, ByteArrayPool arrayPool, RequestListenerHolder requestListenerHolder, lD connectivityMonitorFactory, int logLevel, TD defaultRequestOptions, Map<Class<?>, Jy<?, ?>> defaultTransitionOptions, List<SD<Object>> defaultRequestListeners, boolean isLoggingRequestOriginsEnabled) {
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
