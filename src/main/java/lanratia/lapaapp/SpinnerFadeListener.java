/*
 * Listens to the activating message's fade on the add-lapa activity and changes the activity's
 * views when the fade starts and when it ends.
 */
package lanratia.lapaapp;

import android.view.View;
import android.view.animation.Animation;

import lanratia.lapaapp.UI.new_lapa.NewSyncLapaActivity;

/**
 * The "activating" message fading in: it shows from the start of the fade, and at its end the
 * progress bar gives way to the spinner.
 */
public class SpinnerFadeListener implements Animation.AnimationListener {
    public final NewSyncLapaActivity activity;

    public SpinnerFadeListener(NewSyncLapaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Made visible at the very start, so the whole fade is seen.
        activity.activatingMessageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Looked up by id and null-checked each time, so a layout without that bar lets the
        // animation end without error.
        View progress = activity.findViewById(R.id.progress_bar_add_lapa);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
