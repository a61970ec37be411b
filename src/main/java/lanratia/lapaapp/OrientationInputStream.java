/*
 * Passes the wrapped stream's bytes through while counting them in bytesRead, and uses that count
 * to splice the tail bytes and the orientation byte in at a fixed position. read(), read(byte[],
 * int, int) and skip all advance the same counter.
 */
package lanratia.lapaapp;

import androidx.annotation.NonNull;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Inserts the given orientation byte into the stream after the header and tail bytes. */
public final class OrientationInputStream extends FilterInputStream
{
    public static final int HEADER_LENGTH = 2;

    public static final byte[] TAIL_BYTES = {};

    public static final int TAIL_LENGTH = TAIL_BYTES.length;

    /**
     * With a 2-byte header and an empty tail this is 2, so source bytes A B C come out as A B
     * orientation C.
     */
    public static final int ORIENTATION_OFFSET = HEADER_LENGTH + TAIL_LENGTH;

    public final byte orientation;
    /**
     * Count of bytes handed out or skipped so far, inserted ones included; it decides which region
     * the next read falls in.
     */
    public int bytesRead;

    public OrientationInputStream(InputStream is, int orientation)
    {
        super(is);
        // Accepts -1 through 8, so the value fits the signed byte stored below.
        if (orientation < -1 || orientation > 8) {
            throw new IllegalArgumentException("Cannot add invalid orientation: " + orientation);
        }
        this.orientation = (byte) orientation;
    }

    /**
     * The position counter cannot be rewound, so mark and reset are refused rather than passed to
     * the wrapped stream.
     */
    @Override
    public boolean markSupported()
    {
        return false;
    }

    @Override
    public void mark(int readLimit)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void reset()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int read() throws IOException
    {
        int next;
        if (bytesRead >= HEADER_LENGTH && bytesRead <= ORIENTATION_OFFSET)
        {
            if (bytesRead == ORIENTATION_OFFSET)
            {
                next = orientation;
            }
            else
            {
                next = TAIL_BYTES[bytesRead - HEADER_LENGTH] & 0xFF;
            }
        }
        else
        {
            next = super.read();
        }

        if (next != -1) bytesRead++;
        return next;
    }

    @Override
    public int read(@NonNull byte[] b, int off, int len) throws IOException
    {
        final int bytesRead;
        final int bytesToRead;

        // Past the inserted byte, reads go straight through. At the insertion point only the
        // orientation byte is written, so that call returns exactly 1.
        if (this.bytesRead > ORIENTATION_OFFSET)
        {
            bytesRead = super.read(b, off, len);
        }
        else if (this.bytesRead == ORIENTATION_OFFSET)
        {
            b[off] = orientation;
            bytesRead = 1;
        }
        else if (this.bytesRead < HEADER_LENGTH)
        {
            // Before the insertion point the read is limited to the remaining header bytes, so it
            // stops right at the insertion point.
            bytesRead = super.read(b, off, HEADER_LENGTH - this.bytesRead);
        }
        else
        {
            bytesToRead = Math.min(ORIENTATION_OFFSET - this.bytesRead, len);
            System.arraycopy(TAIL_BYTES, this.bytesRead - HEADER_LENGTH, b, off, bytesToRead);
            bytesRead = bytesToRead;
        }

        if (bytesRead > 0)
        {
            this.bytesRead += bytesRead;
        }

        return bytesRead;
    }

    @Override
    public long skip(long byteCount) throws IOException
    {
        // Skipped bytes advance the counter the same way read ones do.
        long skipped = super.skip(byteCount);
        if (skipped > 0)
        {
            bytesRead += (int) skipped;
        }
        return skipped;
    }
}
