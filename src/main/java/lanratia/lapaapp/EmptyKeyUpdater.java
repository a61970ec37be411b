package lanratia.lapaapp;

import androidx.annotation.NonNull;
import java.security.MessageDigest;

/**
 * Cache key updater that adds nothing to the digest.
 */
public class EmptyKeyUpdater implements Option.CacheKeyUpdater<Object> {

  /**
   * Leaves the digest unchanged, so this option's value never affects the disk cache key.
   */
  @Override
  public void updateDiskCacheKey(@NonNull byte[] keyBytes, @NonNull Object signature,
                                 @NonNull MessageDigest messageDigest) {
    // Do nothing.
  }
}
