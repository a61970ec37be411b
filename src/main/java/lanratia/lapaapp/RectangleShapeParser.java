/*
 * Reads one rectangle object from a JSON reader, key by key, and builds a RectangleShape from it.
 */
package lanratia.lapaapp;

import android.graphics.PointF;

public class RectangleShapeParser {
  public static JsonReaderBase.Options NAMES = JsonReaderBase.Options.of("nm", "p", "s", "r", "hd");

  /**
   * The reader must already be inside the shape's object: this method reads keys until the object
   * ends but neither opens nor closes it.
   */
  public static RectangleShape parse(JsonReader shapeNode, Composition composition) {
    String name = null;
    AnimatableValue<PointF, PointF> position = null;
    AnimatablePointValue size = null;
    // The "r" value is held here and passed to the shape as its corner radius.
    AnimatableFloatValue rotation = null;
    boolean hidden = false;

    // Fields are read by their index in NAMES: 0 "nm", 1 "p", 2 "s", 3 "r", 4 "hd". Other keys are
    // skipped. A missing key leaves its value null or false.
    while (shapeNode.hasNext()) {
      switch (shapeNode.selectName(NAMES)) {
        case 0:
          name = shapeNode.nextString();
          break;
        case 1:
          position = AnimatablePathValueParser.parseSplitPath(shapeNode, composition);
          break;
        case 2:
          size = AnimatableValueParser.parsePoint(shapeNode, composition);
          break;
        case 3:
          rotation = AnimatableValueParser.parseScaledFloat(shapeNode, composition);
          break;
        case 4:
          hidden = shapeNode.nextBoolean();
          break;
        default:
          shapeNode.skipValue();
      }
    }

    // No value is checked here; nulls from missing keys go straight into the shape.
    return new RectangleShape(name, position, size, rotation, hidden);
  }
}
