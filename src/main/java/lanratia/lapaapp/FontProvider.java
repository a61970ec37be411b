package lanratia.lapaapp;

import com.airbnb.lottie.FontAssetDelegate;

/**
 * Gives the typeface, or its asset path, of a font family that an animation's text uses; the
 * Lottie library's delegate answers none by default, so the fonts folder is used.
 */
public class FontProvider extends FontAssetDelegate {
}
