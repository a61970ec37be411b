/*
 * Loops a host's animation by restarting it from onAnimationEnd; the start and repeat callbacks do
 * nothing.
 */
package lanratia.lapaapp;

import android.view.animation.Animation;

// Starts the animation again each time it ends, until the host is stopped.
public class AnimationRestartListener implements Animation.AnimationListener {

    public final AnimationHost host;

    public AnimationRestartListener(AnimationHost host) {
        this.host = host;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The stop flag is checked at each end, so setting it lets the current run finish and
        // keeps a new one from starting.
        if (!AnimationHost.isStopped(host))
            AnimationHost.getAnimatedView(host).startAnimation(AnimationHost.getAnimation(host));
    }
}
