/*
 * Animatable contract that takes its own Callback type instead of the platform one. Each Callback
 * can lazily wrap itself in an AnimationCallbackBridge, giving an Animatable2.AnimationCallback
 * for use on API 23 and above.
 */
package lanratia.lapaapp;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public interface AnimatableWithCallbacks extends Animatable {

    void addCallback(@NonNull AnimatableWithCallbacks.Callback callback);

    boolean removeCallback(@NonNull AnimatableWithCallbacks.Callback callback);

    void clearAnimationCallbacks();

    abstract class Callback {

        public Animatable2.AnimationCallback animationCallback;

        public void onStart(Drawable drawable) {

        }

        public void onEnd(Drawable drawable) {

        }

        /**
         * Built on first call and cached in the field, so every later call returns the same bridge
         * instance rather than a new wrapper.
         */
        @RequiresApi(23)
        public Animatable2.AnimationCallback getAnimationCallback() {
            if (animationCallback == null) {
                animationCallback = new AnimationCallbackBridge(this);
            }
            return animationCallback;
        }

    }

}
