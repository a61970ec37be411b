package lanratia.lapaapp;

import android.graphics.PointF;

public class RectangleShapeParser {
  public static Kw.a NAMES = Kw.a.a("nm", "p", "s", "r", "hd");

  public static ShapeContentData parse(JsonReader shapeNode, AnimationEvent composition) {
    String name = null;
    AnimatableValue<PointF, PointF> position = null;
    PointFKeyframeAnimation size = null;
    AnimatableFloatValue rotation = null;
    boolean hidden = false;

    // Fields are read by their index in NAMES: 0 "nm", 1 "p", 2 "s", 3 "r", 4 "hd". Other keys are
    // skipped. A missing key leaves its value null or false.
    while (shapeNode.x()) {
      switch (shapeNode.a(NAMES)) {
        case 0:
          name = shapeNode.C();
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
          hidden = shapeNode.y();
          break;
        default:
          shapeNode.E();
      }
    }

    return new ShapeContentData(name, position, size, rotation, hidden);
  }
}
