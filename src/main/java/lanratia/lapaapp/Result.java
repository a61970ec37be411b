package lanratia.lapaapp;

import com.android.volley.Cache;

/**
 * Either holds a value with its cache entry, or an error.
 */
public class Result<T> {

    public interface ValueListener<T> {
        void onValue(T value);
    }

    public interface ErrorListener {
        void onError(ExceptionBase error);
    }

    /**
     * success keeps value and cacheEntry with a null error. error keeps only the error.
     */
    public static <T> Result<T> success(T value, Cache.Entry cacheEntry) {
        return new Result<>(value, cacheEntry);
    }

    public static <T> Result<T> error(ExceptionBase error) {
        return new Result<>(error);
    }

    public final T value;
    public final Cache.Entry cacheEntry;
    public final ExceptionBase error;
    /**
     * Starts false and can change. Nothing in this class sets it.
     */
    public boolean consumed = false;

    public Result(T value, Cache.Entry cacheEntry) {
        this.value = value;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    public Result(ExceptionBase error) {
        this.value = null;
        this.cacheEntry = null;
        this.error = error;
    }

    public boolean isSuccess() {
        // Depends only on error, so success(null, listener) still counts as success.
        return error == null;
    }
}
