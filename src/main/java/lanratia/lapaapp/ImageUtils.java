/*
 * Static helpers that the edit screen uses in turn: normalize the cropped bitmap, scale it, save
 * it twice, load it back and mask it. The only shared state is photoSaved, which flips on every
 * non-null save. Saves must therefore arrive in photo-then-thumbnail pairs, or the two file names
 * swap.
 */
package lanratia.lapaapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import lanratia.lapaapp.Services.LapaService;
import lanratia.lapaapp.UI.new_lapa.EditLapaActivity;

/** The edit screen's photo work: the cropped image made ready, scaled, saved and masked. */
public class ImageUtils {

    /** The image as an ARGB_8888 bitmap (the cropper may hand another format); null stays null. */
    public static Bitmap normalizeBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            return bitmap;
        }
        // The copy is made mutable, and the original is not recycled here.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Scaled down (keeping its shape) so that its longer side is at most maxSize. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSize) {
            return bitmap;
        }
        // Example: 4000 x 3000 with maxSize 1000 gives a scale of 0.25 and a 1000 x 750 result.
        float scale = maxSize / (float) longer;
        // Math.max(1, ...) keeps a very thin side from rounding to zero. For example, 5000 x 2 at
        // maxSize 1000 gives 1000 x 1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** True between the two saves of a pick: the screen saves the photo, then its thumbnail. */
    private static boolean photoSaved;

    /**
     * Written as PNG where the screen's loadPhoto reads the active lapa's photo: the photo in
     * AppState.photoDirectory under its name, the thumbnail saved after it under "t_" + that name
     * (null if it cannot be).
     */
    public static File saveBitmapToFile(Bitmap bitmap, EditLapaActivity activity) {
        if (bitmap == null) {
            return null;
        }
        // Needs LapaService.instance and its activeLapa to be set.
        String name = AppState.photoFileName(LapaService.instance.activeLapa.key);
        File file = new File(AppState.photoDirectory, photoSaved ? "t_" + name : name);
        // The flag flips before the write, so a failed write still moves on to the other name.
        photoSaved = !photoSaved;
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            AppLogger.logger.error(e);
            return null;
        }
    }

    public static Bitmap loadBitmap(File file) {
        // decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * The copy the lapa tiles show (c_ file): the photo in a circle, or as it is for the model
     * whose photos have no mask.
     */
    public static Bitmap createCachedBitmap(Context context, Bitmap bitmap) {
        LapaItem lapa = LapaService.instance != null ? LapaService.instance.activeLapa : null;
        if (lapa != null && LapaItem.getModel(lapa.key) == LapaItem.MODEL_WITHOUT_MASK) {
            return bitmap;
        }
        // Example: a 400 x 300 bitmap gives a 300 x 300 result drawn at offset (-50, 0), so the
        // centre of the photo is kept.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap masked = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(masked);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the photo's pixels only where the circle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return masked;
    }
}
