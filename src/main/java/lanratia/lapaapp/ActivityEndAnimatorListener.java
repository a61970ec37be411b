/*
 * When the animation ends, raises the given view above its siblings and then asks the activity to
 * hide its activating message, in that order.
 */
package lanratia.lapaapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import lanratia.lapaapp.UI.new_lapa.NewSyncLapaActivity;

public class ActivityEndAnimatorListener extends AnimatorListenerAdapter {
    public final NewSyncLapaActivity activity;
    public final View view;

    public ActivityEndAnimatorListener(NewSyncLapaActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.bringToFront();
        activity.hideActivatingMessage();
    }
}
