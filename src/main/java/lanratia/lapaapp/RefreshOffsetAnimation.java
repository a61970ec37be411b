/*
 * Animates the refresh spinner from its start offset toward its end target and shrinks the arrow
 * from full size to zero as the time runs from 0 to 1.
 */
package lanratia.lapaapp;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class RefreshOffsetAnimation extends Animation {
    public final ProgressHost layout;

    public RefreshOffsetAnimation(ProgressHost layout) {
        this.layout = layout;
    }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            ProgressHost swipe = layout;
            int targetTop;
            // Without a custom start, the target is spinnerOffsetEnd less the absolute original
            // top offset.
            int endTarget = !swipe.usingCustomStart ? swipe.spinnerOffsetEnd - Math.abs(swipe.originalOffsetTop) : swipe.spinnerOffsetEnd;
            ProgressHost swipe2 = layout;
            int from = swipe2.from;
            // The move is relative to the current top. With from 0, a target of 100, time 0.5 and
            // a top of 20, the offset is 30.
            targetTop = (from + ((int) (((float)(endTarget - from)) * interpolatedTime))) - this.layout.circleView.getTop();
            layout.setTargetOffsetTopAndBottom(targetTop);
            layout.progress.setArrowScale(1.0f - interpolatedTime);
    }
}
