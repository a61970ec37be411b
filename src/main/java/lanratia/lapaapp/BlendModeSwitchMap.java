package lanratia.lapaapp;

// Maps the LayerModel.MatteType constants to the case indexes of switch statements over them
public class BlendModeSwitchMap {
    /**
     * Indexed by ordinal. A constant missing at run time leaves its entry 0, which matches no
     * case; the empty catches allow for that.
     */
    public static final int[] $SwitchMap$lanratia$lapaapp$Kv$b = new int[LayerModel.MatteType.values().length];

    static {
        try {
            $SwitchMap$lanratia$lapaapp$Kv$b[LayerModel.MatteType.ADD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$lanratia$lapaapp$Kv$b[LayerModel.MatteType.INVERT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
