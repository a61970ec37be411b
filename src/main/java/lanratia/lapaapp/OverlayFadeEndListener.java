/*
 * Cleanup for a fade: when the animation ends, it removes the bitmap snapshot drawn in the
 * container's overlay and restores the view's transition alpha to the stored value.
 */
package lanratia.lapaapp;

import androidx.transition.Fade;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

public class OverlayFadeEndListener extends AnimatorListenerAdapter {
   public final float alpha;
   public final ViewGroup container;
   public final BitmapDrawable snapshot;
   public final Fade transition;
   public final View view;

   public OverlayFadeEndListener(Fade transition, ViewGroup container, BitmapDrawable snapshot, View view, float alpha) {
      this.transition = transition;
      this.container = container;
      this.snapshot = snapshot;
      this.view = view;
      this.alpha = alpha;
   }

   /**
    * The snapshot stays in the overlay for as long as the animation runs. Only after it ends does
    * the real view show again at its saved alpha.
    */
   public void onAnimationEnd(Animator animator) {
      this.container.getOverlay().remove(this.snapshot);
      this.view.setTransitionAlpha(this.alpha);
   }
}
