/*
 * Loads a font resource by id through ResourcesCompat, which handles font resources on older
 * platform versions; nothing is added on top.
 */
package lanratia.lapaapp;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

/**
 * The app's fonts (res/font) as Typefaces.
 */
public class FontLoader {
    public static Typeface getFont(Context context, int fontId) {
        return ResourcesCompat.getFont(context, fontId);
    }
}
