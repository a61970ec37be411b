/*
 * build wraps any object in FactoryRegistry.ValueFactory, while getDataClass always throws
 * UnsupportedOperationException, so no caller may ask this factory for its class.
 */
package lanratia.lapaapp;

import androidx.annotation.NonNull;

/**
 * The fallback for data no registered factory handles: a handle that passes the data through.
 * It serves every class, so it is never registered under one.
 */
public class DefaultHandleFactory implements DataHandle.Factory<Object> {
    @NonNull
    @Override
    public DataHandle<Object> build(@NonNull Object data) {
        return new FactoryRegistry.ValueFactory(data);
    }

    @NonNull
    @Override
    public Class<Object> getDataClass() {
        throw new UnsupportedOperationException("Not implemented");
    }
}
