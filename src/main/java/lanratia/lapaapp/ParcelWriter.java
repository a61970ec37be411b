/*
 * Holds one input and one output stream and passes parcelables through ParcelUtils. Written data
 * may stay in the output stream's buffer until flush is called.
 */
package lanratia.lapaapp;

import androidx.versionedparcelable.ParcelUtils;
import androidx.versionedparcelable.VersionedParcelable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Writes a VersionedParcelable to an output stream or reads one from an input stream, in
 * androidx.versionedparcelable's stream format.
 */
public class ParcelWriter {
    public final InputStream in;
    public final OutputStream out;

    public ParcelWriter(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public void writeParcelable(VersionedParcelable parcelable) {
        ParcelUtils.toOutputStream(parcelable, out);
    }

    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            // The IOException from flush is rethrown unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    public <T extends VersionedParcelable> T readParcelable() {
        // T is inferred at the call site. If the stored type differs, the ClassCastException
        // appears where the result is assigned, not here.
        return ParcelUtils.fromInputStream(in);
    }
}
