package lanratia.lapaapp;

import android.graphics.PointF;

public class yw {
  public static JsonReaderBase.Options a_3 = JsonReaderBase.Options.of("nm", "p", "s", "r", "hd");

  public static RectangleShape a(JsonReaderBase shapeNode, CompositionBase composition) {
    String name = null;
    AnimatableValue<PointF, PointF> position = null;
    AnimatablePointValue size = null;
    AnimatableFloatValue rotation = null;
    boolean hidden = false;

    // Fields are read by their index in a_3: 0 "nm", 1 "p", 2 "s", 3 "r", 4 "hd". Other keys are
    // skipped. A missing key leaves its value null or false.
    while (shapeNode.hasNext()) {
      switch (shapeNode.selectName(a_3)) {
        case 0:
          name = shapeNode.nextString();
          break;
        case 1:
          position = AnimatablePathValueParser.parseSplitPath((JsonReader) shapeNode, (Composition) composition);
          break;
        case 2:
          size = AnimatableValueParser.parsePoint((JsonReader) shapeNode, (Composition) composition);
          break;
        case 3:
          rotation = AnimatableValueParser.parseScaledFloat((JsonReader) shapeNode, (Composition) composition);
          break;
        case 4:
          hidden = shapeNode.nextBoolean();
          break;
        default:
          shapeNode.skipValue();
      }
    }

    return new RectangleShape(name, position, size, rotation, hidden);
  }
}
