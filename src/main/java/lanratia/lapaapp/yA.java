package lanratia.lapaapp;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * A pool of bitmaps to reuse: a(w, h, config) gives one cleared to transparent, b(w, h, config)
 * one whose pixels may hold old content, a(Bitmap) hands one back, b() is the pool's byte limit,
 * a(float) scales it, a() empties the pool and a(int) trims it for a ComponentCallbacks2 level.
 */
public interface yA {
    long b();

    void a(float multiplier);

    void a(Bitmap bitmap);

    @NonNull
    Bitmap a(int width, int height, Bitmap.Config config);

    @NonNull
    Bitmap b(int width, int height, Bitmap.Config config);

    void a();

    void a(int level);
}
