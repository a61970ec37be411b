/*
 * Adds only a start step to FadeEndListener. The retrieving text becomes visible as the fade in
 * begins, so it never shows before its fade starts; the end handling is inherited unchanged.
 */
package lanratia.lapaapp;

import android.view.View;
import android.view.animation.Animation;

/**
 * The "retrieving location" text fades in (shown as it starts), then on to full as FadeEndListener
 * does (LoopAnimationListener takes it from there).
 */
public class FadeStartListener extends FadeEndListener {

    public FadeStartListener(MapFragment mapFragment) {
        super(mapFragment);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        MapFragment.getRetrievingText(mapFragment).setVisibility(View.VISIBLE);
    }
}
