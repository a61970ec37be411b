package lanratia.lapaapp;

import android.content.Context;

import java.io.File;

/**
 * Puts the disk cache in a folder of the app's internal cache directory, limited to maxSize bytes.
 */
public class XA implements LA.a {
    public final File directory;
    public final long maxSize;

    public XA(Context context, String folderName, long maxSize) {
        this.directory = new File(context.getCacheDir(), folderName);
        this.maxSize = maxSize;
    }
}
