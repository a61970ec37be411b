/*
 * Stand-in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo.cropper), which
 * no registry here serves. It asks the system for an image
 * (ACTION_GET_CONTENT), crops it with android.graphics as the builder's options say (the centred
 * crop window: the aspect ratio when fixed, else the image less 10% at each side; the initial
 * rotation; the requested size, fitted inside), writes it in the output format to the cache
 * directory and returns its Uri. An unreadable image returns result code 204.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    static final int PICK_IMAGE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                Uri cropped = crop(data.getData());
                setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, cropped));
            } catch (Exception e) {
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, String.valueOf(e)));
            }
        }
        finish();
    }

    private Uri crop(Uri source) throws Exception {
        Bitmap image;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            image = BitmapFactory.decodeStream(in);
        }
        if (image == null) {
            throw new IllegalArgumentException("not an image: " + source);
        }
        Intent options = getIntent();
        int width = image.getWidth(), height = image.getHeight();
        int cropWidth = width * 8 / 10, cropHeight = height * 8 / 10;
        int aspectX = options.getIntExtra("aspectX", 1), aspectY = options.getIntExtra("aspectY", 1);
        if (options.getBooleanExtra("fixAspectRatio", false)) {
            // An aspect value of 0 throws here and ends in result 204; the library rejects it when
            // the options are set.
            cropWidth = Math.min(width, height * aspectX / aspectY);
            cropHeight = cropWidth * aspectY / aspectX;
        }
        Matrix matrix = new Matrix();
        // The window is cut from the unrotated image and then turned, so a 16:9 window at 90
        // degrees comes out 9:16; the library rotates the image before placing its window.
        matrix.postRotate(options.getIntExtra("rotation", 0));
        int requestWidth = options.getIntExtra("requestWidth", 0), requestHeight = options.getIntExtra("requestHeight", 0);
        if (CropImageView.RequestSizeOptions.RESIZE_FIT.name().equals(options.getStringExtra("requestSize"))
                && requestWidth > 0 && requestHeight > 0) {
            float scale = Math.min(requestWidth / (float) cropWidth, requestHeight / (float) cropHeight);
            matrix.postScale(scale, scale);
        }
        Bitmap cropped = Bitmap.createBitmap(image, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight), matrix, true);

        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(options.hasExtra("format") ? options.getStringExtra("format") : "JPEG");
        File file = File.createTempFile("cropped", format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg", getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(format, options.getIntExtra("quality", 90), out);
        }
        return Uri.fromFile(file);
    }
}
