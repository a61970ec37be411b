/*
 * Holds int arrays of framework attribute ids for transitions, animators and motion paths, plus
 * small nested interfaces of index constants. Each array is annotated @StyleableRes, so it can be
 * passed to obtainStyledAttributes. In the resulting TypedArray, an attribute's index is its
 * position in the array.
 */
package lanratia.lapaapp;

import androidx.annotation.StyleableRes;
import android.annotation.SuppressLint;

/**
 * Suppresses lint's InlinedApi warning, which flags framework constants inlined at compile time
 * that may come from a newer API level than the minimum.
 */
@SuppressLint("InlinedApi")
public class TransitionAttrs {

  /**
   * Positions 0 to 5 are targetClass, targetId, excludeId, excludeClass, targetName and
   * excludeName; for example, targetName is read at index 4.
   */
  @StyleableRes public static final int[] targetAttrs = new int[] {
      android.R.attr.targetClass, android.R.attr.targetId, android.R.attr.excludeId,
      android.R.attr.excludeClass, android.R.attr.targetName,
      android.R.attr.excludeName
  };

  @StyleableRes public static final int[] sceneAttrs = new int[] {
    android.R.attr.fromScene, android.R.attr.toScene, android.R.attr.transition
  };
  static interface SceneValues {
    @StyleableRes int ZERO = 0;
  }

  /**
   * interpolator is at index 0, duration at 1, startDelay at 2 and matchOrder at 3.
   */
  @StyleableRes public static final int[] animatorAttrs = new int[] {
      android.R.attr.interpolator, android.R.attr.duration, android.R.attr.startDelay,
      android.R.attr.matchOrder
  };
  static interface TransitionValues {
    @StyleableRes int ZERO = 0;
    @StyleableRes int ONE = 1;
  }

  @StyleableRes public static final int[] changeBoundsAttrs = new int[] {
      android.R.attr.resizeClip
  };
  static interface ChangeBoundsValues {
    @StyleableRes int ZERO = 0;
  }

  @StyleableRes public static final int[] visibilityTransitionAttrs = new int[] {
      android.R.attr.transitionVisibilityMode
  };
  static interface VisibilityModeValues {
    @StyleableRes int ZERO = 0;
  }

  @StyleableRes public static final int[] fadeTransitionAttrs = new int[] {
      android.R.attr.fadingMode
  };
  static interface FadingModeValues {
    @StyleableRes int ZERO = 0;
  }

  /**
   * reparent is at index 0 and reparentWithOverlay at 1.
   */
  @StyleableRes public static final int[] changeTransformAttrs = new int[] {
      android.R.attr.reparent, android.R.attr.reparentWithOverlay
  };
  static interface ReparentValues {
    @StyleableRes int ZERO = 0;
    @StyleableRes int ONE = 1;
    @StyleableRes int TWO = 2;
    @StyleableRes int THREE = 3;
  }

  @StyleableRes public static final int[] slideAttrs = new int[] {
    android.R.attr.slideEdge
  };
  static interface SlideEdgeValues {
    @StyleableRes int ZERO = 0;
    @StyleableRes int ONE = 1;
    @StyleableRes int TWO = 2;
  }

  @StyleableRes public static final int[] transitionSetAttrs = new int[] {
    android.R.attr.transitionOrdering
  };
  static interface TransitionDirectionValues {
    @StyleableRes int ZERO = 0;
  }

  /**
   * Angle attributes at indices 0 to 2: minimum horizontal, minimum vertical, then maximum.
   */
  @StyleableRes public static final int[] arcMotionAttrs = new int[] {
      android.R.attr.minimumHorizontalAngle,
      android.R.attr.minimumVerticalAngle,
      android.R.attr.maximumAngle
    };
  static interface AngleValues {
    @StyleableRes int ZERO = 0;
    @StyleableRes int ONE = 1;
    @StyleableRes int TWO = 2;
    @StyleableRes int THREE = 3;
    @StyleableRes int FOUR = 4;
    @StyleableRes int FIVE = 5;
  }

  @StyleableRes public static final int[] patternPathMotionAttrs = new int[] {
      android.R.attr.patternPathData
  };
  static interface PatternValues {
    @StyleableRes int ZERO = 0;
  }

  static interface TargetPolicyValues {
    @StyleableRes int ZERO = 0;
    @StyleableRes int ONE = 1;
    @StyleableRes int TWO = 2;
  }
}
