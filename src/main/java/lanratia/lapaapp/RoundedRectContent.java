/*
 * Draws an animated rounded rectangle as a Path built from three animations: centre position, size
 * and corner radius. Any change in them, or in a simultaneous trim path picked up by setContents,
 * marks the cached path stale and invalidates the drawable. getPath then rebuilds the path once
 * and applies the trims. Value callbacks can replace the values of each of the three animations.
 */
package lanratia.lapaapp;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import java.util.List;

public class RoundedRectContent
    implements BaseKeyframeAnimation.AnimationListener, KeyPathElementContent, PathContent {
  public final RectF rect = new RectF();
  public final Path path = new Path();
  public final LottieDrawable drawable;
  public final String name;
  public final boolean hidden;

  public final BaseKeyframeAnimation<?, PointF> size;
  public final BaseKeyframeAnimation<?, PointF> position;
  public final BaseKeyframeAnimation<?, Float> radius;

  /**
   * False after any change; getPath rebuilds the path only then, so repeated calls reuse it.
   */
  public boolean isPathValid;
  public CompoundTrimPathContent pathMerger = new CompoundTrimPathContent();

  public RoundedRectContent(LottieDrawable drawable, BaseLayer layer, RectangleShape rectangleContentData) {
    this.name = rectangleContentData.getName();
    this.hidden = rectangleContentData.isHidden();
    this.drawable = drawable;

    position = rectangleContentData.getPosition().createAnimation();
    size = rectangleContentData.getSize().createAnimation();
    radius = rectangleContentData.getCornerRadius().createAnimation();

    // Each animation is added to the layer and listened to, so its updates call onValueChanged.
    layer.addAnimation(position);
    layer.addAnimation(size);
    layer.addAnimation(radius);

    position.addUpdateListener(this);
    size.addUpdateListener(this);
    radius.addUpdateListener(this);
  }

  private void invalidate() {
    isPathValid = false;
    drawable.invalidateSelf();
  }

  @Override public void onValueChanged() {
    invalidate();
  }

  @Override public String getName() {
    return name;
  }

  @Override public Path getPath() {
    if (isPathValid) {
      return path;
    }

    path.reset();

    // A hidden rectangle yields an empty path, which is still cached.
    if (hidden) {
      isPathValid = true;
      return path;
    }

    PointF size = this.size.getValue();
    float halfWidth = size.x / 2f;
    float halfHeight = size.y / 2f;
    float radius = this.radius == null ? 0f : ((FloatKeyframeAnimation)this.radius).getFloatValue();
    // The radius is capped at half the shorter side; e.g. size 100 by 40 with radius 30 gives
    // halves of 50 and 20, so the radius becomes 20.
    float maxRadius = Math.min(halfWidth, halfHeight);
    if(radius > maxRadius) {
      radius = maxRadius;
    }

    PointF position = this.position.getValue();
    // Position is the centre; the outline starts on the right edge below the top corner and runs
    // clockwise on screen, each arc fitted inside a 2 * radius square in its corner.
    path.moveTo(position.x + halfWidth, position.y - halfHeight + radius);
    path.lineTo(position.x + halfWidth, position.y + halfHeight - radius);
    // A radius of 0 skips all four arcs, leaving square corners.
    if (radius > 0) {
      rect.set(position.x + halfWidth - 2 * radius,
              position.y + halfHeight - 2 * radius,
              position.x + halfWidth,
              position.y + halfHeight);
      path.arcTo(rect, 0, 90, false);
    }
    path.lineTo(position.x - halfWidth + radius, position.y + halfHeight);
    if (radius > 0) {
      rect.set(position.x - halfWidth,
              position.y + halfHeight - 2 * radius,
              position.x - halfWidth + 2 * radius,
              position.y + halfHeight);
      path.arcTo(rect, 90, 90, false);
    }
    path.lineTo(position.x - halfWidth, position.y - halfHeight + radius);
    if (radius > 0) {
      rect.set(position.x - halfWidth,
              position.y - halfHeight,
              position.x - halfWidth + 2 * radius,
              position.y - halfHeight + 2 * radius);
      path.arcTo(rect, 180, 90, false);
    }
    path.lineTo(position.x + halfWidth - radius, position.y - halfHeight);
    if (radius > 0) {
      rect.set(position.x + halfWidth - 2 * radius,
              position.y - halfHeight,
              position.x + halfWidth,
              position.y - halfHeight + 2 * radius);
      path.arcTo(rect, 270, 90, false);
    }
    path.close();

    // The trim paths collected in setContents are applied to the finished path before it is
    // cached.
    pathMerger.apply(path);

    isPathValid = true;
    return path;
  }

  @Override public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
    for (int i = 0; i < contentsBefore.size(); i++) {
      Content content = contentsBefore.get(i);
      // Only simultaneous trim paths from the contents before this one are merged, and each is
      // listened to so its changes rebuild the path.
      if (content instanceof TrimPathContent && ((TrimPathContent) content).getType() ==
              ShapeTrimPath.Type.SIMULTANEOUSLY) {
        TrimPathContent trimPath = (TrimPathContent) content;
        pathMerger.addTrimPath(trimPath);
        trimPath.addListener(this);
      }
    }
  }

  @Override
  public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
    MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
  }

  @Override public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
    // Properties are matched by identity against the DrawConstants keys; any other property is
    // ignored.
    if (property == DrawConstants.RECTANGLE_SIZE) {
      size.setValueCallback((LottieValueCallback<PointF>) callback);
    } else if (property == DrawConstants.POSITION) {
      position.setValueCallback((LottieValueCallback<PointF>) callback);
    } else if (property == DrawConstants.CORNER_RADIUS) {
      radius.setValueCallback((LottieValueCallback<Float>) callback);
    }
  }
}
