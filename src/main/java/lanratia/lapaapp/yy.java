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
 * Builder whose setters store a part and return this for chaining. a(Context) fills every unset
 * part with a default and builds an xy.
 */
public final class yy {
    public final Map<Class<?>, Jy<?,?>> a = new ArrayMap<>();
    public cA b;
    public yA c;
    public ByteArrayPool d;
    public ZA e;
    public eB f;
    public eB g;
    public LA.a h;
    public aB i;
    public lD j;
    public int k = Log.INFO;
    public eB n;
    @Nullable public RequestListenerHolder.RequestListenerBuilder m;
    @Nullable public List<SD<Object>> p;
    public boolean o;
    public boolean q;
    public TD l = new TD();

    @NonNull
    public yy a(@Nullable yA bitmapPool) {
        this.c = bitmapPool;
        return this;
    }

    @NonNull
    public yy b(@Nullable eB executor) {
        this.g = executor;
        return this;
    }

    /**
     * Deprecated alias of d; it sets f, not g.
     */
    @Deprecated
    public yy c(@Nullable eB executor) {
        return d(executor);
    }

    @NonNull
    public yy d(@Nullable eB executor) {
        this.f = executor;
        return this;
    }

    @NonNull
    public yy a(@Nullable ByteArrayPool arrayPool) {
        this.d = arrayPool;
        return this;
    }

    public yy b(boolean toggle) {
        this.q = toggle;
        return this;
    }

    @NonNull
    public yy a(@Nullable ZA memoryCache) {
        this.e = memoryCache;
        return this;
    }

    @NonNull
    public yy a(@Nullable LA.a factory) {
        this.h = factory;
        return this;
    }

    @NonNull
    public yy a(@Nullable eB animationExecutor) {
        this.n = animationExecutor;
        return this;
    }

    @NonNull
    public yy a(
            @NonNull aB.a builder) {
        return a(builder.a());
    }

    @NonNull
    public yy a(
            @Nullable aB calculator) {
        this.i = calculator;
        return this;
    }

    @NonNull
    public yy a(boolean logRequestOrigins) {
        this.o = logRequestOrigins;
        return this;
    }

    @NonNull
    public yy a(int logLevel) {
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
    public yy a(@NonNull SD<Object> listener) {
        // The list is created on the first add, so null means no listener was added.
        if (p == null) {
            p = new ArrayList<>();
        }
        p.add(listener);
        return this;
    }

    public void a(@Nullable RequestListenerHolder.RequestListenerBuilder builder) {
        this.m = builder;
    }
    public yy a(cA cacheEngine) {
        this.b = cacheEngine;
        return this;
    }

    @NonNull
    public yy a(
            @Nullable lD factory) {
        this.j = factory;
        return this;
    }

    @NonNull
    public <T> yy a(
            @NonNull Class<T> clazz, @Nullable Jy<?, T> factory) {
        // Registering the same class again replaces the earlier entry.
        a.put(clazz, factory);
        return this;
    }

    @NonNull
    public yy a(@Nullable TD requestOptions) {
        this.l = requestOptions;
        return this;
    }

    @NonNull
    public xy a(@NonNull Context context) {
        if (f == null) {
            f = eB.d();
        }

        if (g == null) {
            g = eB.c();
        }

        if (n == null) {
            n = eB.b();
        }

        // i has to exist before c, d and e, because their sizes come from it.
        if (i == null) {
            i = new aB.a(context).a();
        }

        if (j == null) {
            j = new oD();
        }

        if (c == null) {
            int size = i.b();
            // A size of zero or less falls back to zA, which keeps no bitmaps.
            if (size > 0) {
                c = new EA(size);
            } else {
                c = new zA();
            }
        }

        if (d == null) {
            d = new ByteArrayPool(i.a());
        }

        if (e == null) {
            e = new YA(i.c());
        }

        if (h == null) {
            // The default disk cache is 250 * 1024 * 1024 = 262,144,000 bytes.
            h = new XA(context, "image_manager_disk_cache",
                    250 * 1024 * 1024);
        }

        // Built last because it takes e, h, g, f and n. A cache engine set through a(cA) is used as
        // given.
        if (b == null) {
            b =
                    new cA(
                            e,
                            h,
                            g,
                            f,
                            eB.e(),
                            n,
                            o);
        }

        // After building, p is read-only, so a later a(SD) throws UnsupportedOperationException.
        List<SD<Object>> defaultRequestListeners = this.p;
        if (defaultRequestListeners == null) {
            this.p = Collections.emptyList();
        } else {
            this.p = Collections.unmodifiableList(defaultRequestListeners);
        }

        // m may still be null here if it was never set.
        RequestListenerHolder requestListenerHolder = new RequestListenerHolder(m);
        return new xy(
                context,
                b,
                e,
                c,
                d,
                requestListenerHolder,
                j,
                k,
                l.P(),
                a,
                this.p,
                q);
    }
}
