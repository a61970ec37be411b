/*
 * Serves two uses, chosen by constructor. With a SyncAnimationTask it takes the task's activity
 * and the next animation and leaves view null. With an activity and a view it leaves task and next
 * null. onAnimationEnd branches on task being null, so each branch reads only the fields its
 * constructor set.
 */
package lanratia.lapaapp;

import android.view.View;
import android.view.animation.Animation;

import lanratia.lapaapp.UI.new_lapa.NewSyncLapaActivity;

/**
 * A fade out on the add-lapa screen. For the "activating" message's pulse (built with the task):
 * when it ends the fade in starts, while the message shows and the screen is open. For the colour
 * background (built with the screen, where no circular reveal exists): when it ends the content
 * comes back to the front and the activating message goes.
 */
public class FadeOutListener implements Animation.AnimationListener {
    public final SyncAnimationTask task;
    public final Animation next;
    public final NewSyncLapaActivity activity;
    public final View view;

    /**
     * Pulse use: paired with FadeInListener, the end of each half starts the other.
     */
    public FadeOutListener(SyncAnimationTask task, Animation next) {
        this.task = task;
        this.next = next;
        this.activity = task.activity;
        this.view = null;
    }

    /**
     * Background use: view is the content that comes back over the faded colour.
     */
    public FadeOutListener(NewSyncLapaActivity activity, View view) {
        this.task = null;
        this.next = null;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (task != null) {
            // Same stop check as FadeInListener: the pulse ends once the message is hidden or the
            // screen finishes.
            if (activity.activatingMessageView.getVisibility() == View.VISIBLE && !activity.isFinishing()) {
                activity.activatingMessageView.startAnimation(next);
            }
        } else {
            // The content is brought forward before the activating message is hidden, so it sits
            // over the faded background.
            view.bringToFront();
            activity.hideActivatingMessage();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
