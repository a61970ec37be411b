package lanratia.lapaapp;

import android.view.View;
import android.view.animation.Animation;

/** The "retrieving location" text fades in (shown as it starts), then on to full (LoopAnimationListener). */
public class FadeStartListener implements Animation.AnimationListener {
    public final MapFragment mapFragment;

    public FadeStartListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        MapFragment.getRetrievingText(mapFragment).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!MapFragment.isAnimationStopped(mapFragment)) {
            MapFragment.getRetrievingText(mapFragment).startAnimation(MapFragment.getFadeToFullAnimation(mapFragment));
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
