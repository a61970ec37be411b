/*
 * Static helpers, each of which returns a new builder or a new string, except appendAndBuild,
 * which adds to the builder it is given.
 */
package lanratia.lapaapp;

import android.os.Bundle;

/**
 * Small string-building helpers the code calls in place of inline concatenation.
 */
public class StringUtils {
    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder builderWith(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static StringBuilder startBuilderWithInt(String first, int value, String last) {
        return new StringBuilder(first).append(value).append(last);
    }

    public static String concat(Object first, Object second) {
        // String.valueOf turns null into "null", and second is appended the same way, so
        // concat(null, 5) gives "null5".
        return String.valueOf(first) + second;
    }

    /** The first part may be a StringBuilder holding what comes before. */
    public static String concat(Object first, Object second, Object third) {
        return String.valueOf(first) + second + third;
    }

    public static String appendAndBuild(StringBuilder builder, String second, String third) {
        // Appends to the caller's builder, which keeps the added text after the call.
        return builder.append(second).append(third).toString();
    }

    public static Bundle bundleOf(String key, String value) {
        // Builds a new Bundle on each call, holding one string.
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /** from + amount * (to - at): a blend from "from" towards "to" by amount, at = from. */
    public static float lerp(float to, float at, float amount, float from) {
        // The parameter order is to, at, amount, from. With at equal to from this is a plain lerp:
        // lerp(10, 2, 0.25f, 2) = 2 + 0.25 * 8 = 4.
        return from + amount * (to - at);
    }
}
