/*
 * BitmapPool that pools nothing: every request is a fresh Bitmap.createBitmap and every returned
 * bitmap is recycled.
 */
package lanratia.lapaapp;

import androidx.annotation.NonNull;
import android.graphics.Bitmap;

/**
 * Pool that keeps nothing: getMaxSize() reports 0, each get allocates a new bitmap, and put recycles
 * at once. Callers must not touch a bitmap after returning it.
 */
public class BitmapPoolAdapter implements BitmapPool {
    @Override
    public long getMaxSize() {
        return 0;
    }

    @Override
    public void put(Bitmap bitmap) {
        // Recycling frees the pixels now, and a later draw of this bitmap throws, which is why
        // callers must let go of it.
        bitmap.recycle();
    }

    @Override
    @NonNull
    public Bitmap getDirty(int width, int height, Bitmap.Config config) {
        // Dirty requests also get a new bitmap, so no old content can show through.
        return get(width, height, config);
    }

    @Override
    @NonNull
    public Bitmap get(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public void clearMemory() {
        // Do nothing.
    }

    @Override
    public void trimMemory(int level) {
        // Do nothing.
    }

    @Override
    public void setSizeMultiplier(float multiplier) {
    }
}
