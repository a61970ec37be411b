/*
 * Reads one fill's properties from JSON into a ShapeFill, matching known keys by their index in
 * NAMES and skipping the rest. Missing keys keep defaults: no name, color or opacity, fill
 * disabled, not hidden, winding fill.
 */
package lanratia.lapaapp;

import android.graphics.Path;

public class ShapeFillParser {
  public static final JsonReader.Options NAMES = JsonReader.Options.of("nm", "c", "o", "fillEnabled", "r", "hd");

  public static ShapeFill parseFill(JsonReader reader, Composition composition) {
    String name = null;

    AnimatableColorValue color = null;
    AnimatableIntegerValue opacity = null;

    int fillTypeInt = 1;//default is winding
    boolean fillEnabled = false;
    boolean hidden = false;

    // The loop stops at the object's end but neither begins nor ends the object, so the caller
    // does both.
    while (reader.hasNext()) {
      switch (reader.selectName(NAMES)) {
        case 0:
          name = reader.nextString();
          break;
        case 1:
          color = AnimatableValueParser.parseColor(reader, composition);
          break;
        case 2:
          opacity = AnimatableValueParser.parseInteger(reader, composition);
          break;
        case 3:
          fillEnabled = reader.nextBoolean();
          break;
        case 4:
          fillTypeInt = reader.nextInt();
          break;
        case 5:
          hidden = reader.nextBoolean();
          break;
        default:
          reader.skipName();
          reader.skipValue();
      }
    }

    // Only a value of 1 gives winding; any other, such as 2, gives even-odd.
    Path.FillType fillType = fillTypeInt == 1 ? Path.FillType.WINDING : Path.FillType.EVEN_ODD;
    return new ShapeFill(name, fillEnabled, fillType, color, opacity, hidden);
  }
}
