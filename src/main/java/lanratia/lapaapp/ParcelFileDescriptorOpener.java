/*
 * Implements LocalFileLoader's Opener contract for ParcelFileDescriptor: open returns a read-only
 * descriptor and throws FileNotFoundException if the file cannot be opened, close releases it, and
 * getDataClass reports the type.
 */
package lanratia.lapaapp;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/** Helper class to open a {@link ParcelFileDescriptor}. */
public class ParcelFileDescriptorOpener implements LocalFileLoader.Opener<ParcelFileDescriptor> {

    @Override
    public ParcelFileDescriptor open(File file) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public void close(ParcelFileDescriptor data) throws IOException {
        data.close();
    }

    @Override
    public Class<ParcelFileDescriptor> getDataClass() {
        return ParcelFileDescriptor.class;
    }
}
