/*
 * Holds the spinner circle view and its drawable, plus the offsets a refresh animation moves
 * between. Animations set from and the other offsets, then call onAnimationUpdate each frame to
 * move the circle. setAnimationProgress scales the circle.
 */
package lanratia.lapaapp;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * The pull-to-refresh spinner that the refresh animations drive: the circle view, the progress
 * drawable it shows, and the offsets the circle moves between.
 */
public class ProgressHost {
    public final View circleView;
    public final CircularProgressDrawable progress;
    /** Top offset where a move starts, the circle's rest position and the refresh position. */
    public int from;
    public int originalOffsetTop;
    public int spinnerOffsetEnd;
    /**
     * A flag for the animations to read; nothing in this class reads it.
     */
    public boolean usingCustomStart;
    /** The circle's scale when a scale-down starts. */
    public float progressRange;

    public ProgressHost(View circleView, CircularProgressDrawable progress) {
        this.circleView = circleView;
        this.progress = progress;
    }

    /**
     * The same factor on both axes keeps the circle round.
     */
    public void setAnimationProgress(float scale) {
        circleView.setScaleX(scale);
        circleView.setScaleY(scale);
    }

    /**
     * The offset is a relative shift, not a position; bringing the view to the front keeps the
     * circle drawn over the content it moves across.
     */
    public void setTargetOffsetTopAndBottom(int offset) {
        circleView.bringToFront();
        ViewCompat.offsetTopAndBottom(circleView, offset);
    }

    /** Moves the circle from its start offset back toward its rest position. */
    public void onAnimationUpdate(float interpolatedTime) {
        // With from 200, rest -40 and time 0.5, the target is 200 + (-240 * 0.5) = 80; the cast
        // truncates toward zero.
        int targetTop = from + (int) ((originalOffsetTop - from) * interpolatedTime);
        // The view moves by the difference from its current top, so repeated frames do not add up.
        setTargetOffsetTopAndBottom(targetTop - circleView.getTop());
    }
}
