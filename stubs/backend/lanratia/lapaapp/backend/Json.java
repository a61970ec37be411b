/*
 * Part of the backend stand-in (see BackendServer): JSON text for its replies, every string value
 * encrypted with the app's key as the app expects, and the reading of a POST request's JSON body.
 */
package lanratia.lapaapp.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


class Json {
    /** Lists, maps, strings, numbers, booleans and null as JSON; strings encrypted with key (none: null). */
    static String write(Object value, String key) {
        StringBuilder out = new StringBuilder();
        write(out, value, key);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value, String key) {
        if (value instanceof String) {
            String text = (String) value;
            quote(out, key == null || text.isEmpty() ? text : Crypto.encrypt(text, key));
        } else if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (out.charAt(out.length() - 1) != '{') out.append(',');
                quote(out, String.valueOf(entry.getKey()));
                out.append(':');
                write(out, entry.getValue(), key);
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            for (Object item : (List<?>) value) {
                if (out.charAt(out.length() - 1) != '[') out.append(',');
                write(out, item, key);
            }
            out.append(']');
        } else {
            out.append(value);
        }
    }

    private static void quote(StringBuilder out, String text) {
        out.append('"');
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        out.append('"');
    }

    /** Objects as maps, arrays as lists, strings; numbers and literals as their text. */
    static Object parse(String text) {
        int[] pos = {0};
        return value(text, pos);
    }

    private static Object value(String text, int[] pos) {
        skip(text, pos);
        char c = text.charAt(pos[0]);
        if (c == '{' || c == '[') {
            boolean object = c == '{';
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            pos[0]++;
            skip(text, pos);
            while (text.charAt(pos[0]) != (object ? '}' : ']')) {
                if (object) {
                    String name = (String) value(text, pos);
                    skip(text, pos);
                    pos[0]++; // ':'
                    map.put(name, value(text, pos));
                } else {
                    list.add(value(text, pos));
                }
                skip(text, pos);
                if (text.charAt(pos[0]) == ',') pos[0]++;
                skip(text, pos);
            }
            pos[0]++;
            return object ? map : list;
        }
        if (c == '"') {
            StringBuilder out = new StringBuilder();
            for (pos[0]++; text.charAt(pos[0]) != '"'; pos[0]++) {
                char d = text.charAt(pos[0]);
                if (d == '\\') {
                    d = text.charAt(++pos[0]);
                    if (d == 'u') {
                        d = (char) Integer.parseInt(text.substring(pos[0] + 1, pos[0] + 5), 16);
                        pos[0] += 4;
                    } else {
                        d = "bfnrt".indexOf(d) >= 0 ? "\b\f\n\r\t".charAt("bfnrt".indexOf(d)) : d;
                    }
                }
                out.append(d);
            }
            pos[0]++;
            return out.toString();
        }
        int start = pos[0];
        while (pos[0] < text.length() && ",}] \n\r\t".indexOf(text.charAt(pos[0])) < 0) pos[0]++;
        return text.substring(start, pos[0]);
    }

    private static void skip(String text, int[] pos) {
        while (pos[0] < text.length() && Character.isWhitespace(text.charAt(pos[0]))) pos[0]++;
    }
}
