/*
 * Holds one glyph: its outline shape groups, size, advance width, character, style and font
 * family, all fixed at construction. hashOf builds an int key from the character, family and style
 * alone, so a glyph can be looked up by key without an instance; hashCode returns the same key.
 */
package lanratia.lapaapp;

import androidx.annotation.RestrictTo;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FontCharacter {
    public final List<ShapeGroup> shapes;
    public final double size;
    public final double width;
    public final char character;
    public final String style;
    public final String fontFamily;

    public FontCharacter(List<ShapeGroup> shapes, char character, double size,
                         double width, String style, String fontFamily) {
        this.shapes = shapes;
        this.character = character;
        this.size = size;
        this.width = width;
        this.style = style;
        this.fontFamily = fontFamily;
    }


    /**
     * Standard 31-multiplier combination. Each part adds to the result, so swapping family and
     * style gives a different key. A null family or style throws NullPointerException.
     */
    public static int hashOf(char c, String fontFamily, String style) {
        int result = c;
        result = 31 * result + fontFamily.hashCode();
        result = 31 * result + style.hashCode();
        return result;
    }

    public List<ShapeGroup> getShapes() {
        return shapes;
    }

    public double getSize() {
        return size;
    }

    public String getStyle() {
        return style;
    }

    public double getWidth() {
        return width;
    }

    /**
     * This matches hashOf, so an instance hashes to the key that TextLayer uses to look up
     * composition glyphs.
     */
    @Override
    public int hashCode() {
        return hashOf(character, fontFamily, style);
    }
}
