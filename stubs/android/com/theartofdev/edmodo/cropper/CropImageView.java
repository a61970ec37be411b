/*
 * Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper), which
 * no registry here serves: only the option types the app passes to the
 * crop screen.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /** Whether the crop window shows its guidelines. */
    public enum Guidelines {
        OFF, ON
    }

    /** How the cropped image is resized to the requested size: not at all, or to fit inside it. */
    public enum RequestSizeOptions {
        /**
         * The library also has SAMPLING, RESIZE_INSIDE and RESIZE_EXACT.
         */
        NONE, RESIZE_FIT
    }
}
