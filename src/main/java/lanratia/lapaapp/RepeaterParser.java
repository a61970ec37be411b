/*
 * Reads a repeater object key by key into a Repeater, passing animated numbers to
 * AnimatableValueParser and the transform to TransformParser.
 */
package lanratia.lapaapp;

public class RepeaterParser {

    /**
     * The order here sets the switch indexes below: nm 0, c 1, o 2, tr 3, hd 4.
     */
    public static JsonReader.Options PROPERTY_NAMES = JsonReader.Options.of("nm", "c", "o", "tr", "hd");

    /**
     * Absent keys stay null or false. Unknown keys are skipped, so extra fields do not stop
     * parsing.
     */
    public static Repeater parse(JsonReader reader, Composition composition) {
        // As in the rectangle parser, the caller places the reader inside the object, and the loop
        // stops at the object's end without consuming it.
        String name = null;
        AnimatableFloatValue copies = null;
        AnimatableFloatValue offset = null;
        AnimatableTransform transform = null;
        boolean hidden = false;

        while(reader.hasNext()) {
            switch(reader.selectName(PROPERTY_NAMES)) {
                case 0:
                    name = reader.nextString();
                    break;
                case 1:
                    copies = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                case 2:
                    offset = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                case 3:
                    transform = TransformParser.parse(reader, composition);
                    break;
                case 4:
                    hidden = reader.nextBoolean();
                    break;
                default:
                    reader.skipValue();
            }
        }

        // No value is checked here; a missing "c", "o" or "tr" passes null into the Repeater,
        // which RepeaterContent then cannot build from.
        return new Repeater(name, copies, offset, transform, hidden);
    }
}
