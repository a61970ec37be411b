/*
 * Sets how long each view in a transition waits before it starts, from its distance to an
 * epicenter measured towards the slide edge. getStartDelay picks the start or end values and finds
 * the scene root's bounds on screen. It takes the epicenter from the transition or the root's
 * centre and gets a distance from calculateDistance. That distance is scaled by the root's width
 * or height from getMaxDistance, and the fraction becomes a signed share of the duration.
 */
package lanratia.lapaapp;

import androidx.core.view.ViewCompat;
import androidx.transition.Transition;
import androidx.transition.TransitionValues;
import androidx.transition.VisibilityPropagation;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class SlidePropagation extends VisibilityPropagation {

    public float propagationSpeed = 3.0f;
    /**
     * Edges LEFT and RIGHT, and START and END, measure along x; TOP and BOTTOM measure along y.
     */
    public int slideEdge = Gravity.BOTTOM;

    public void setSlideEdge(int slideEdge) {
        this.slideEdge = slideEdge;
    }

    public void setPropagationSpeed(float propagationSpeed) {
        // Zero is rejected because the start delay divides by this speed.
        if (propagationSpeed == 0) {
            throw new IllegalArgumentException("propagationSpeed may not be 0");
        }
        this.propagationSpeed = propagationSpeed;
    }

    @Override
    public long getStartDelay(ViewGroup sceneRoot, Transition state, TransitionValues startValues, TransitionValues endValues) {
        int directionMultiplier;
        TransitionValues values;
        int epicenterX;
        int epicenterY;
        float distanceFraction;
        long duration;
        if (startValues == null && endValues == null) {
            return 0;
        }
        Rect epicenter = state.getEpicenter();
        // Views VISIBLE in the start values, or with no end values, are measured from the start
        // values and get a negative delay.
        if (endValues == null || getViewVisibility(startValues) == View.VISIBLE) {
            directionMultiplier = -1;
            values = startValues;
        } else {
            directionMultiplier = 1;
            values = endValues;
        }
        int viewX = getViewX(values);
        int viewY = getViewY(values);
        int[] loc = new int[2];
        sceneRoot.getLocationOnScreen(loc);
        int left = loc[0] + Math.round(sceneRoot.getTranslationX());
        int top = loc[1] + Math.round(sceneRoot.getTranslationY());
        int right = sceneRoot.getWidth() + left;
        int bottom = sceneRoot.getHeight() + top;
        if (epicenter != null) {
            epicenterX = epicenter.centerX();
            epicenterY = epicenter.centerY();
        } else {
            epicenterX = (left + right) / 2;
            epicenterY = (top + bottom) / 2;
        }
        int distance = calculateDistance(sceneRoot, viewX, viewY, epicenterX, epicenterY, left, top, right, bottom);
        float maxDistance = getMaxDistance(sceneRoot);
        distanceFraction = (float) distance / maxDistance;
        long duration2 = state.getDuration();
        // A negative duration means none was set on the transition, so 300 ms is used instead.
        if (duration2 < 0) {
            duration = 300;
        } else {
            duration = duration2;
        }
        // With duration 300, speed 3 and a view halfway along a 1080 px root, the delay is 300 / 3
        // × 0.5 = 50 ms, or −50 ms for a view measured from its start values.
        return Math.round((((float) (directionMultiplier * duration)) / this.propagationSpeed) * distanceFraction);
    }

    private int calculateDistance(View view, int x, int y, int sceneRootCenterX, int sceneRootCenterY, int sceneRootLeft, int sceneRootTop, int sceneRootRight, int sceneRootBottom) {
        int edge = this.slideEdge;
        // START and END resolve to LEFT or RIGHT, swapped in a right-to-left layout.
        if (edge == Gravity.START) {
            edge = ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL ? Gravity.RIGHT : Gravity.LEFT;
        } else if (edge == Gravity.END) {
            edge = ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL ? Gravity.LEFT : Gravity.RIGHT;
        }
        // Any edge other than the four resolved ones leaves the distance at 0, which gives no
        // delay.
        int distance = 0;
        if (edge != Gravity.LEFT) {
            if (edge != Gravity.RIGHT) {
                if (edge == Gravity.TOP) {
                    distance = Math.abs(sceneRootCenterX - x) + (sceneRootBottom - y);
                } else if (edge == Gravity.BOTTOM) {
                    // For BOTTOM the distance is the horizontal offset from the centre plus the
                    // height above the view. With centre x 500, top 0 and a view at (300, 800), it
                    // is 200 + 800 = 1000.
                    distance = Math.abs(sceneRootCenterX - x) + (y - sceneRootTop);
                }
            } else {
                distance = Math.abs(sceneRootCenterY - y) + (x - sceneRootLeft);
            }
        } else {
            distance = Math.abs(sceneRootCenterY - y) + (sceneRootRight - x);
        }
        return distance;
    }

    private int getMaxDistance(ViewGroup sceneRoot) {
        // START and END are tested here without the layout-direction resolution used in
        // calculateDistance, because both map to the width either way.
        return (slideEdge == Gravity.LEFT || slideEdge == Gravity.RIGHT || slideEdge == Gravity.START || slideEdge == Gravity.END)
                ? sceneRoot.getWidth() : sceneRoot.getHeight();
    }
}
