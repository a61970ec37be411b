package lanratia.lapaapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PathBuilderTest {

    @Test
    public void buildsIndexAndNamePaths() {
        int[] kinds = {PathBuilder.KIND_ROOT, PathBuilder.KIND_NAME_ONE, PathBuilder.KIND_INDEX_BEGIN, PathBuilder.KIND_NAME_TWO, PathBuilder.KIND_SEVEN};
        String[] names = {null, "lapas", null, null, "ignored"};
        int[] indexes = {0, 0, 2, 0, 0};
        assertEquals("$[0].lapas[2].", PathBuilder.buildPath(5, kinds, names, indexes));
        assertEquals("$[0]", PathBuilder.buildPath(1, kinds, names, indexes));
    }
}
