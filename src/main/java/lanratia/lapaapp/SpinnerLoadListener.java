/*
 * Loops the spinner by hand: each end replays it until isAnimating is cleared or the activity
 * finishes.
 */
package lanratia.lapaapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import lanratia.lapaapp.UI.new_lapa.NewSyncLapaActivity;

/**
 * The "activating" spinner of the add-lapa screen: shown while it plays, played again each time it
 * ends while the activation goes on.
 */
public class SpinnerLoadListener extends AnimatorListenerAdapter {
    public final NewSyncLapaActivity activity;

    public SpinnerLoadListener(NewSyncLapaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        activity.spinnerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Clearing isAnimating stops the loop after the current run; a finishing activity also
        // stops it, so nothing replays on a closing screen.
        if (activity.isAnimating && !activity.isFinishing()) {
            activity.spinnerView.playAnimation();
        }
    }
}
