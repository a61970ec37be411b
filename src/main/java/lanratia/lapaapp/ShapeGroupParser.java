package lanratia.lapaapp;

public class ShapeGroupParser {

    /**
     * The order here sets the switch indexes below: nm 0, c 1, o 2, tr 3, hd 4.
     */
    public static JsonReader.Options PROPERTY_NAMES = ((JsonReader.Options)null).of("nm", "c", "o", "tr", "hd");

    /**
     * Absent keys stay null or false. Unknown keys are skipped, so extra fields do not stop
     * parsing.
     */
    public static PathTrimModel parseShapeGroup(JsonReader reader, Composition composition) {
        String name = null;
        AnimatableFloatValue color = null;
        AnimatableFloatValue opacity = null;
        AnimatableTransform transform = null;
        boolean hidden = false;

        while(reader.hasNext()) {
            switch(reader.selectName(PROPERTY_NAMES)) {
                case 0:
                    name = reader.nextString();
                    break;
                case 1:
                    color = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                case 2:
                    opacity = AnimatableValueParser.parseFloat(reader, composition, false);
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

        return new PathTrimModel(name, color, opacity, transform, hidden);
    }
}
