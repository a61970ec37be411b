/*
 * Listens to an S3 TransferUtility download and, once the transfer completes, masks the downloaded
 * photo into a PNG. The photo is decoded, scaled to the mask drawable's size and drawn under the
 * mask with DST_IN, then written to AppState.photoDirectory with a "c_" prefix. After that the
 * photo is recorded in AppState.downloadedPhotos, its downloading flag is cleared, the lapas are
 * saved and ACTION_PHOTO_DOWNLOADED is broadcast. Error and progress callbacks do nothing.
 */
package lanratia.lapaapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoDownloadListener implements TransferListener {

    public final PhotoDownloader downloader;
    public final File file;

    public PhotoDownloadListener(PhotoDownloader photoDownloader, File file) {

        this.downloader = photoDownloader;
        this.file = file;

    }

    @Override
    public void onError(int id, Exception e) {
        //Do Nothing
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        //Do Nothing
    }

    @Override
    public void onStateChanged(int id, TransferState newState) {

        // Only the COMPLETED state does any work; every other state is ignored.
        if (newState.equals(TransferState.COMPLETED)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(this.file);
                // decodeStream returns null when the file can't be decoded, and then nothing is
                // masked or recorded and only the input stream is closed.
                Bitmap scaledBitmap = BitmapFactory.decodeStream(fileInputStream);
                if (scaledBitmap != null) {
                    Bitmap finalBitmap;
                    // The mask's dimensions set the output size, and the downloader's Context is
                    // dereferenced here and again for saving and broadcasting without a null
                    // check.
                    Bitmap mask = BitmapFactory.decodeResource(PhotoDownloader.contextRef(downloader).get().getResources(), R.drawable.new_mask);
                    // The photo is scaled with filtering to exactly the mask's size, ignoring
                    // aspect ratio, so both bitmaps line up at (0,0). For example, an 800x600
                    // photo with a 300x300 mask becomes 300x300.
                    scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, mask.getWidth(), mask.getHeight(), true);
                    finalBitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas mCanvas = new Canvas(finalBitmap);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // Keep only the photo pixels that fall inside the mask
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    // Order matters: the photo is drawn first as the destination, then the mask as
                    // the DST_IN source. Drawing them the other way round would keep mask pixels
                    // instead of photo pixels.
                    mCanvas.drawBitmap(scaledBitmap, 0, 0, null);
                    mCanvas.drawBitmap(mask, 0, 0, paint);
                    paint.setXfermode(null);

                    FileOutputStream imOut = null;
                    try {
                        // The output path is photoDirectory + "/c_" + the downloader's file name,
                        // so a file named x is saved as c_x in that directory.
                        imOut = new FileOutputStream(AppState.photoDirectory + "/c_" + PhotoDownloader.fileNameOf(downloader));
                    } catch (FileNotFoundException e2) {
                        // Handled below like a missing photo file: the photo is not marked
                        // downloaded, so a later refresh fetches it again.
                        throw e2;
                    }
                    // PNG is lossless, so the quality argument 85 has no effect on the output.
                    finalBitmap.compress(Bitmap.CompressFormat.PNG, 85, imOut);
                    if (imOut != null) {
                        try {
                            imOut.close();
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                    }
                    // Marked and cleared only after the masked file is written and closed. Keyed by
                    // photoId as a string, e.g. 42 becomes "42".
                    AppState.downloadedPhotos.put(PhotoDownloader.photoOf(downloader).photoId+"",true);
                    PhotoDownloader.photoOf(downloader).downloading = false;

                    // The lapas are saved before the broadcast goes out.
                    AppState.saveLapas(PhotoDownloader.contextRef(downloader).get());
                    Intent intent = new Intent("ACTION_PHOTO_DOWNLOADED");
                    PhotoDownloader.contextRef(downloader).get().sendBroadcast(intent);
                }
                try {
                    fileInputStream.close();
                } catch (IOException e4) {
                    AppLogger.logger.warn(e4.getLocalizedMessage());
                }
            } catch (FileNotFoundException e5) {
                try {
                    // Reached when the downloaded file or the output file can't be opened. A
                    // warning is logged, the input stream is closed if it was opened, and the
                    // method returns normally.
                    AppLogger.logger.warn("Lapa - PhotoFile Not found  - %s", e5.getLocalizedMessage());
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                            return;
                        } catch (IOException e6) {
                            AppLogger.logger.warn(e6.getLocalizedMessage());
                            return;
                        }
                    } else {
                        return;
                    }
                } catch (Throwable th) {
                    // If logging or closing throws, the input stream is still closed before the
                    // throwable is rethrown.
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e7) {
                            AppLogger.logger.warn(e7.getLocalizedMessage());
                        }
                    }
                    throw th;
                }
            } catch (Throwable th) {
                // Any other failure, such as an exception from decoding, scaling or compressing,
                // closes the input stream and is rethrown to the caller.
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e8) {
                        AppLogger.logger.warn(e8.getLocalizedMessage());
                    }
                }
                throw th;
            }
        }
    }
}
