/*
 * Recycles byte arrays within a total byte budget. Each returned array is held in two lists:
 * allBuffers in arrival order, so eviction drops the oldest first, and sortedBuffers by length, so
 * a request gets the smallest array that fits. Every method synchronizes on the pool.
 */
package lanratia.lapaapp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ByteArrayPool {

    public static final Comparator<byte[]> SIZE_COMPARATOR = new BufferSizeComparator();

    public final List<byte[]> allBuffers = new ArrayList<>();
    public final List<byte[]> sortedBuffers = new ArrayList<>(64);
    public final int sizeLimit;
    public int currentSize = 0;

    public ByteArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    /**
     * The first array in length order with length ≥ len is the smallest that fits: with 16, 64 and
     * 128 pooled and len 50, the 64 is returned. The caller may get an array longer than len, and
     * a fresh one when nothing fits.
     */
    public synchronized byte[] getBuffer(int len) {
        for (int i = 0, size = sortedBuffers.size(); i < size; i++) {
            byte[] b = sortedBuffers.get(i);
            if (b.length >= len) {
                currentSize -= b.length;
                sortedBuffers.remove(i);
                allBuffers.remove(b);
                return b;
            }
        }
        return new byte[len];
    }

    public synchronized void putBuffer(byte[] buf) {
        // Null arrays and arrays longer than the whole limit are not pooled.
        if (buf != null && buf.length <= sizeLimit) {
            allBuffers.add(buf);
            // With no equal length, binarySearch returns -(insertion point)-1; -3 becomes index 2,
            // which keeps sortedBuffers ordered.
            int pos = Collections.binarySearch(sortedBuffers, buf, SIZE_COMPARATOR);
            if (pos < 0) {
                pos = -pos - 1;
            }
            sortedBuffers.add(pos, buf);
            currentSize += buf.length;
            trimToSize();
        }
    }

    private synchronized void trimToSize() {
        // Evicts from the head of allBuffers until the total fits: with limit 100, returning a 60
        // and then a 50 drops the 60.
        while (currentSize > sizeLimit) {
            byte[] buf = allBuffers.remove(0);
            sortedBuffers.remove(buf);
            currentSize -= buf.length;
        }
    }
}
