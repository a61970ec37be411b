package lanratia.lapaapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dispatches animation start and end events to the owner's callbacks.
 */
public class AnimatorListenerDispatcher extends AnimatorListenerAdapter {
    public final LottieDrawable owner;

    public AnimatorListenerDispatcher(LottieDrawable owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Iterate over a copy, as a callback may add or remove callbacks while it runs.
        List<AnimatableWithCallbacks.Callback> arrayCopy = new ArrayList<>(owner.callbacks);
        // The count is taken from the copy, so a callback added during dispatch runs only on the
        // next event.
        int count = arrayCopy.size();
        for (int i = 0; i < count; i++) {
            // Callbacks receive the owner, not the animator, so start and end both report the same
            // object.
            arrayCopy.get(i).onEnd(owner);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Iterate over a copy, as a callback may add or remove callbacks while it runs.
        List<AnimatableWithCallbacks.Callback> arrayCopy = new ArrayList<>(owner.callbacks);
        int count = arrayCopy.size();
        for (int i = 0; i < count; i++) {
            arrayCopy.get(i).onStart(owner);
        }
    }



}
