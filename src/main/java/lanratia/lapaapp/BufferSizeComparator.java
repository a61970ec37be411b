/*
 * Comparator of byte arrays by length; equal lengths compare as 0, and a null array throws
 * NullPointerException.
 */
package lanratia.lapaapp;

import java.util.Comparator;

/**
 * Orders buffers by length, shortest first.
 */
public class BufferSizeComparator implements Comparator<byte[]> {
    @Override
    public int compare(byte[] first, byte[] second) {
        return Integer.compare(first.length, second.length);
    }
}
