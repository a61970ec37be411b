/*
 * Fills in LocalUriFetcher for the ParcelFileDescriptor type. openResource asks the
 * ContentResolver for an AssetFileDescriptor in read mode and returns the ParcelFileDescriptor
 * inside it. closeResource closes that descriptor, and getDataClass names the type for the base
 * class.
 */
package lanratia.lapaapp;

import androidx.annotation.NonNull;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Opens a content Uri read-only as a ParcelFileDescriptor and closes it when released.
 */
public class FileDescriptorLocalUriFetcher extends LocalUriFetcher<ParcelFileDescriptor> {
    public FileDescriptorLocalUriFetcher(ContentResolver contentResolver, Uri uri) {
        super(contentResolver, uri);
    }

    @Override
    public ParcelFileDescriptor openResource(Uri uri, ContentResolver contentResolver)
            throws FileNotFoundException {
        // Mode "r" opens read-only; a Uri with no file or provider makes the resolver throw
        // FileNotFoundException itself.
        AssetFileDescriptor assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r");
        // The resolver can return null. This turns that case into a FileNotFoundException naming
        // the Uri.
        if (assetFileDescriptor == null) {
            throw new FileNotFoundException("FileDescriptor is null for: " + uri);
        }
        // Only the ParcelFileDescriptor is returned, so an asset's start offset and length do not
        // reach the caller.
        return assetFileDescriptor.getParcelFileDescriptor();
    }

    @Override
    public void closeResource(ParcelFileDescriptor data) throws IOException {
        // Closing the descriptor releases the file opened above.
        data.close();
    }

    @NonNull
    @Override
    public Class<ParcelFileDescriptor> getDataClass() {
        return ParcelFileDescriptor.class;
    }
}
