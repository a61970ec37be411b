/*
 * Timings go into the tracker's Store under string keys and are copied into a private
 * SharedPreferences file when save is called with a file name. The store keeps its map after
 * saving, so each save rewrites every timing collected so far.
 */
package lanratia.lapaapp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps named timings in milliseconds and saves them to the shared preferences file named after
 * the tracker (its toString()).
 */
public class TimingTracker {
    public final String name;
    public final Store store;

    public TimingTracker(Context context, String name) {
        this.name = name;
        // The application context is kept, not the one passed in, so the store does not hold on to
        // a shorter-lived context.
        this.store = new Store(context.getApplicationContext());
    }

    public static Store getStore(TimingTracker tracker) {
        return tracker.store;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Timings waiting to be saved; save writes them all and keeps them. */
    public static class Store {
        public final Context context;
        /**
         * Insertion-ordered; putting a key again replaces its value in place.
         */
        public final Map<String, Long> values = new LinkedHashMap<>();

        public Store(Context context) {
            this.context = context;
        }

        public synchronized void put(String key, long value) {
            values.put(key, value);
        }

        public synchronized void save(String fileName) {
            SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
            for (Map.Entry<String, Long> entry : values.entrySet()) {
                editor.putLong(entry.getKey(), entry.getValue());
            }
            // apply writes to disk in the background and reports no failure.
            editor.apply();
        }
    }
}
