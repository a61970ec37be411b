/*
 * Compile-time build settings: a debug flag parsed from a string, plus the application id, build
 * type, flavor and version values.
 */
package lanratia.lapaapp;

public final class AppConstants {

    public static final boolean DEBUG = Boolean.parseBoolean("true");

    // Build configuration values
    public static final String APPLICATION_ID = "com.bumptech.glide.gifdecoder";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
}
