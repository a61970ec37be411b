/*
 * Turns Lottie animation JSON into a Composition with a pull parser. parse walks the top-level
 * object by key index and hands layers, assets, fonts, glyph arrays and markers to helper parsers,
 * each consuming exactly its own array or object. The stream and zip entry points wrap parsing in
 * a Callable and go through load, which shares one LottieTask per non-null cache key. The Sync
 * variants parse on the calling thread and return a LottieResult that holds either the composition
 * or the exception, so runtime parsing failures come back inside the result rather than being
 * thrown.
 */
package lanratia.lapaapp;

import android.graphics.Rect;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import com.airbnb.lottie.LottieResult;
import com.airbnb.lottie.LottieTask;
import com.airbnb.lottie.model.Font;
import com.airbnb.lottie.model.Marker;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Loads animations: parses a composition's JSON (or the JSON inside a zip) into an
 * Composition. Loads in the background run as Lottie library tasks, kept by cache key while
 * they load or once loaded; a failed one is dropped.
 */
public class CompositionFactory {
    /**
     * Key order matters: selectName returns the index in this list, and that index is the case
     * number in parse, so a new name needs its case at the same index.
     */
    private static final JsonReader.Options NAMES = JsonReader.Options.of("w", "h", "ip", "op",
            "fr", "layers", "assets", "fonts", "chars", "markers");
    private static final JsonReader.Options ASSET_NAMES = JsonReader.Options.of("id", "layers");
    private static final JsonReader.Options FONT_NAMES = JsonReader.Options.of("list");
    private static final JsonReader.Options FONT_FIELDS =
            JsonReader.Options.of("fFamily", "fName", "fStyle", "ascent");
    private static final JsonReader.Options MARKER_NAMES = JsonReader.Options.of("cm", "tm", "dr");

    /** Loads by cache key. */
    public static final Map<String, LottieTask<Composition>> cache = new HashMap<>();

    /** Parses the JSON of stream in the background (closes it). */
    public static LottieTask<Composition> fromJsonInputStream(InputStream stream,
            @Nullable String cacheKey) {
        return load(cacheKey, new StreamResultCallable(stream, cacheKey));
    }

    /** Parses the animation JSON in a zip in the background. */
    public static LottieTask<Composition> fromZip(ZipInputStream stream,
            @Nullable String cacheKey) {
        return load(cacheKey, new ZipCompositionCallable(stream, cacheKey));
    }

    private static LottieTask<Composition> load(@Nullable String cacheKey,
            Callable<LottieResult<Composition>> callable) {
        // A second call with the same key gets the first task back, whether it is still loading or
        // done, and the new callable is ignored.
        if (cacheKey != null && cache.containsKey(cacheKey)) {
            return cache.get(cacheKey);
        }
        // Creating the LottieTask starts the callable on the library's background executor.
        LottieTask<Composition> task = new LottieTask<>(callable);
        // A null key is never cached, so every such call parses again.
        if (cacheKey != null) {
            cache.put(cacheKey, task);
            // Dropping the key on failure lets the next call with that key try again instead of
            // getting the failed task.
            task.addFailureListener(new RemoveKeyOnError(cacheKey)::accept);
        }
        return task;
    }

    /** Parses the JSON of stream on this thread and closes it. */
    public static LottieResult<Composition> parseStreamSync(InputStream stream,
            @Nullable String cacheKey) {
        // The try-with-resources closes the reader even when parse throws.
        try (JsonReader reader = new JsonReader(stream)) {
            return new LottieResult<>(parse(reader));
        } catch (RuntimeException e) {
            return new LottieResult<>(e);
        }
    }

    /** Parses the first .json entry of a zip on this thread and closes the zip. */
    public static LottieResult<Composition> fromZipStream(ZipInputStream stream,
            @Nullable String cacheKey) {
        try {
            // Entries are scanned in zip order, and only the first one that ends with the JSON
            // extension and lies outside any "__MACOSX" path is parsed; later entries are never
            // read.
            for (ZipEntry entry = stream.getNextEntry(); entry != null;
                    entry = stream.getNextEntry()) {
                String name = entry.getName();
                if (!name.contains("__MACOSX") && name.endsWith(ExportFormat.JSON.extension)) {
                    // The JsonReader reads from the zip stream, which yields only the bytes of the
                    // current entry.
                    return new LottieResult<>(parse(new JsonReader(stream)));
                }
            }
            // A zip with no matching entry gives an error result, not an empty composition.
            return new LottieResult<>(new IllegalArgumentException("No animation JSON in zip"));
        } catch (IOException | RuntimeException e) {
            return new LottieResult<>(e);
        } finally {
            try {
                // Closing here covers every path, including the early return after a successful
                // parse.
                stream.close();
            } catch (IOException ignored) {
                // Nothing more to read.
            }
        }
    }

    /**
     * A composition: size "w" by "h" (scaled to dp), frames "ip" to "op" at "fr" per second,
     * layers, precomp assets, fonts, glyphs ("chars") and markers.
     */
    public static Composition parse(JsonReader reader) {
        Composition composition = new Composition();
        // Pixel sizes are multiplied by this scale and truncated: a "w" of 101 at scale 1.5 gives
        // 151.5, stored as 151.
        float scale = CurveHashing.dpScale();
        // Values default to 0 when a key is absent, and they sit in locals because keys can arrive
        // in any order, for example "layers" before "fr".
        int width = 0;
        int height = 0;
        float startFrame = 0f;
        float endFrame = 0f;
        float frameRate = 0f;
        List<LayerModel> layers = new ArrayList<>();
        Map<String, List<LayerModel>> precomps = new HashMap<>();
        Map<String, Font> fonts = new HashMap<>();
        SparseArrayCompat<FontCharacter> characters = new SparseArrayCompat<>();
        List<Marker> markers = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            // A name outside NAMES falls to default, where both the name and its value are
            // skipped.
            switch (reader.selectName(NAMES)) {
                case 0:
                    width = reader.nextInt();
                    break;
                case 1:
                    height = reader.nextInt();
                    break;
                case 2:
                    startFrame = (float) reader.nextDouble();
                    break;
                // With an "op" of 60 the end frame is 59.99, so playback stops just before frame
                // 60.
                case 3:
                    // The out frame is the first frame not shown.
                    endFrame = (float) reader.nextDouble() - 0.01f;
                    break;
                case 4:
                    frameRate = (float) reader.nextDouble();
                    break;
                case 5:
                    // addAll means a repeated "layers" key appends rather than replaces. The
                    // composition passed in is not yet initialised, so its bounds and frames are
                    // unset while the layers parse.
                    layers.addAll(parseLayers(reader, composition));
                    break;
                case 6:
                    parseAssets(reader, composition, precomps);
                    break;
                case 7:
                    parseFonts(reader, fonts);
                    break;
                case 8:
                    reader.beginArray();
                    while (reader.hasNext()) {
                        FontCharacter character = FontParser.parseFont(reader, composition);
                        // Glyphs are keyed by their hashCode, so a later glyph with the same hash
                        // replaces the earlier one.
                        characters.put(character.hashCode(), character);
                    }
                    reader.endArray();
                    break;
                case 9:
                    parseMarkers(reader, markers);
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }
        reader.endObject();
        // init runs only after the whole object has been read, once every field is known.
        composition.init(new Rect(0, 0, (int) (width * scale), (int) (height * scale)),
                startFrame, endFrame, frameRate, layers, precomps, characters, fonts, markers);
        return composition;
    }

    private static List<LayerModel> parseLayers(JsonReader reader, Composition composition) {
        List<LayerModel> layers = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            layers.add(LayerModel.parse(reader, composition));
        }
        reader.endArray();
        return layers;
    }

    /** Precomps: assets with an "id" and "layers" (image assets are not drawn here). */
    private static void parseAssets(JsonReader reader, Composition composition,
            Map<String, List<LayerModel>> precomps) {
        reader.beginArray();
        while (reader.hasNext()) {
            // Reset for each asset, so an asset without "id" or "layers" cannot reuse values from
            // the one before.
            String id = null;
            List<LayerModel> layers = null;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.selectName(ASSET_NAMES)) {
                    case 0:
                        id = reader.nextString();
                        break;
                    case 1:
                        layers = parseLayers(reader, composition);
                        break;
                    default:
                        reader.skipName();
                        reader.skipValue();
                }
            }
            reader.endObject();
            // Assets lacking either field, such as image assets, are dropped, and a repeated id
            // replaces the earlier precomp.
            if (id != null && layers != null) {
                precomps.put(id, layers);
            }
        }
        reader.endArray();
    }

    /** {"list": [{"fFamily", "fName", "fStyle", "ascent"}]}, by font name. */
    private static void parseFonts(JsonReader reader, Map<String, Font> fonts) {
        reader.beginObject();
        while (reader.hasNext()) {
            // Only "list" is read; any other key of the fonts object is skipped.
            if (reader.selectName(FONT_NAMES) != 0) {
                reader.skipName();
                reader.skipValue();
                continue;
            }
            reader.beginArray();
            while (reader.hasNext()) {
                String family = null;
                String name = null;
                String style = null;
                // Each font starts from null strings and an ascent of 0, so missing fields stay
                // that way.
                float ascent = 0f;
                reader.beginObject();
                while (reader.hasNext()) {
                    switch (reader.selectName(FONT_FIELDS)) {
                        case 0:
                            family = reader.nextString();
                            break;
                        case 1:
                            name = reader.nextString();
                            break;
                        case 2:
                            style = reader.nextString();
                            break;
                        case 3:
                            ascent = (float) reader.nextDouble();
                            break;
                        default:
                            reader.skipName();
                            reader.skipValue();
                    }
                }
                reader.endObject();
                // Fonts are keyed by "fName": a repeated name replaces the earlier font, and a
                // font without one is stored under null.
                fonts.put(name, new Font(family, name, style, ascent));
            }
            reader.endArray();
        }
        reader.endObject();
    }

    /** [{"cm": name, "tm": start frame, "dr": frames}]. */
    private static void parseMarkers(JsonReader reader, List<Marker> markers) {
        reader.beginArray();
        while (reader.hasNext()) {
            String comment = null;
            // A missing "tm" or "dr" reads as frame 0 or duration 0, and a missing "cm" gives a
            // null name.
            float frame = 0f;
            float duration = 0f;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.selectName(MARKER_NAMES)) {
                    case 0:
                        comment = reader.nextString();
                        break;
                    case 1:
                        frame = (float) reader.nextDouble();
                        break;
                    case 2:
                        duration = (float) reader.nextDouble();
                        break;
                    default:
                        reader.skipName();
                        reader.skipValue();
                }
            }
            reader.endObject();
            // Markers keep their JSON order, duplicates included.
            markers.add(new Marker(comment, frame, duration));
        }
        reader.endArray();
    }
}
