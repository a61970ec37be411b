/*
 * Holds only the CacheKeyUpdater contract. An implementation feeds an option's key bytes and value
 * into the MessageDigest that builds the disk cache key.
 */
package lanratia.lapaapp;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

/**
 * A named option of a load, whose value may take part in the disk cache key.
 */
public final class Option {

    /** Adds an option's value to the digest that makes the disk cache key. */
    public interface CacheKeyUpdater<T> {
        void updateDiskCacheKey(@NonNull byte[] keyBytes, @NonNull T value, @NonNull MessageDigest messageDigest);
    }
}
