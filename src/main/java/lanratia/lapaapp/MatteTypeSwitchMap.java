/*
 * Fills, once at class load, a lookup from MatteType ordinal to a case number: ADD gives 1, INVERT
 * gives 2, and every other constant gives 0.
 */
package lanratia.lapaapp;

// Maps the LayerModel.MatteType constants to the case indexes of switch statements over them
public class MatteTypeSwitchMap {
    /**
     * Indexed by ordinal. A constant missing at run time leaves its entry 0, which matches no
     * case; the empty catches allow for that.
     */
    public static final int[] MATTE_TYPE = new int[LayerModel.MatteType.values().length];

    static {
        // Each assignment has its own try, so a missing ADD doesn't stop INVERT from being set.
        try {
            MATTE_TYPE[LayerModel.MatteType.ADD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            MATTE_TYPE[LayerModel.MatteType.INVERT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
