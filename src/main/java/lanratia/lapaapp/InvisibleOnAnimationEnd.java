/*
 * Does its work only when the animation finishes. An animation with several repeats therefore
 * hides the view just once, after the last repeat, because repeat events do nothing.
 */
package lanratia.lapaapp;

import android.view.View;
import android.view.animation.Animation;

import lanratia.lapaapp.UI.new_lapa.NewSyncLapaActivity;

/**
 * Hides the given view once its animation ends. Start and repeat events are ignored.
 */
public class InvisibleOnAnimationEnd implements Animation.AnimationListener {
    public InvisibleOnAnimationEnd(NewSyncLapaActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public final NewSyncLapaActivity activity;
    /**
     * Must be non-null, because onAnimationEnd calls setVisibility on it without a check.
     */
    public final View view;

    /**
     * INVISIBLE rather than GONE, so the view keeps its space in the layout.
     */
    @Override
        public void onAnimationEnd(Animation arg0) {
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
}
