/*
 * Chains the activating message's fade in to the fade out held in next. With FadeOutListener,
 * whose end starts the fade in again, this forms a loop on the task's activity. The loop stops by
 * itself once the message is hidden or the activity finishes.
 */
package lanratia.lapaapp;

import android.view.View;
import android.view.animation.Animation;

/**
 * One half of the "activating" message's pulse: when the fade in ends the fade out starts, while
 * the message shows and the screen is open.
 */
public class FadeInListener implements Animation.AnimationListener {
    public final SyncAnimationTask task;
    public final Animation next;

    public FadeInListener(SyncAnimationTask task, Animation next) {
        this.task = task;
        this.next = next;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Both checks are what end the loop; without them the halves would keep restarting each
        // other on a hidden view or a closing screen.
        if (task.activity.activatingMessageView.getVisibility() == View.VISIBLE && !task.activity.isFinishing()) {
            task.activity.activatingMessageView.startAnimation(next);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
