/*
 * Base type of every content item. Groups pass each child its neighbours through setContents, and
 * ContentGroup does this for its own children in turn.
 */
package lanratia.lapaapp;

import java.util.List;

/** One drawn or drawing item of a layer: a path, a fill, a stroke, a trim, a group. */
public interface Content {
    String getName();

    /**
     * Tells the content its neighbours in the group: contentsBefore are drawn over it, contentsAfter
     * (the items listed before it) are what fills and strokes paint.
     */
    void setContents(List<Content> contentsBefore, List<Content> contentsAfter);
}
