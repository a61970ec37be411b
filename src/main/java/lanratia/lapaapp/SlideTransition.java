/*
 * Namespace for the abstract calculator that slide transitions implement to find how far a view
 * moves.
 */
package lanratia.lapaapp;

import android.view.View;
import android.view.ViewGroup;

/**
 * The edge calculations of a slide transition (androidx.transition's Slide keeps its own private).
 */
public class SlideTransition {

    /** Slides along x: computeOffset gives the translationX of the gone view, y stays. */
    public abstract static class HorizontalSlideCalculator {
        /**
         * Receives both the scene root and the view, so the offset can depend on either one's
         * size.
         */
        public abstract float computeOffset(ViewGroup sceneRoot, View view);
    }
}
