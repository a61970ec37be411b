/*
 * Holds one lapa theme parsed from JSON: an id, name, description, version, image URLs and, for
 * each of three states (normal, safety mode, report lost), a map of four colours plus a config
 * map. fromJson walks the object's keys once. It hands the image entries to readStringMap and each
 * state's colours to readColors, which fill the theme's own maps in place. It then copies the
 * normal config into normalSettings as strings. The mine and others fields alias the normal maps
 * rather than copying them, so they also see what is filled in place.
 */
package lanratia.lapaapp;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LapaTheme {
    public static final String TAG;

    static {
        // Gives, for example, "Lapa/lanratia.lapaapp/LapaTheme": the prefix, then the package
        // name, then the simple class name.
        TAG = "Lapa/" + LapaTheme.class.getPackage().getName() + "/" + LapaTheme.class.getSimpleName();
    }

    public int id;
    public String name;
    /**
     * Key to URL string, filled only from the "lapa" object inside "image_urls".
     */
    public LinkedHashMap<String, String> imageUrls = new LinkedHashMap<>();
    public LinkedHashMap<String, String> normalColors = new LinkedHashMap<>();
    public LinkedHashMap<String, Object> normalConfig = new LinkedHashMap<>();
    public LinkedHashMap<String, String> safetyModeColors = new LinkedHashMap<>();
    public LinkedHashMap<String, Object> safetyModeConfig = new LinkedHashMap<>();
    public LinkedHashMap<String, String> reportLostColors = new LinkedHashMap<>();
    public LinkedHashMap<String, Object> reportLostConfig = new LinkedHashMap<>();
    public String description;
    public int version;

    // The colours and settings for the lapa's viewer, under the names ThemeImageUtils reads.
    public LinkedHashMap<String, String> normalSettings = new LinkedHashMap<>();
    /**
     * Field initializers bind these to the same map objects as normalColors and normalSettings.
     * Assigning a new map to normalColors afterwards, as the nine-argument constructor does,
     * leaves these pointing at the earlier, empty map.
     */
    public LinkedHashMap<String, String> mineColors = normalColors, othersColors = normalColors;
    public LinkedHashMap<String, String> mineSettings = normalSettings, othersSettings = normalSettings;

    public LapaTheme() {}

    /**
     * Never returns null. A null argument gives a theme with id and version 0, null strings and
     * empty maps. A JSONException from a top-level read, such as an "image_urls" value that is not
     * an object, propagates to the caller.
     */
    public static LapaTheme fromJson(JSONObject json) throws JSONException {
        LapaTheme theme = new LapaTheme();
        if(json!=null) {
            // Each field is read from its own key; a key the object lacks leaves its field as it
            // was, and a state or image entry it lacks is not read.
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                switch (keys.next()) {
                    case "id":
                        theme.id = json.getInt("id");
                        break;
                    case "name":
                        theme.name = json.getString("name");
                        break;
                    case "image_urls":
                        JSONObject imagesUrlsJson = json.getJSONObject("image_urls");
                        if(imagesUrlsJson!=null) {
                            // optJSONObject yields null when "lapa" is absent or not an object,
                            // and then no image URL is read.
                            if (imagesUrlsJson.optJSONObject("lapa") != null)
                                readStringMap(imagesUrlsJson.getJSONObject("lapa"), theme.imageUrls);
                        }
                        break;
                    case "id_colors":
                        JSONObject colorsJson = json.getJSONObject("id_colors");
                        if(colorsJson !=null) {
                            // A missing or non-object state gives null, which readColors ignores,
                            // so that state's maps stay empty.
                            readColors(colorsJson.optJSONObject("normal"), theme.normalColors, theme.normalConfig);
                            readColors(colorsJson.optJSONObject("safety_mode"), theme.safetyModeColors, theme.safetyModeConfig);
                            readColors(colorsJson.optJSONObject("report_lost"), theme.reportLostColors, theme.reportLostConfig);
                        }
                        break;
                    case "description":
                        if(json.getString("description")!=null)
                            theme.description = json.getString("description");
                        break;
                    case "version":
                        theme.version = json.getInt("version");
                        break;
                }
            }
            // Runs after the key loop, so it sees the config read from "id_colors" whatever the
            // key order. For example, a config entry "a":"1" gives normalSettings "a" -> "1".
            for (java.util.Map.Entry<String, Object> entry : theme.normalConfig.entrySet()) {
                theme.normalSettings.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return theme;
    }

    /**
     * Stores the given maps themselves and leaves the report-lost maps at their empty initial
     * values; unlike fromJson, it does not derive normalSettings.
     */
    public LapaTheme(int id, String name,
                     LinkedHashMap<String, String> imageUrls,
                     LinkedHashMap<String, String> colors,
                     LinkedHashMap<String, Object> config,
                     LinkedHashMap<String, String> safetyColors,
                     LinkedHashMap<String, Object> safetyConfig,
                     String description, int version) {
        this.id = id;
        this.name = name;
        this.imageUrls = imageUrls;
        this.normalColors = colors;
        this.normalConfig = config;
        this.safetyModeColors = safetyColors;
        this.safetyModeConfig = safetyConfig;
        this.description = description;
        this.version = version;
    }

    /**
     * Walks names() by index and puts each value, read with getString, into stringMap, overwriting
     * an existing key. An entry whose read throws JSONException is skipped and the loop goes on; a
     * null object adds nothing.
     */
    public static void readStringMap(JSONObject json, LinkedHashMap<String, String> stringMap){
        if (json!=null)
            for (int j=0; j< json.length(); j++) {
                try {
                    stringMap.put(json.names().getString(j), json.getString(json.names().getString(j)
                    ));
                } catch (JSONException e1) {
                }
            }
    }

    /**
     * Puts the four colour keys in a fixed order, then copies every "config" entry as a string.
     * All reads share one try, so the first missing key ends the reading: with "tertiary_color"
     * absent, primary and secondary are stored and background and config are not.
     */
    public static void readColors(JSONObject jsonTheme, LinkedHashMap<String, String> hashMap, LinkedHashMap<String, Object> config) {
        if(jsonTheme !=null){
            try {
                hashMap.put("primary_color", jsonTheme.getString("primary_color"));
                hashMap.put("secondary_color", jsonTheme.getString("secondary_color"));
                hashMap.put("tertiary_color", jsonTheme.getString("tertiary_color"));
                hashMap.put("background_color", jsonTheme.getString("background_color"));

                if(jsonTheme.getJSONObject("config") != null){
                    JSONObject jsonConfig = jsonTheme.getJSONObject("config");
                    for (int i=0; i<jsonConfig.length(); i++){
                        config.put(jsonConfig.names().getString(i),
                                jsonConfig.getString(jsonConfig.names().getString(i)));
                    }
                }

            } catch (JSONException e) {
            }
        }
    }

    public void logTheme(){
        String message = "LapaTheme - id:"+id+" name:"+name+" description:"+description;
        if(safetyModeConfig!=null){
            String configMessage = "LapaTheme - SafetyMode - config "+ safetyModeConfig.get("font_color_primary");
        }
    }


}
