package lanratia.lapaapp;

public final class PathBuilder {

    public static final int KIND_ROOT = 1;
    public static final int KIND_INDEX_BEGIN = 2;
    public static final int KIND_INDEX_END = 3;
    public static final int KIND_NAME_ONE = 4;
    public static final int KIND_NAME_TWO = 5;
    public static final int KIND_NAME_THREE = 6;
    public static final int KIND_SEVEN = 7;
    public static final int KIND_EIGHT = 8;

    /**
     * Builds a path starting with '$'. Kinds 1 and 2 add "[index]", kinds 3 to 5 add "." plus the
     * name (only "." when the name is null), and other kinds add nothing. Kinds [1, 4] with index
     * 2 and name "id" give "$[2].id". usedLength must not exceed any array's length.
     */
    public static String buildPath(int usedLength, int[] pathElementKind, String[] namedElementObject, int[] indexedElementObject) {
        StringBuilder result = new StringBuilder();
        result.append('$');
        for (int i = 0; i < usedLength; i++) {
            int elementKind = pathElementKind[i];

            if (elementKind == KIND_ROOT || elementKind == KIND_INDEX_BEGIN) {
                result.append('[');
                result.append(indexedElementObject[i]);
                result.append(']');
            } else if (elementKind == KIND_INDEX_END
                    || elementKind == KIND_NAME_ONE
                    || elementKind == KIND_NAME_TWO
            ) {
                result.append('.');
                if (namedElementObject[i] != null) {
                    result.append(namedElementObject[i]);
                }
            }
        }
        return result.toString();
    }
}
