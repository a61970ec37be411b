package lanratia.lapaapp;

import android.view.View;
import android.view.animation.Animation;

/**
 * A view and the animation that an {@link AnimationRestartListener} plays on it again after each
 * run, until stopped is set.
 */
public class AnimationHost {
    public final View animatedView;
    public final Animation animation;
    public volatile boolean stopped;

    public AnimationHost(View animatedView, Animation animation) {
        this.animatedView = animatedView;
        this.animation = animation;
    }

    public static boolean isStopped(AnimationHost host) {
        return host.stopped;
    }

    public static View getAnimatedView(AnimationHost host) {
        return host.animatedView;
    }

    public static Animation getAnimation(AnimationHost host) {
        return host.animation;
    }
}
