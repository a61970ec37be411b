/*
 * Animation listener on the add-lapa screen's content fade; only the end callback acts, while the
 * start and repeat callbacks do nothing.
 */
package lanratia.lapaapp;

import android.view.View;
import android.view.animation.Animation;

import lanratia.lapaapp.UI.new_lapa.NewSyncLapaActivity;

/**
 * The add-lapa screen's content faded out (the way without a circular reveal): the timed
 * "activating" animation starts over it, as after the reveal.
 */
public class ContentFadeOutListener implements Animation.AnimationListener {
    public final NewSyncLapaActivity activity;

    public ContentFadeOutListener(NewSyncLapaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The timed animation is started through the activity's static helper first, and then the
        // activating message view is made visible.
        NewSyncLapaActivity.callStartTimedAnimation(activity);
        activity.activatingMessageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
