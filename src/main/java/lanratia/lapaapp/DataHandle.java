/*
 * Each handle is built by a Factory for one data class; a caller reads the data with get and
 * releases it with recycle.
 */
package lanratia.lapaapp;

import androidx.annotation.NonNull;

/**
 * Wraps a piece of data so that it can be read again from its start; recycle releases it.
 */
public interface DataHandle<T> {

    @NonNull
    T get();

    void recycle();

    /** Builds handles for one data class. */
    interface Factory<T> {
        @NonNull
        DataHandle<T> build(@NonNull T data);

        @NonNull
        Class<T> getDataClass();
    }
}
