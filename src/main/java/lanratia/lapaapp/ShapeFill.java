/*
 * Holds the immutable settings of a shape fill: name, fill rule, optional animatable color and
 * opacity, and the enabled and hidden flags. toContent turns them into a FillContent bound to the
 * given drawable and layer.
 */
package lanratia.lapaapp;

import android.graphics.Path;
import androidx.annotation.Nullable;

public class ShapeFill implements ContentFactory {
  public final boolean fillEnabled;
  public final Path.FillType fillType;
  /**
   * Color and opacity may be null.
   */
  @Nullable public final AnimatableColorValue color;
  @Nullable public final AnimatableIntegerValue opacity;
  public final String name;
  public final boolean hidden;

  public ShapeFill(
      String name,
      boolean fillEnabled,
      Path.FillType fillType,
      @Nullable AnimatableColorValue color,
      @Nullable AnimatableIntegerValue opacity,
      boolean hidden) {
    this.name = name;
    this.fillEnabled = fillEnabled;
    this.fillType = fillType;
    this.color = color;
    this.opacity = opacity;
    this.hidden = hidden;
  }

  public String getName() {
    return name;
  }

  @Nullable
  public AnimatableColorValue getColor() {
    return color;
  }

  public Path.FillType getFillType() {
    return fillType;
  }

  @Nullable
  public AnimatableIntegerValue getOpacity() {
    return opacity;
  }

  public boolean isHidden() {
    return hidden;
  }

  @Override
  public String toString() {
    // The output leaves the color field empty and shows only fillEnabled.
    return "ShapeFill{" + "color=, fillEnabled=" + fillEnabled + '}';
  }

  @Override
  public Content toContent(LottieDrawable drawable, BaseLayer layer) {
    // Each call builds a new FillContent that reads its settings from this instance.
    return new FillContent(drawable, layer, this);
  }
}
