package lanratia.lapaapp;

import android.graphics.ColorFilter;
import android.graphics.PointF;
import com.airbnb.lottie.value.ScaleXY;

/**
 * Shared boxed and geometry constants. The PointF and ScaleXY instances are mutable and shared by
 * every user of this interface, so writing to one changes it for all.
 */
public interface DrawConstants {

    public static final Integer INT_ONE = 1;
    public static final Integer INT_TWO = 2;
    public static final Integer INT_THREE = 3;
    public static final Integer INT_FOUR = 4;
    public static final PointF POINT_ONE = new PointF();
    public static final PointF POINT_TWO = new PointF();
    public static final PointF POINT_THREE = new PointF();
    public static final PointF POINT_FOUR = new PointF();
    public static final Float FLOAT_ZERO = 0f;
    public static final PointF POINT_FIVE = new PointF();
    public static final ScaleXY UNIT_SIZE = new ScaleXY(1f, 1f);
    public static final Float FLOAT_ONE = 1f;
    /**
     * Both aliases refer to the same boxed object as FLOAT_ZERO.
     */
    public static final Float FLOAT_ZERO_ALIAS = FLOAT_ZERO;
    public static final Float FLOAT_ZERO_ALIAS_TWO = FLOAT_ZERO_ALIAS;
    public static final Float FLOAT_TWO = 2f;
    public static final Float FLOAT_THREE = 3f;
    public static final Float FLOAT_FOUR = 4f;
    public static final Float FLOAT_FIVE = 5f;
    public static final Float FLOAT_SIX = 6f;
    public static final Float FLOAT_SEVEN = 7f;
    public static final Float FLOAT_EIGHT = 8f;
    public static final Float FLOAT_NINE = 9f;
    public static final Float FLOAT_TEN = 10f;
    public static final Float FLOAT_ELEVEN = 11f;
    public static final Float FLOAT_TWELVE = 12f;
    /**
     * Boxed separately from FLOAT_TWELVE and may not be the same object; compare with equals, not
     * ==.
     */
    public static final Float FLOAT_TWELVE_ALIAS = 12f;
    public static final Float FLOAT_THIRTEEN = 13f;
    public static final ColorFilter COLOR_FILTER = new ColorFilter();
    /**
     * Zero-length, so one instance can be shared freely.
     */
    public static final Integer[] EMPTY_INTEGER_ARRAY = new Integer[0];
}
