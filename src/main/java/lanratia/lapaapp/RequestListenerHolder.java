/*
 * Stores one optional factory, fixed at construction and never changed.
 */
package lanratia.lapaapp;

import androidx.annotation.Nullable;

/**
 * Keeps the factory that a module supplies for the image loader's request managers; null means the
 * loader's own.
 */
public class RequestListenerHolder {
    @Nullable
    public final RequestListenerBuilder factory;

    public RequestListenerHolder(@Nullable RequestListenerBuilder factory) {
        this.factory = factory;
    }

    /** Makes the request managers. */
    public interface RequestListenerBuilder {
    }
}
