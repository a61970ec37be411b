/*
 * Stand-in for the Facebook SDK's ShareOpenGraphObject: the Open Graph properties of the thing
 * shared (og:type, og:title, og:image, og:description, ...).
 */
package lanratia.lapaapp;

import java.util.LinkedHashMap;
import java.util.Map;

public class OpenGraphObject {
    private final Map<String, String> properties;

    private OpenGraphObject(Map<String, String> properties) {
        this.properties = properties;
    }

    public String getString(String key) {
        return properties.get(key);
    }

    public static class Builder {
        private final Map<String, String> properties = new LinkedHashMap<>();

        /**
         * Takes only strings; the SDK's object also takes numbers, booleans and arrays.
         */
        public Builder putString(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public OpenGraphObject build() {
            return new OpenGraphObject(new LinkedHashMap<>(properties));
        }
    }
}
