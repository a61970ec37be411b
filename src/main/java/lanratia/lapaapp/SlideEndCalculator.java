/*
 * Gives the horizontal position at which a sliding view ends up fully off the end edge of the
 * scene root. In left-to-right layouts that is one root width to the right; in right-to-left
 * layouts, one width to the left.
 */
package lanratia.lapaapp;

import androidx.core.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

public final class SlideEndCalculator extends SlideTransition.HorizontalSlideCalculator {
   public SlideEndCalculator() {
   }

   public float computeOffset(ViewGroup sceneRoot, View view) {
      boolean rtl;
      if (ViewCompat.getLayoutDirection(sceneRoot) == ViewCompat.LAYOUT_DIRECTION_RTL) {
         rtl = true;
      } else {
         rtl = false;
      }

      float goneX;
      if (rtl) {
         // Example: with a root width of 1080 and translationX 0, the result is -1080 in RTL and
         // 1080 otherwise.
         goneX = view.getTranslationX() - (float)sceneRoot.getWidth();
      } else {
         goneX = view.getTranslationX() + (float)sceneRoot.getWidth();
      }

      return goneX;
   }
}
