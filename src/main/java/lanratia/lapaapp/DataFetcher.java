/*
 * A loader contract: loadData reports through onDataReady or onLoadFailed of the callback it is
 * given, and the fetcher also names its data class and the kind of source.
 */
package lanratia.lapaapp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Loads one piece of data of type T and hands it, or the failure, to a {@link DataCallback}.
 * cleanup releases what a load opened; cancel stops a load in progress where that is possible.
 */
public interface DataFetcher<T> {

    interface DataCallback<T> {
        void onDataReady(@Nullable T data);

        void onLoadFailed(@NonNull Exception e);
    }

    /**
     * The callback takes a supertype of T, so a callback written for a wider class can receive
     * this fetcher's data.
     */
    void loadData(@NonNull LoadPriority priority, @NonNull DataCallback<? super T> callback);

    void cleanup();

    void cancel();

    @NonNull
    Class<T> getDataClass();

    @NonNull
    DataSource getDataSource();
}
