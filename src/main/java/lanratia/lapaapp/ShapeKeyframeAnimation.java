/*
 * Keyframe animation for shapes: each value interpolates between a keyframe's start and end shape
 * data and converts the result into a Path.
 */
package lanratia.lapaapp;

import android.graphics.Path;

import java.util.List;

public class ShapeKeyframeAnimation extends BaseKeyframeAnimation<ShapeData, Path> {
   public final Path path = new Path();
   public final ShapeData tempShapePath = new ShapeData();

   public ShapeKeyframeAnimation(List<Keyframe<ShapeData>> keyframes) {
      super(keyframes);
   }

   /**
    * The same ShapeData and Path objects are reused on every call, so the returned Path is
    * overwritten by the next call.
    */
   public Path getValue(Keyframe<ShapeData> kf, float progress) {
      ShapeData start = kf.startValue;
      ShapeData end = kf.endValue;
      this.tempShapePath.interpolateBetween(start, end, progress);
      MiscUtils.toPath(this.tempShapePath, this.path);
      return this.path;
   }
}
