/*
 * Makes a view visible when an animation starts and, when it ends, starts the stored animation on
 * the same view. This chains one animation into the next.
 */
package lanratia.lapaapp;

import android.view.View;
import android.view.animation.Animation;

public final class ViewAnimationListener implements Animation.AnimationListener {
    public final View view;
    public final Animation animation;

    public ViewAnimationListener(View view, Animation animation) {
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // If the stored animation is the one that just ended and still carries this listener, the
        // view replays it endlessly.
        this.view.startAnimation(this.animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.view.setVisibility(View.VISIBLE);
    }
}
