/*
 * Adds no behaviour to LocationTimeoutRunnable; the constructor only hands the MapFragment owner
 * to it, which acts when the timeout runs.
 */
package lanratia.lapaapp;

/**
 * The map's wait for a location ran out (MapFragment.scheduleRetrievingTimeout): the retrieving
 * text stops and the stored location shows, or "location not yet detected" (LocationTimeoutRunnable).
 */
public class LocationLookupTask extends LocationTimeoutRunnable {
    public LocationLookupTask(MapFragment owner) {
        super(owner);
    }
}
