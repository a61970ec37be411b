/*
 * Reads one layer object from a JsonReader into a LayerModel, or builds the root container layer
 * for a whole composition. parse matches each key against NAMES and switches on the key's index,
 * so the order of NAMES and the switch cases must agree; the text object goes through parseText.
 * The in and out frames wait in locals until the object ends, then are divided by the time stretch
 * and turned into visibility keyframes, so key order in the JSON does not matter. The composition
 * is handed to every nested parser and also counts the layer's mattes and masks.
 */
package lanratia.lapaapp;

import android.graphics.Rect;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A parsed layer of an animation (its model): what it draws (shapes, text, a precomp), its
 * transform, masks and matte, its parent, and the frames in which it shows.
 */
public class LayerModel {

    /**
     * The "ty" number is used as an ordinal, so these constants must keep their order and UNKNOWN
     * must stay last.
     */
    public enum LayerType {
        PRE_COMP, SOLID, IMAGE, NULL, SHAPE, TEXT, UNKNOWN
    }

    /** How the layer is matted by the layer listed right after it (ADD and INVERT are drawn). */
    public enum MatteType {
        /**
         * "tt" maps by ordinal the same way: 1 gives ADD, while 5 or more, or a negative number,
         * gives UNKNOWN.
         */
        NONE, ADD, INVERT, LUMA, LUMA_INVERTED, UNKNOWN
    }

    /**
     * Each key's position is its case number in parse: "nm" is 0 and "hd" is 17, so inserting a
     * key shifts every later case.
     */
    private static final JsonReader.Options NAMES = JsonReader.Options.of("nm", "ind", "refId",
            "ty", "parent", "ks", "tt", "masksProperties", "shapes", "t", "sr", "st", "w", "h",
            "ip", "op", "tm", "hd");
    private static final JsonReader.Options TEXT_NAMES = JsonReader.Options.of("d", "a");

    private final Composition composition;
    private String name = "";
    /**
     * Both ids stay -1 when the object has no "ind" or "parent" key.
     */
    private long id = -1;
    private long parentId = -1;
    @Nullable private String refId;
    private LayerType layerType = LayerType.UNKNOWN;
    /**
     * Used as is when the object has no "ks" key, and always for the root layer from
     * forComposition.
     */
    private AnimatableTransform transform = new AnimatableTransform(null, null, null, null, null,
            null, null, null, null);
    private MatteType matteType = MatteType.NONE;
    private final List<Mask> masks = new ArrayList<>();
    private final List<ContentFactory> shapes = new ArrayList<>();
    @Nullable private PathShapeData text;
    @Nullable private TextStyleProperties textProperties;
    /**
     * A value of 1 leaves the in and out frames unchanged; any other value divides them at the end
     * of parse.
     */
    private float timeStretch = 1f;
    private float startFrame;
    private int preCompWidth;
    private int preCompHeight;
    @Nullable private AnimatableFloatValue timeRemapping;
    /**
     * Filled only by parse, so the root layer from forComposition has an empty list; value 0 marks
     * hidden spans and 1 the shown span.
     */
    private final List<Keyframe<Float>> inOutKeyframes = new ArrayList<>();
    private boolean hidden;

    private LayerModel(Composition composition) {
        this.composition = composition;
    }

    /** The root layer that holds a composition's layers, as large as the composition. */
    public static LayerModel forComposition(Composition composition) {
        // The root gets no id, transform or keyframes of its own; only its name, type and size are
        // set, the size taken from the composition's bounds.
        LayerModel root = new LayerModel(composition);
        Rect bounds = composition.getBounds();
        root.name = "__container";
        root.layerType = LayerType.PRE_COMP;
        root.preCompWidth = bounds.width();
        root.preCompHeight = bounds.height();
        return root;
    }

    public static LayerModel parse(JsonReader reader, Composition composition) {
        LayerModel layer = new LayerModel(composition);
        float inFrame = 0f;
        float outFrame = 0f;
        // The reader must stand at the start of a layer object; the loop consumes it up to
        // endObject.
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.selectName(NAMES)) {
                case 0:
                    layer.name = reader.nextString();
                    break;
                case 1:
                    layer.id = reader.nextInt();
                    break;
                case 2:
                    layer.refId = reader.nextString();
                    break;
                case 3:
                    int type = reader.nextInt();
                    // UNKNOWN's ordinal is 6, so 0 to 5 map directly (4 gives SHAPE), and 6, 7 or
                    // -1 give UNKNOWN.
                    layer.layerType = type >= 0 && type < LayerType.UNKNOWN.ordinal()
                            ? LayerType.values()[type] : LayerType.UNKNOWN;
                    break;
                case 4:
                    layer.parentId = reader.nextInt();
                    break;
                case 5:
                    layer.transform = TransformParser.parse(reader, composition);
                    break;
                case 6:
                    int matte = reader.nextInt();
                    layer.matteType = matte >= 0 && matte < MatteType.UNKNOWN.ordinal()
                            ? MatteType.values()[matte] : MatteType.UNKNOWN;
                    // Counted once per "tt" key whatever its value, NONE and UNKNOWN included.
                    composition.incrementMatteOrMaskCount(1);
                    break;
                case 7:
                    reader.beginArray();
                    while (reader.hasNext()) {
                        layer.masks.add(Mask.parse(reader, composition));
                    }
                    // Adds the number of masks held once the array is read, in one step rather
                    // than per mask.
                    composition.incrementMatteOrMaskCount(layer.masks.size());
                    reader.endArray();
                    break;
                case 8:
                    reader.beginArray();
                    while (reader.hasNext()) {
                        ContentFactory shape = ContentParser.parse(reader, composition);
                        // Null results are dropped, so shapes can hold fewer entries than the JSON
                        // array.
                        if (shape != null) {
                            layer.shapes.add(shape);
                        }
                    }
                    reader.endArray();
                    break;
                case 9:
                    parseText(reader, composition, layer);
                    break;
                case 10:
                    layer.timeStretch = (float) reader.nextDouble();
                    break;
                case 11:
                    layer.startFrame = (float) reader.nextDouble();
                    break;
                case 12:
                    // Scaled by dpScale and truncated: 100 times a scale of 2.625 is 262.5 and
                    // becomes 262.
                    layer.preCompWidth = (int) (reader.nextInt() * CurveHashing.dpScale());
                    break;
                case 13:
                    layer.preCompHeight = (int) (reader.nextInt() * CurveHashing.dpScale());
                    break;
                case 14:
                    // Kept in locals because they are divided by the stretch only after the whole
                    // object is read, so an "sr" key after "ip" still applies.
                    inFrame = (float) reader.nextDouble();
                    break;
                case 15:
                    outFrame = (float) reader.nextDouble();
                    break;
                case 16:
                    layer.timeRemapping = AnimatableValueParser.parseFloat(reader, composition,
                            false);
                    break;
                case 17:
                    layer.hidden = reader.nextBoolean();
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }
        reader.endObject();
        // The in and out frames come stretched; the layer's animations stretch them again.
        inFrame /= layer.timeStretch;
        outFrame /= layer.timeStretch;
        // Hidden before the in frame, shown up to the out frame, hidden after.
        if (inFrame > 0) {
            // Example: "ip" 20 with "sr" 2 gives 10, so this keyframe hides the layer from frame 0
            // to 10; an in frame of 0 adds none, and the list then begins with the shown span.
            layer.inOutKeyframes.add(new Keyframe<>(composition, 0f, 0f, null, 0f, inFrame));
        }
        // An out frame of 0 or less, or a missing "op", falls back to the composition's end frame.
        outFrame = outFrame > 0 ? outFrame : composition.getEndFrame();
        layer.inOutKeyframes.add(new Keyframe<>(composition, 1f, 1f, null, inFrame, outFrame));
        // The last span runs to Float.MAX_VALUE, so every frame after the out frame is covered;
        // with "op" 80 and "sr" 2 it starts at 40.
        layer.inOutKeyframes.add(new Keyframe<>(composition, 0f, 0f, null, outFrame,
                Float.MAX_VALUE));
        return layer;
    }

    /**
     * Reads the layer's text object: "d" becomes the document data, and only the first element of
     * the "a" array becomes the style while the rest are skipped; an empty array leaves
     * textProperties null.
     */
    private static void parseText(JsonReader reader, Composition composition,
            LayerModel layer) {
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.selectName(TEXT_NAMES)) {
                case 0:
                    layer.text = AnimatableValueParser.parseDocumentData(reader, composition);
                    break;
                case 1:
                    reader.beginArray();
                    if (reader.hasNext()) {
                        layer.textProperties = TextStyleProperties.parse(reader, composition);
                    }
                    while (reader.hasNext()) {
                        reader.skipValue();
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }
        reader.endObject();
    }

    public Composition getComposition() {
        return composition;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public long getParentId() {
        return parentId;
    }

    @Nullable
    public String getRefId() {
        return refId;
    }

    public LayerType getLayerType() {
        return layerType;
    }

    public AnimatableTransform getTransform() {
        return transform;
    }

    public MatteType getMatteType() {
        return matteType;
    }

    public List<Mask> getMasks() {
        return masks;
    }

    public List<ContentFactory> getShapes() {
        return shapes;
    }

    @Nullable
    public PathShapeData getTextAnimatable() {
        return text;
    }

    @Nullable
    public TextStyleProperties getTextProperties() {
        return textProperties;
    }

    public float getTimeStretch() {
        return timeStretch;
    }

    /** Where the layer's own time starts, as a part of the composition's duration. */
    public float getStartProgress() {
        // Example: a startFrame of 30 in a composition of 120 frames gives 0.25.
        return startFrame / composition.getDurationFrames();
    }

    public int getPreCompWidth() {
        return preCompWidth;
    }

    public int getPreCompHeight() {
        return preCompHeight;
    }

    @Nullable
    public AnimatableFloatValue getTimeRemapping() {
        return timeRemapping;
    }

    public List<Keyframe<Float>> getInOutKeyframes() {
        // A read-only view: callers cannot add or remove keyframes, yet it shows the list parse
        // built.
        return Collections.unmodifiableList(inOutKeyframes);
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public String toString() {
        return "Layer{" + name + ", " + layerType + ", shapes=" + shapes.size() + '}';
    }
}
