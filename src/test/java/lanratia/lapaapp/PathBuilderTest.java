/*
 * Checks how PathBuilder renders a JSON reader's nesting stack as a path string from parallel
 * arrays of scope kinds, names and indexes, with the depth argument limiting how many entries are
 * read.
 */
package lanratia.lapaapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PathBuilderTest {

    @Test
    public void buildsIndexAndNamePaths() {
        int[] kinds = {PathBuilder.EMPTY_ARRAY, PathBuilder.DANGLING_NAME, PathBuilder.NONEMPTY_ARRAY,
                PathBuilder.NONEMPTY_OBJECT, PathBuilder.NONEMPTY_DOCUMENT};
        String[] names = {null, "lapas", null, null, "ignored"};
        int[] indexes = {0, 0, 2, 0, 0};
        // Trace: the empty array gives [0], the dangling name gives .lapas, the array at index 2
        // gives [2], the unnamed object gives a lone dot, and the document scope adds nothing, so
        // its name never shows. With depth 1 only [0] is read.
        assertEquals("$[0].lapas[2].", PathBuilder.buildPath(5, kinds, names, indexes));
        assertEquals("$[0]", PathBuilder.buildPath(1, kinds, names, indexes));
    }
}
