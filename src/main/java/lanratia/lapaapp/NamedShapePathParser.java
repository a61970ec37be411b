/*
 * Reads a named shape path's fields into a NamedShapePath: name, index, shape keyframes and hidden
 * flag. It never calls beginObject or endObject, so the caller must open the object before the
 * call and close it after.
 */
package lanratia.lapaapp;

public class NamedShapePathParser {
   /**
    * Name order sets the selectName indices: nm=0, ind=1, ks=2, hd=3.
    */
   public static JsonReader.Options fieldNames = JsonReader.Options.of("nm", "ind", "ks", "hd");

   public static NamedShapePath parse(JsonReader reader, Composition composition) {
      String name = null;
      boolean hidden = false;
      int index = 0;
      PathShapeData shape = null;

      // Unknown names are skipped. Missing fields stay at null name, index 0, null shape and not
      // hidden.
      while(reader.hasNext()) {
         int field = reader.selectName(fieldNames);
         // The nested ifs map selectName's index to a field. Any index other than 0 to 3,
         // including an unmatched name, skips only the value.
         if (field != 0) {
            if (field != 1) {
               if (field != 2) {
                  if (field != 3) {
                     reader.skipValue();
                  } else {
                     hidden = reader.nextBoolean();
                  }
               } else {
                  // Parsed by the same AnimatableValueParser.parseShapeData that Mask uses for its
                  // pt field.
                  shape = AnimatableValueParser.parseShapeData(reader, composition);
               }
            } else {
               index = reader.nextInt();
            }
         } else {
            name = reader.nextString();
         }
      }

      return new NamedShapePath(name, index, shape, hidden);
   }
}
