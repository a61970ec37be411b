/*
 * Stroke content for a shape. The base class gets the cap, join, miter, opacity, width and dash
 * settings, and this class adds the colour. Its animations are registered with the layer and
 * report to this object, so a colour change or a new filter value reaches the base class's update
 * handling. Value callbacks can replace the colour animation's values or add a colour filter
 * animation at runtime.
 */
package lanratia.lapaapp;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import androidx.annotation.Nullable;

public class StrokeContent extends StrokeContentBase {
  public final BaseLayer layer;
  public final String name;
  public final boolean hidden;
  /**
   * Null until a COLOR_FILTER callback is set, and again after one is removed.
   */
  @Nullable
  public BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;
  /**
   * draw casts this to ColorKeyframeAnimation, so the colour's createAnimation must return that
   * type.
   */
  public final BaseKeyframeAnimation<Integer, Integer> colorAnimation;

  public StrokeContent(LottieDrawable lottieDrawable, BaseLayer layer, StrokeShape stroke) {
    // The model's cap and join types are converted to Paint values before they reach the base
    // class.
    super(lottieDrawable, layer, stroke.getCapType().toPaintCap(),
            stroke.getJoinType().toPaintJoin(), stroke.getMiterLimit(), stroke.getOpacity(),
            stroke.getWidth(), stroke.getLineDashPattern(), stroke.getDashOffset());
    this.layer = layer;
    name = stroke.getName();
    hidden = stroke.isHidden();
    colorAnimation = stroke.getColor().createAnimation();
    colorAnimation.addUpdateListener(this);
    // Registered with the layer so the layer advances it with its other animations.
    layer.addAnimation(colorAnimation);
  }

  @Override
  public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    // Hidden layers skip drawing entirely, including the parent draw.
    if (hidden) {
      return;
    }
    // The paint colour is taken from the animation on every frame before the parent draws, so it
    // follows the current keyframe value.
    paint.setColor((((ColorKeyframeAnimation) colorAnimation).getIntValue()));

    // A colour filter is applied only while a callback is set.
    if (colorFilterAnimation != null) {
      paint.setColorFilter(colorFilterAnimation.getValue());
    }
    super.draw(canvas,parentMatrix,parentAlpha);
  }

  @Override
  public String getName() {
    return name;
  }
  @Override
  public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
    // The parent handles the property first. Only STROKE_COLOR and COLOR_FILTER are handled further
    // here.
    super.addValueCallback(property, callback);
    if (property == DrawConstants.STROKE_COLOR) {
      // An unchecked cast: a STROKE_COLOR callback must produce Integer colours.
      colorAnimation.setValueCallback((LottieValueCallback<Integer>) callback);
    } else if (property == DrawConstants.COLOR_FILTER) {
      // A null callback drops the filter animation, so draw stops setting a filter.
      if (callback == null) {
        colorFilterAnimation = null;
      } else {
        colorFilterAnimation = new ValueCallbackAnimation<>((LottieValueCallback<ColorFilter>) callback, null);
        colorFilterAnimation.addUpdateListener(this);
        // Added to the layer like the colour animation, so the layer drives it alongside its other
        // animations.
        layer.addAnimation(colorFilterAnimation);
      }
    }
  }
}
