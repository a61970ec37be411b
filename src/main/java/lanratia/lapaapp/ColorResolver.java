/*
 * Thin wrapper over ContextCompat, which uses the theme-aware getters on newer API levels and the
 * older resource calls otherwise.
 */
package lanratia.lapaapp;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Colours and drawables of the app's resources, on every API level.
 */
public class ColorResolver {
    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        return ContextCompat.getDrawable(context, drawableId);
    }
}
