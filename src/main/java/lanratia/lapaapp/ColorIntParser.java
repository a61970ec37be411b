/*
 * Reads four numbers as red, green, blue and alpha, either inside a JSON array or as bare
 * consecutive values, and packs them into an Android ARGB color int. The scale argument is not
 * used, and the parser keeps no state, so the single INSTANCE can be shared.
 */
package lanratia.lapaapp;

import android.graphics.Color;

public class ColorIntParser implements ValueParser<Integer> {
  public static final ColorIntParser INSTANCE = new ColorIntParser();

  @Override
  public Integer getValue(JsonReader reader, float scale) {
    boolean isArray = reader.peek() == JsonReader.Token.BEGIN_ARRAY;
    if (isArray) {
      reader.beginArray();
    }
    double r = reader.nextDouble();
    double g = reader.nextDouble();
    double b = reader.nextDouble();
    double a = reader.nextDouble();
    if (isArray) {
      reader.endArray();
    }

    // Some animations have the color values to be normalized 0-1 and others are 0-255.
    if (r <= 1 && g <= 1 && b <= 1 && a <= 1) {
      r *= 255;
      g *= 255;
      b *= 255;
      a *= 255;
    }

    // The int casts truncate: a normalized 0.5 becomes 127.5 and then 127. Alpha is passed first
    // to argb even though it was read last.
    return Color.argb((int)a, (int)r, (int)g, (int)b);
  }
}
