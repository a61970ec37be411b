/*
 * Recycles bitmaps for the image loader. put files a returned bitmap at the tail of one list and
 * adds its byte count. getDirty removes the newest matching bitmap or allocates a new one.
 * trimToSize drops bitmaps from the head until the total fits. maxSize, currentSize and the list
 * are the shared state, and the methods here change them only under this object's lock.
 */
package lanratia.lapaapp;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A bitmap pool that keeps returned bitmaps up to a byte limit, evicting (and recycling) the
 * least recently returned first. A get takes a pooled bitmap of the same size and config, or
 * makes a new one.
 */
public class LruBitmapPool implements BitmapPool {
    public final long initialMaxSize;
    public long maxSize;
    /**
     * Sum of getAllocationByteCount over the list. put adds and getDirty subtracts the same
     * amount, so the sum matches the list.
     */
    public long currentSize;
    /**
     * The head holds the oldest put and the tail the newest; eviction always takes the head.
     */
    public final LinkedList<Bitmap> bitmaps = new LinkedList<>();

    public LruBitmapPool(long maxSize) {
        this.initialMaxSize = maxSize;
        this.maxSize = maxSize;
    }

    @Override
    public long getMaxSize() {
        return maxSize;
    }

    @Override
    public synchronized void setSizeMultiplier(float multiplier) {
        // Scales the constructor's size, not the current one, so calls don't compound. For
        // example, 100 MB with 0.5 gives 50 MB, and a later call with 2 gives 200 MB.
        maxSize = Math.round(initialMaxSize * multiplier);
        trimToSize(maxSize);
    }

    @Override
    public synchronized void put(Bitmap bitmap) {
        // A bitmap that can't be reused, or that is larger than the whole limit, is recycled at
        // once. So the caller must not touch any bitmap after put.
        if (bitmap.isRecycled() || !bitmap.isMutable() || bitmap.getAllocationByteCount() > maxSize) {
            bitmap.recycle();
            return;
        }
        bitmaps.addLast(bitmap);
        currentSize += bitmap.getAllocationByteCount();
        trimToSize(maxSize);
    }

    @NonNull
    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = getDirty(width, height, config);
        // A pooled bitmap still holds old pixels, so get clears it. getDirty skips this step.
        bitmap.eraseColor(Color.TRANSPARENT);
        return bitmap;
    }

    @NonNull
    @Override
    public synchronized Bitmap getDirty(int width, int height, Bitmap.Config config) {
        // Searches newest first, so the most recently returned match is reused and older ones
        // drift toward eviction.
        for (Iterator<Bitmap> it = bitmaps.descendingIterator(); it.hasNext(); ) {
            Bitmap bitmap = it.next();
            if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                it.remove();
                currentSize -= bitmap.getAllocationByteCount();
                return bitmap;
            }
        }
        // A new bitmap is not counted in currentSize until it comes back through put.
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public void clearMemory() {
        trimToSize(0);
    }

    @Override
    public synchronized void trimMemory(int level) {
        // The background level and above empty the pool. UI hidden and above halve it, and so does
        // running-critical, which lies below UI hidden and so needs its own check. Lower levels
        // leave the pool as it is.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            trimToSize(0);
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            trimToSize(maxSize / 2);
        }
    }

    private synchronized void trimToSize(long size) {
        // The empty check ends the loop even if currentSize is out of step with the list.
        while (currentSize > size && !bitmaps.isEmpty()) {
            Bitmap oldest = bitmaps.removeFirst();
            currentSize -= oldest.getAllocationByteCount();
            oldest.recycle();
        }
    }
}
