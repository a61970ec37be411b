/*
 * The Builder reads the low-RAM flag, memory class and screen size once. It stores the results in
 * an immutable calculator whose getters only return them.
 */
package lanratia.lapaapp;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes of the image loader's memory: the byte-array pool, the bitmap pool and the memory cache,
 * all in bytes. The bitmap pool takes four screens of ARGB_8888 pixels and the cache two;
 * together they stay within 40% of the app's memory class (33% on a low-RAM device).
 */
public final class MemorySizeCalculator {
    public static final int BYTES_PER_PIXEL = 4;
    public static final int BITMAP_POOL_SCREENS = 4;
    public static final int MEMORY_CACHE_SCREENS = 2;

    public final int arrayPoolSize;
    public final int bitmapPoolSize;
    public final int memoryCacheSize;

    public MemorySizeCalculator(int arrayPoolSize, int bitmapPoolSize, int memoryCacheSize) {
        this.arrayPoolSize = arrayPoolSize;
        this.bitmapPoolSize = bitmapPoolSize;
        this.memoryCacheSize = memoryCacheSize;
    }

    public int getArrayPoolSize() {
        return arrayPoolSize;
    }

    public int getBitmapPoolSize() {
        return bitmapPoolSize;
    }

    public int getMemoryCacheSize() {
        return memoryCacheSize;
    }

    /** Works the sizes out from the device's memory class and screen. */
    public static final class Builder {
        public final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public MemorySizeCalculator build() {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            boolean lowRam = activityManager.isLowRamDevice();
            // 2 MB on a low-RAM device and 4 MB otherwise. It is taken out of the budget on the
            // next line.
            int arrayPoolSize = (lowRam ? 2 : 4) * 1024 * 1024;
            // Example: a memory class of 256 without low RAM gives about 107.4 million bytes;
            // minus 4,194,304 for the array pool, that leaves about 103.2 million.
            long maxSize = Math.round(activityManager.getMemoryClass() * 1024L * 1024L * (lowRam ? 0.33f : 0.4f)) - arrayPoolSize;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Bytes of one full-screen ARGB_8888 bitmap, for example 1080 × 2400 × 4 = 10,368,000.
            long screenSize = (long) metrics.widthPixels * metrics.heightPixels * BYTES_PER_PIXEL;
            long bitmapPoolSize = screenSize * BITMAP_POOL_SCREENS;
            long memoryCacheSize = screenSize * MEMORY_CACHE_SCREENS;
            // When the screens don't fit, the budget is split 4 to 2 instead. Example: a memory
            // class of 64 leaves about 22.6 million, but six screens of 10,368,000 need 62.2
            // million. So part is about 3.77 million, the pool gets about 15.1 million and the
            // cache about 7.5 million.
            if (bitmapPoolSize + memoryCacheSize > maxSize) {
                // Math.max turns a negative budget, where the array pool exceeds the share, into
                // 0, so both sizes become 0 rather than negative.
                long part = Math.max(0, maxSize) / (BITMAP_POOL_SCREENS + MEMORY_CACHE_SCREENS);
                bitmapPoolSize = part * BITMAP_POOL_SCREENS;
                memoryCacheSize = part * MEMORY_CACHE_SCREENS;
            }
            return new MemorySizeCalculator(arrayPoolSize, (int) bitmapPoolSize, (int) memoryCacheSize);
        }
    }
}
