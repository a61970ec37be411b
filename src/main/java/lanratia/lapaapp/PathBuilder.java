/*
 * Builds a JSON-reader-style path such as $.name[2] from the nesting stack, with one segment for
 * each used level.
 */
package lanratia.lapaapp;

public final class PathBuilder {

    public static final int EMPTY_ARRAY = 1;
    public static final int NONEMPTY_ARRAY = 2;
    public static final int EMPTY_OBJECT = 3;
    public static final int DANGLING_NAME = 4;
    public static final int NONEMPTY_OBJECT = 5;
    public static final int EMPTY_DOCUMENT = 6;
    public static final int NONEMPTY_DOCUMENT = 7;
    public static final int CLOSED = 8;

    public static String buildPath(int usedLength, int[] stack, String[] pathNames, int[] pathIndices) {
        StringBuilder result = new StringBuilder();
        result.append('$');
        for (int i = 0; i < usedLength; i++) {
            int elementKind = stack[i];

            // Array levels add [index] and object levels add '.' plus the name, or '.' alone when
            // the name is null. Document and closed levels add nothing. For example, stack
            // {object, array} with name "a" and index 2 gives $.a[2].
            if (elementKind == EMPTY_ARRAY || elementKind == NONEMPTY_ARRAY) {
                result.append('[');
                result.append(pathIndices[i]);
                result.append(']');
            } else if (elementKind == EMPTY_OBJECT
                    || elementKind == DANGLING_NAME
                    || elementKind == NONEMPTY_OBJECT
            ) {
                result.append('.');
                if (pathNames[i] != null) {
                    result.append(pathNames[i]);
                }
            }
        }
        return result.toString();
    }
}
