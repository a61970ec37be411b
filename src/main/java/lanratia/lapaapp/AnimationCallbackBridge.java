package lanratia.lapaapp;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import androidx.annotation.RequiresApi;

/** Hands the platform's animation events (API 23+) on to an AnimatableWithCallbacks callback. */
@RequiresApi(23)
public class AnimationCallbackBridge extends Animatable2.AnimationCallback {
    private final AnimatableWithCallbacks.Callback callback;

    public AnimationCallbackBridge(AnimatableWithCallbacks.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Drawable drawable) {
        callback.onStart(drawable);
    }

    @Override
    public void onAnimationEnd(Drawable drawable) {
        callback.onEnd(drawable);
    }
}
