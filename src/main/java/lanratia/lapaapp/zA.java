package lanratia.lapaapp;

import androidx.annotation.NonNull;
import android.graphics.Bitmap;

/**
 * Pool that keeps nothing: b() reports 0, each get allocates a new bitmap, and a(Bitmap) recycles
 * at once. Callers must not touch a bitmap after returning it.
 */
public class zA implements yA {
    @Override
    public long b() {
        return 0;
    }

    @Override
    public void a(Bitmap bitmap) {
        bitmap.recycle();
    }

    @Override
    @NonNull
    public Bitmap b(int width, int height, Bitmap.Config config) {
        return a(width, height, config);
    }

    @Override
    @NonNull
    public Bitmap a(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public void a() {
        // Do nothing.
    }

    @Override
    public void a(int level) {
        // Do nothing.
    }

    @Override
    public void a(float multiplier) {
    }
}
