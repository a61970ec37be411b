/*
 * A single-method callback that is handed a ListIterator over Content items.
 */
package lanratia.lapaapp;

import java.util.ListIterator;

public interface ListIteratorVisitor {
    void visit(ListIterator<Content> listIterator);
}
