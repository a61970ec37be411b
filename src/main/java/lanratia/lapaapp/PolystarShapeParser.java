/*
 * Reads one star or polygon object, key by key, into the values PolystarShape needs. NAMES maps
 * each key to a case number. Keys not in NAMES are skipped along with their values. At the end the
 * collected values go to the constructor, whatever is present.
 */
package lanratia.lapaapp;

import android.graphics.PointF;

public class PolystarShapeParser {
  /**
   * The order of these names gives the case numbers in parseShape. Inserting a name shifts every
   * later case.
   */
  public static final JsonReader.Options NAMES = JsonReader.Options.of("nm", "sy", "pt", "p", "r", "or", "os", "ir", "is", "hd");

  /**
   * Expects the reader to be already inside the shape's object; it reads until hasNext is false
   * and does not open or close the object itself.
   */
  public static PolystarShape parseShape(
      JsonReader reader, Composition composition) {
    // Left null when "sy" is missing or has an unknown code, which PolystarContent treats as a
    // polygon.
    PolystarShape.Type type = null;
    String name = null;
    AnimatableFloatValue points = null;
    AnimatableFloatValue outerRadius = null;
    AnimatableValue<PointF, PointF> position = null;
    AnimatableFloatValue rotation = null;
    AnimatableFloatValue outerRoundedness = null;
    AnimatableFloatValue innerRadius = null;
    AnimatableFloatValue innerRoundedness = null;
    boolean hidden = false;


    // Reads the keys of the current object. Unknown keys are skipped with their values, and absent
    // fields stay null, with hidden false.
    while (reader.hasNext()) {
      // selectName returns a key's index in NAMES, or a value outside 0 to 9 for any other key; a
      // repeated key overwrites the earlier value.
      switch (reader.selectName(NAMES)) {
        case 0:
          name = reader.nextString();
          break;
        case 1:
          // forValue gives null for a code other than 1 or 2, for example 3.
          type = PolystarShape.Type.forValue(reader.nextInt());
          break;
        case 2:
          points = AnimatableValueParser.parseFloat(reader, composition, false);
          break;
        case 3:
          // The centre is parsed by parseSplitPath into an animatable point rather than a float.
          position = AnimatablePathValueParser.parseSplitPath(reader, composition);
          break;
        case 4:
          rotation = AnimatableValueParser.parseFloat(reader, composition, false);
          break;
        case 5:
          // Both radii use parseScaledFloat. Points, rotation and roundedness are parsed unscaled.
          outerRadius = AnimatableValueParser.parseScaledFloat(reader, composition);
          break;
        case 6:
          outerRoundedness = AnimatableValueParser.parseFloat(reader, composition, false);
          break;
        case 7:
          innerRadius = AnimatableValueParser.parseScaledFloat(reader, composition);
          break;
        case 8:
          innerRoundedness = AnimatableValueParser.parseFloat(reader, composition, false);
          break;
        case 9:
          hidden = reader.nextBoolean();
          break;
        default:
          // Both the name and its value must be skipped to keep the reader aligned on the next
          // key.
          reader.skipName();
          reader.skipValue();
      }
    }

    // The constructor takes inner before outer for both radius and roundedness, the reverse of the
    // JSON key order.
    return new PolystarShape(name, type, points, position, rotation,
                                                                               innerRadius, outerRadius,
                                                                               innerRoundedness,
                                                                               outerRoundedness,
                                                                               hidden);
  }
}
