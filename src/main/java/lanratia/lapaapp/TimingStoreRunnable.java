/*
 * Puts one timing value under its key in the tracker's store, then saves the store under the
 * tracker's toString. The save comes second so it includes the new value.
 */
package lanratia.lapaapp;

public class TimingStoreRunnable implements Runnable {
   public final String key;
   public final TimingTracker owner;
   public final long value;

   public TimingStoreRunnable(TimingTracker owner, String key, long value) {
      this.owner = owner;
      this.key = key;
      this.value = value;
   }

   public void run() {
      TimingTracker.getStore(this.owner).put(this.key, this.value);
      TimingTracker.getStore(this.owner).save(this.owner.toString());
   }
}
