/*
 * Computes the cache folder once at construction as a child of getCacheDir(). The folder is not
 * created here, and maxSize is only stored.
 */
package lanratia.lapaapp;

import android.content.Context;

import java.io.File;

/**
 * Puts the disk cache in a folder of the app's internal cache directory, limited to maxSize bytes.
 */
public class InternalCacheDiskCacheFactory implements DiskCache.Factory {
    public final File directory;
    public final long maxSize;

    public InternalCacheDiskCacheFactory(Context context, String folderName, long maxSize) {
        this.directory = new File(context.getCacheDir(), folderName);
        this.maxSize = maxSize;
    }
}
