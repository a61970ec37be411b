/*
 * Chooses a DataHandle factory for a value's runtime class and builds a handle with it. The lookup
 * tries an exact class match first, then the first registered factory whose data class is a
 * supertype of the value's class, then the shared default factory. Both build and register lock
 * the registry, so registration and lookup don't overlap.
 */
package lanratia.lapaapp;

import java.util.Objects;
import androidx.annotation.NonNull;
import java.util.HashMap;
import java.util.Map;

public class FactoryRegistry {
    public static final DataHandle.Factory<?> DEFAULT_FACTORY = new DefaultHandleFactory();
    public final Map<Class<?>, DataHandle.Factory<?>> factories = new HashMap<>();

    @NonNull
    public synchronized <T> DataHandle<T> build(@NonNull T data) {
        Objects.requireNonNull(data, "Argument must not be null");
        // Exact match first: building with a FileInputStream finds a factory registered for
        // FileInputStream here, but one registered for InputStream only in the loop below.
        DataHandle.Factory<T> result = (DataHandle.Factory<T>) factories.get(data.getClass());
        if (result == null) {
            // HashMap order is unspecified, so when several registered supertypes match, which one
            // is used is not fixed.
            for (DataHandle.Factory<?> candidate : factories.values()) {
                if (candidate.getDataClass().isAssignableFrom(data.getClass())) {
                    result = (DataHandle.Factory<T>) candidate;
                    break;
                }
            }
        }
        if (result == null) {
            result = (DataHandle.Factory<T>) DEFAULT_FACTORY;
        }
        return result.build(data);
    }

    public synchronized void register(@NonNull DataHandle.Factory<?> factory) {
        // One factory per data class: registering a second factory for the same class replaces the
        // first.
        factories.put(factory.getDataClass(), factory);
    }

    /**
     * Handle that holds the given object and returns it from get(); recycle() does nothing.
     */
    static final class ValueFactory implements DataHandle<Object> {
        public final Object value;

        public ValueFactory(@NonNull Object data) {
            value = data;
        }

        @Override
        @NonNull
        public Object get() {
            return value;
        }

        @Override
        public void recycle() {
        }
    }
}
