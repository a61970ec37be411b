/*
 * Checks ByteArrayPool: getBuffer returns the smallest stored buffer at least as large as the
 * request, and the pool holds at most the 100 bytes given at construction.
 */
package lanratia.lapaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ByteArrayPoolTest {

    @Test
    public void reusesTheSmallestFittingBufferAndEvictsTheOldest() {
        ByteArrayPool pool = new ByteArrayPool(100);
        byte[] small = new byte[10];
        byte[] large = new byte[50];
        pool.putBuffer(large);
        pool.putBuffer(small);
        // A request for 8 takes the 10-byte buffer first, then the 50-byte one; with both taken,
        // currentSize is 0.
        assertSame(small, pool.getBuffer(8));
        assertSame(large, pool.getBuffer(8));
        assertEquals(0, pool.currentSize);

        byte[] older = new byte[60];
        byte[] newer = new byte[60];
        pool.putBuffer(older);
        pool.putBuffer(newer);
        // Adding newer would bring the total to 120, which is over 100, so older is evicted and 60
        // bytes remain.
        assertEquals(60, pool.currentSize);
        assertSame(newer, pool.getBuffer(60));
        // older was evicted, so a fresh array comes back instead.
        assertNotSame(older, pool.getBuffer(60));

        // A buffer larger than the whole limit is not kept, so the size stays at 0.
        pool.putBuffer(new byte[101]);
        assertEquals(0, pool.currentSize);
    }
}
