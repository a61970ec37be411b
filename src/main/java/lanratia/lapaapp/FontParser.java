package lanratia.lapaapp;

import java.util.ArrayList;
import java.util.List;

public class FontParser {
    public static final JsonReader.Options FONT_FIELDS = JsonReader.Options.of("ch","size", "w", "style", "fFamily", "data");
    public static final JsonReader.Options SHAPE_FIELDS = JsonReader.Options.of("shapes");

    public static FontCharacter parseFont(JsonReader reader, Composition composition) {
        List<ShapeGroup> shapes = new ArrayList<>();
        double height = 0.0D;
        char character = '\u0000';
        double width = 0.0D;
        String style = null;
        String fontFamily = null;

        reader.beginObject();
        while (reader.hasNext()) {
            switch(reader.selectName(FONT_FIELDS)) {
                case 0:
                    character = reader.nextString().charAt(0);
                    break;
                case 1:
                    height = reader.nextDouble();
                    break;
                case 2:
                    width = reader.nextDouble();
                    break;
                case 3:
                    style = reader.nextString();
                    break;
                case 4:
                    fontFamily = reader.nextString();
                    break;
                case 5:
                    reader.beginObject();
                    while (reader.hasNext()) {
                        if (reader.selectName(SHAPE_FIELDS) != 0) {
                            reader.skipName();
                            reader.skipValue();
                        } else {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                shapes.add((ShapeGroup) ContentParser.parse(reader, composition));
                            }
                            reader.endArray();
                        }
                    }
                    reader.endObject();
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new FontCharacter(shapes, character, height, width, style, fontFamily);
    }
}
