/*
 * Refreshes the owning map fragment's location. If the fragment still has no address afterwards,
 * shows the "location not yet detected" text in its last-seen label.
 */
package lanratia.lapaapp;

public class LocationTimeoutRunnable implements Runnable {
   public final MapFragment owner;

   public LocationTimeoutRunnable(MapFragment owner) {
      this.owner = owner;
   }

   public void run() {
      MapFragment.updateLocation(this.owner);
      if (MapFragment.getAddress(this.owner) == null) {
         MapFragment fragment = this.owner;
         MapFragment.showLastSeenText(fragment, MapFragment.getAppContext(fragment).getString(R.string.lapa_detail_location_not_yet_detected));
      }

   }
}
