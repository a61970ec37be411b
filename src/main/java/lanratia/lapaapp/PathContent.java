/*
 * A content that supplies an Android Path outlining its shape.
 */
package lanratia.lapaapp;

import android.graphics.Path;

/** A content that gives a path for the fills and strokes of its group. */
public interface PathContent extends Content {
    Path getPath();
}
