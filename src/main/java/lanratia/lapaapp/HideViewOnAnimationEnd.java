/*
 * Animation listener that sets its view to GONE when the animation ends, so the view leaves the
 * layout; start and repeat events do nothing.
 */
package lanratia.lapaapp;

import android.view.View;
import android.view.animation.Animation;

public final class HideViewOnAnimationEnd implements Animation.AnimationListener {
    public final View view;

    public HideViewOnAnimationEnd(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation){}

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation){}
}
