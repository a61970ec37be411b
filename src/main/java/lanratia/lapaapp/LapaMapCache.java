package lanratia.lapaapp;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

/**
 * Type token for a map of lapas keyed by string.
 */
public final class LapaMapCache extends TypeToken<LinkedHashMap<String, LapaItem>> { }
