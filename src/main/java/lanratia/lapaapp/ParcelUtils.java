package lanratia.lapaapp;

import androidx.versionedparcelable.VersionedParcelable;
import androidx.annotation.RestrictTo;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Visible only within the library group.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ParcelUtils {

    /**
     * Wraps p in a ParcelImpl; fromParcelable reverses this.
     */
    public static Parcelable toParcelable(VersionedParcelable p) {
        return new ParcelImpl(p);
    }

    /**
     * Read a {@link VersionedParcelable} from a {@link Parcelable}.
     * @see #toParcelable(VersionedParcelable)
     */
    public static <T extends VersionedParcelable> T fromParcelable(Parcelable parcel) {
        // Only ParcelImpl is accepted; any other type raises IllegalArgumentException. The result
        // is not checked against T.
        if (!(parcel instanceof ParcelImpl)) {
            throw new IllegalArgumentException("Invalid parcel");
        }
        return ((ParcelImpl) parcel).getVersionedParcel();
    }

    /**
     * Write a {@link VersionedParcelable} to an {@link OutputStream}.
     */
    public static void writeTo(VersionedParcelable p, OutputStream out) {
        // Writer with no input stream; flush pushes the written data to out.
        ParcelWriter writer = new ParcelWriter(null, out);
        writer.writeParcelable(p);
        writer.flush();
    }

    /**
     * Read a {@link VersionedParcelable} from an {@link InputStream}.
     */
    public static <T extends VersionedParcelable> T readFrom(InputStream in) {
        // Same class with no output stream, used here only for reading.
        ParcelWriter reader = new ParcelWriter(in, null);
        return reader.readParcelable();
    }
}
