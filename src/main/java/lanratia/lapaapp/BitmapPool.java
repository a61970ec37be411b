/*
 * Contract for lending bitmaps by size and config and taking them back, so drawing code can reuse
 * pixel memory; what is kept, and for how long, is up to the implementation.
 */
package lanratia.lapaapp;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * A pool of bitmaps to reuse: get gives one cleared to transparent, getDirty one whose pixels may
 * hold old content, put hands one back, getMaxSize is the pool's byte limit, setSizeMultiplier
 * scales it, clearMemory empties the pool and trimMemory trims it for a ComponentCallbacks2 level.
 */
public interface BitmapPool {
    long getMaxSize();

    void setSizeMultiplier(float multiplier);

    void put(Bitmap bitmap);

    /**
     * Both getters are NonNull, so a pool with nothing fitting has to allocate rather than return
     * null.
     */
    @NonNull
    Bitmap get(int width, int height, Bitmap.Config config);

    @NonNull
    Bitmap getDirty(int width, int height, Bitmap.Config config);

    void clearMemory();

    void trimMemory(int level);
}
