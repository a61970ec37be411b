package lanratia.lapaapp;

import android.graphics.PointF;

public class yw {
  public static Kw.a a_3 = ((Kw.a) null).a("nm", "p", "s", "r", "hd");

  public static ShapeContentData a(Kw shapeNode, dt composition) {
    String name = null;
    AnimatableValue<PointF, PointF> position = null;
    PointFKeyframeAnimation size = null;
    AnimatableFloatValue rotation = null;
    boolean hidden = false;

    // Fields are read by their index in a_3: 0 "nm", 1 "p", 2 "s", 3 "r", 4 "hd". Other keys are
    // skipped. A missing key leaves its value null or false.
    while (shapeNode.x()) {
      switch (shapeNode.a(a_3)) {
        case 0:
          name = shapeNode.C();
          break;
        case 1:
          position = AnimatablePathValueParser.parseSplitPath((JsonReader) shapeNode, (AnimationEvent) composition);
          break;
        case 2:
          size = AnimatableValueParser.parsePoint((JsonReader) shapeNode, (AnimationEvent) composition);
          break;
        case 3:
          rotation = AnimatableValueParser.parseScaledFloat((JsonReader) shapeNode, (AnimationEvent) composition);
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
