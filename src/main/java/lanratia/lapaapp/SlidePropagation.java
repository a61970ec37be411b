package lanratia.lapaapp;

import androidx.core.view.ViewCompat;
import androidx.transition.Transition;
import androidx.transition.TransitionValues;
import androidx.transition.VisibilityPropagation;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class SlidePropagation extends VisibilityPropagation {

    public float propagationSpeed = 3.0f;
    /**
     * Edge values 3 and 5, and 8388611 and 8388613, measure along x; 48 and 80 measure along y.
     */
    public int slideEdge = 80;

    public void setSlideEdge(int slideEdge) {
        this.slideEdge = slideEdge;
    }

    /**
     * Zero is rejected because getStartDelay divides by this speed.
     */
    public void setPropagationSpeed(float propagationSpeed) {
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
        // With neither start nor end values there is no view to measure, so there is no delay.
        if (startValues == null && endValues == null) {
            return 0;
        }
        Rect epicenter = state.getEpicenter();
        // Views with visibility 0 in the start values, or with no end values, are measured from
        // the start values and get a negative delay.
        if (endValues == null || getViewVisibility(startValues) == 0) {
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
        // These are the scene root's screen bounds, shifted by its current translation.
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
        // Example: distance 540 against a maxDistance of 1080 gives a fraction of 0.5.
        distanceFraction = (float) distance / maxDistance;
        long duration2 = state.getDuration();
        // A negative transition duration falls back to 300.
        if (duration2 < 0) {
            duration = 300;
        } else {
            duration = duration2;
        }
        // Example: duration 300, speed 3 and fraction 0.5 give 50; the start-values side gives
        // -50.
        return Math.round((((float) (directionMultiplier * duration)) / this.propagationSpeed) * distanceFraction);
    }

    private int calculateDistance(View view, int x, int y, int sceneRootCenterX, int sceneRootCenterY, int sceneRootLeft, int sceneRootTop, int sceneRootRight, int sceneRootBottom) {
        int edge = this.slideEdge;
        // 8388611 and 8388613 resolve to 3 or 5, swapped when the layout direction is 1.
        if (edge == 8388611) {
            edge = ViewCompat.getLayoutDirection(view) == 1 ? 5 : 3;
        } else if (edge == 8388613) {
            edge = ViewCompat.getLayoutDirection(view) == 1 ? 3 : 5;
        }
        // Any unlisted edge leaves the distance at 0, so such views start with no delay.
        int distance = 0;
        if (edge != 3) {
            if (edge != 5) {
                if (edge == 48) {
                    distance = Math.abs(sceneRootCenterX - x) + (sceneRootBottom - y);
                } else if (edge == 80) {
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
        int i = this.slideEdge;
        // The x edges scale by width and every other value by height, matching calculateDistance.
        return (i == 3 || i == 5 || i == 8388611 || i == 8388613) ? sceneRoot.getWidth() : sceneRoot.getHeight();
    }
}
