/*
 * When the listened animation ends, asks the sync activity to start its timed animation and then
 * makes the activating message visible.
 */
package lanratia.lapaapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import lanratia.lapaapp.UI.new_lapa.NewSyncLapaActivity;

public class NewSyncAnimatorListener extends AnimatorListenerAdapter {
    public final NewSyncLapaActivity activity;

    public NewSyncAnimatorListener(NewSyncLapaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        NewSyncLapaActivity.callStartTimedAnimation(activity);
        activity.activatingMessageView.setVisibility(View.VISIBLE);
    }
}
