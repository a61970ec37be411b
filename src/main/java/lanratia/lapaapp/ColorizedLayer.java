package lanratia.lapaapp;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import androidx.annotation.Nullable;

public class ColorizedLayer extends StrokeContentBase {
  public final BaseLayer layerModel;
  public final String layerName;
  public final boolean hidden;
  @Nullable
  public BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;
  public final BaseKeyframeAnimation<Integer, Integer> opacityAnimation;

  public ColorizedLayer(LottieDrawable lottieDrawable, BaseLayer layerModel, StrokeShape layerModelObject) {
    super(lottieDrawable, layerModel, layerModelObject.getCapType().toPaintCap(),
            layerModelObject.getJoinType().toPaintJoin(), layerModelObject.getMiterLimit(), layerModelObject.getOpacity(),
            layerModelObject.getWidth(), layerModelObject.getLineDashPattern(), layerModelObject.getDashOffset());
    this.layerModel = layerModel;
    layerName = layerModelObject.getName();
    hidden = layerModelObject.isHidden();
    opacityAnimation = layerModelObject.getColor().createAnimation();
    opacityAnimation.addUpdateListener(this);
    layerModel.addAnimation(opacityAnimation);
  }

  @Override
  public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    // Hidden layers skip drawing entirely, including the parent draw.
    if (hidden) {
      return;
    }
    // The paint colour is taken from the animation on every frame before the parent draws, so it
    // follows the current keyframe value.
    paint.setColor((((ColorKeyframeAnimation) opacityAnimation).getIntValue()));

    // A colour filter is applied only while a callback is set.
    if (colorFilterAnimation != null) {
      paint.setColorFilter(colorFilterAnimation.getValue());
    }
    super.draw(canvas,parentMatrix,parentAlpha);
  }

  @Override
  public String getName() {
    return layerName;
  }
  @Override
  public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
    // The parent handles the property first. Only STROKE_COLOR and COLOR_FILTER are handled further
    // here.
    super.addValueCallback(property, callback);
    if (property == DrawConstants.STROKE_COLOR) {
      opacityAnimation.setValueCallback((LottieValueCallback<Integer>) callback);
    } else if (property == DrawConstants.COLOR_FILTER) {
      // A null callback drops the filter animation, so draw stops setting a filter.
      if (callback == null) {
        colorFilterAnimation = null;
      } else {
        colorFilterAnimation = new ValueCallbackAnimation<>((LottieValueCallback<ColorFilter>) callback, null);
        colorFilterAnimation.addUpdateListener(this);
        layerModel.addAnimation(colorFilterAnimation);
      }
    }
  }
}
