/*
 * Tracks per-name presence of tags in a concurrent map. onSighting creates or refreshes an Entry
 * and fires onEnter only when the tag was out of range. checkTimeouts runs updateEntry over every
 * name and fires onExit once a tag's silence exceeds its timeout. setTimeout changes that window
 * per tag, and a negative value means the tag never exits. Times come from
 * SystemClock.elapsedRealtime, so they keep counting through deep sleep and ignore wall-clock
 * changes. The constructor also starts AppMonitor with a listener bound to this detector.
 */
package lanratia.lapaapp;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import lanratia.lapaapp.SDK.UtilsSDK.AppMonitor;

/**
 * Which tags are in range: a tag enters with its first sighting (an advertisement seen by the
 * scanner) and leaves when it has not been seen for its timeout. A connected tag has no timeout;
 * one that disconnects gets 45 s to be seen again.
 */
public class BeaconRangeDetector {
    /**
     * 45 s in milliseconds, the same unit as elapsedRealtime.
     */
    public static final long DEFAULT_TIMEOUT = 45000;

    public final Context context;
    public final RangeDetectorListener listener;
    public final ConcurrentHashMap<String, Entry> entries = new ConcurrentHashMap<>();
    public boolean running = false;

    /**
     * lastSeen 0 means never refreshed; inRange turns true on a sighting and turns false only in
     * updateEntry.
     */
    public static class Entry {
        public long lastSeen;
        public long timeout = DEFAULT_TIMEOUT;
        public boolean inRange;
        public String address = "";
    }

    public BeaconRangeDetector(Context context, RangeDetectorListener listener) {
        this.context = context;
        this.listener = listener;
        AppMonitor.start((Application) context.getApplicationContext(), new BeaconRangeMonitorListener(this));
    }

    public void start() {
        running = true;
    }

    /** An advertisement of the tag, from the device with this address. */
    public void onSighting(String name, String address) {
        Entry entry = entries.get(name);
        if (entry == null) {
            entry = new Entry();
            entries.put(name, entry);
        }
        entry.lastSeen = SystemClock.elapsedRealtime();
        entry.address = address;
        // Repeat sightings while in range only refresh lastSeen and address, so onEnter fires once
        // per stay.
        if (!entry.inRange) {
            entry.inRange = true;
            listener.onEnter(name, address);
        }
    }

    /** Ends the tag's stay when its timeout has passed since it was last seen. */
    public static void updateEntry(BeaconRangeDetector detector, String name) {
        Entry entry = detector.entries.get(name);
        // The comparison is strict: a tag seen at 1000 with the default timeout is kept by a check
        // at 46000 and leaves at 46001. A negative timeout skips the check entirely.
        if (entry != null && entry.inRange && entry.timeout >= 0 && SystemClock.elapsedRealtime() - entry.lastSeen > entry.timeout) {
            entry.inRange = false;
            detector.listener.onExit(name);
        }
    }

    public void checkTimeouts() {
        // Walks a copy of the names, so entries added or cleared by listener calls do not change
        // this pass.
        for (String name : new ArrayList<>(entries.keySet())) {
            updateEntry(this, name);
        }
    }

    /** -1 keeps the tag in range until another timeout is set; a new timeout counts from now. */
    public void setTimeout(String name, long timeout) {
        Entry entry = entries.get(name);
        // A timeout can be set before any sighting; the new entry starts out of range and fires
        // nothing.
        if (entry == null) {
            entry = new Entry();
            entries.put(name, entry);
        }
        entry.timeout = timeout;
        if (timeout >= 0) {
            entry.lastSeen = SystemClock.elapsedRealtime();
        }
    }

    public boolean isInRange(String name) {
        Entry entry = entries.get(name);
        return entry != null && entry.inRange;
    }

    public boolean isVisible(String name) {
        return isInRange(name);
    }

    /** Milliseconds since the tag was last seen, -1 for a tag never seen. */
    public long getElapsedTime(String name) {
        Entry entry = entries.get(name);
        return entry == null || entry.lastSeen == 0 ? -1 : SystemClock.elapsedRealtime() - entry.lastSeen;
    }

    public ArrayList<String> getInRangeNames() {
        ArrayList<String> names = new ArrayList<>();
        for (String name : entries.keySet()) {
            if (isInRange(name)) names.add(name);
        }
        return names;
    }

    /** Every tag seen, in range or not. */
    public ArrayList<String> getNames() {
        return new ArrayList<>(entries.keySet());
    }

    public ArrayList<String> getDeviceAddresses() {
        return getNames();
    }

    public void clear() {
        // Entries are dropped without onExit, so listeners are not told that in-range tags went
        // away.
        entries.clear();
    }
}
