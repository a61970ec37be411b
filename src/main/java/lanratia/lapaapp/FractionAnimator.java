/*
 * Declares nothing of its own; the nested callback type is its whole use.
 */
package lanratia.lapaapp;

/** An animation that reports how far along it is (0..1) on each frame. */
public interface FractionAnimator {

    /** Told the animated fraction of each frame (see FractionUpdateListener). */
    interface UpdateCallback {
        void onFractionUpdate(float fraction);
    }
}
