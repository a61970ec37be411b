/*
 * Loads typefaces by font family and style, and caches them at two levels: one typeface per
 * family, and one styled typeface per family-and-style pair. getTypeface checks the styled cache
 * first. On a miss it loads the family and then derives the style. A family is found by trying the
 * font provider, then the provider's asset path, then fonts/<family><extension>. The asset manager
 * comes from the callback only when the callback is a View; otherwise it stays null.
 */
package lanratia.lapaapp;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class FontAssetLoader {
    public final AssetManager assets;
    /**
     * Mutated and reused for every lookup, and never stored in the cache.
     */
    public final LookupKey<String> lookupKey = new LookupKey<>();
    public String extension = ".ttf";
    @Nullable
    public FontProvider fontProvider;
    public final Map<LookupKey<String>, Typeface> typefaceCache = new HashMap<>();
    public final Map<String, Typeface> typefacesByFamily = new HashMap<>();

    public FontAssetLoader(Drawable.Callback callback, @Nullable FontProvider fontProvider) {
        this.fontProvider = fontProvider;
        if (callback instanceof View) {
            this.assets = ((View) callback).getContext().getAssets();
            return;
        }
        AppLogger.logger.warn("LottieDrawable must be inside of a view for images to work.");
        this.assets = null;
    }

    private Typeface loadTypeface(String fontFamily) {
        Typeface typeface = this.typefacesByFamily.get(fontFamily);
        if (typeface != null) {
            return typeface;
        }
        if (this.fontProvider != null) {
            typeface = this.fontProvider.fetchFont(fontFamily);
        }
        // The provider's asset path is tried only when fetchFont returned nothing.
        if (this.fontProvider != null && typeface == null) {
            String path = this.fontProvider.getFontPath(fontFamily);
            if (path != null) {
                typeface = Typeface.createFromAsset(this.assets, path);
            }
        }
        if (typeface == null) {
            typeface = Typeface.createFromAsset(this.assets, StringUtils.builderWith("fonts/", fontFamily).append(this.extension).toString());
        }
        // Cached per family whatever the source, so later changes to the provider or extension do
        // not affect families already loaded.
        this.typefacesByFamily.put(fontFamily, typeface);
        return typeface;
    }

    public void setFontProvider(@Nullable FontProvider fontProvider) {
        this.fontProvider = fontProvider;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public Typeface getTypeface(String fontFamily, String style) {
        // The reused key is set before the lookup, so the key's value changes on every call.
        this.lookupKey.set(fontFamily, style);
        Typeface typeface = this.typefaceCache.get(this.lookupKey);
        if (typeface != null) {
            return typeface;
        }
        Typeface newTypeface = applyStyle(loadTypeface(fontFamily), style);
        // The entry keeps a key of its own: the lookup key changes with the next call.
        LookupKey<String> key = new LookupKey<>();
        key.set(fontFamily, style);
        this.typefaceCache.put(key, newTypeface);
        return newTypeface;
    }

    private Typeface applyStyle(Typeface typeface, String style) {
        // Styles are matched by substring, so "Bold Italic" and "BoldItalic" both give
        // BOLD_ITALIC; text with neither word gives the plain style 0.
        boolean italic = style.contains("Italic");
        boolean bold = style.contains("Bold");
        int fontStyle = 0;
        if (italic && bold) {
            fontStyle = Typeface.BOLD_ITALIC;
        } else if (italic) {
            fontStyle = Typeface.ITALIC;
        } else if (bold) {
            fontStyle = Typeface.BOLD;
        }
        // The family typeface is returned as is when its style already matches; otherwise a
        // derived typeface with the wanted style is created.
        return typeface.getStyle() == fontStyle ? typeface : Typeface.create(typeface, fontStyle);
    }
}
