/*
 * Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo.cropper), which no
 * registry here serves: the builder that starts the crop screen
 * (CropImageActivity) with its options, and the crop screen's result. Only the members the app calls.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    private CropImage() {
    }

    /** The crop screen, which first lets the user pick the image. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The crop screen's result in the data of onActivityResult, or null without one. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null || !(data.hasExtra(EXTRA_RESULT) || data.hasExtra(EXTRA_ERROR))) {
            return null;
        }
        // An error result carries only a null Uri here; the library's ActivityResult also gives
        // the error through getError, which this stub does not keep.
        return new ActivityResult(data.getParcelableExtra(EXTRA_RESULT));
    }

    /** The options of the crop screen, handed to it as intent extras. */
    public static final class ActivityBuilder {
        final Intent options = new Intent();

        /**
         * The guidelines and the three colours below are stored but never read by the crop screen
         * here, which shows no crop window; the library draws them.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putExtra("guidelines", guidelines.name());
            return this;
        }

        public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat format) {
            options.putExtra("format", format.name());
            return this;
        }

        public ActivityBuilder setOutputCompressQuality(int quality) {
            options.putExtra("quality", quality);
            return this;
        }

        public ActivityBuilder setBorderLineColor(int color) {
            options.putExtra("borderLineColor", color);
            return this;
        }

        public ActivityBuilder setBorderCornerColor(int color) {
            options.putExtra("borderCornerColor", color);
            return this;
        }

        public ActivityBuilder setGuidelinesColor(int color) {
            options.putExtra("guidelinesColor", color);
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            options.putExtra("aspectX", x).putExtra("aspectY", y);
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fix) {
            options.putExtra("fixAspectRatio", fix);
            return this;
        }

        public ActivityBuilder setInitialRotation(int degrees) {
            options.putExtra("rotation", degrees);
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height, CropImageView.RequestSizeOptions how) {
            options.putExtra("requestWidth", width).putExtra("requestHeight", height).putExtra("requestSize", how.name());
            return this;
        }

        /** Starts the crop screen; its result comes to activity's onActivityResult (request 203). */
        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(options).setClass(activity, CropImageActivity.class),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** The cropped image (a file Uri; null when the crop failed, result code 204). */
    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
