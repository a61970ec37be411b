/*
 * Deferred action that applies the named marker to its LottieDrawable when run with a composition.
 * The composition argument itself is not used.
 */
package lanratia.lapaapp;

public class PendingMarkerTask implements LottieDrawable.LazyCompositionTask {
    public final String id;
    public final LottieDrawable target;

    public PendingMarkerTask(LottieDrawable drawable, String markerName) {
        this.target = drawable;
        this.id = markerName;
    }

    public void run(Composition composition) {
        this.target.applyMarker(this.id);
    }
}
