/*
 * Lottie's composition extended with this package's parsed models. init fills the library's
 * bounds, frame range, frame rate, fonts and markers, and gives its own layer, layer map, image
 * and glyph slots empty values. The parsed layers, precomps and glyphs live in the three fields
 * here instead, and drawing code reads them through the getters below.
 */
package lanratia.lapaapp;

import android.graphics.Rect;
import androidx.collection.LongSparseArray;
import androidx.collection.SparseArrayCompat;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.Font;
import com.airbnb.lottie.model.Marker;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A parsed animation (composition). The Lottie library's composition keeps its bounds, frames,
 * frame rate, fonts and markers, and times the drawable's animator; the layer models, precomps and
 * glyphs of the parsers here are kept beside them.
 */
public class Composition extends LottieComposition implements CompositionBase {
    /**
     * Empty until init runs, so getters called earlier return empty collections, and
     * getPrecompModels returns null for any id.
     */
    private List<LayerModel> layers = Collections.emptyList();
    private Map<String, List<LayerModel>> precomps = Collections.emptyMap();
    private SparseArrayCompat<FontCharacter> glyphs = new SparseArrayCompat<>();

    public void init(Rect bounds, float startFrame, float endFrame, float frameRate,
            List<LayerModel> layers, Map<String, List<LayerModel>> precomps,
            SparseArrayCompat<FontCharacter> glyphs, Map<String, Font> fonts, List<Marker> markers) {
        // Calls the library's own init overload; with the empty list, layer map, image and glyph
        // arguments, library code that reads those slots finds nothing.
        init(bounds, startFrame, endFrame, frameRate, Collections.emptyList(),
                new LongSparseArray<>(), Collections.emptyMap(), Collections.emptyMap(),
                new SparseArrayCompat<>(), fonts, markers);
        this.layers = layers;
        this.precomps = precomps;
        this.glyphs = glyphs;
    }

    /** The top-level layer models, first drawn on top. */
    public List<LayerModel> getLayerModels() {
        return layers;
    }

    /** The layer models of the precomp asset with this id, or null. */
    public List<LayerModel> getPrecompModels(String id) {
        return precomps.get(id);
    }

    /** The glyph shapes, keyed by FontCharacter.hashOf(character, family, style). */
    public SparseArrayCompat<FontCharacter> getGlyphs() {
        return glyphs;
    }
}
