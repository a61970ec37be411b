/*
 * Keeps a layer visible only while the watched float animation is exactly 1.0. Every value change
 * re-checks this, so any other value hides the layer.
 */
package lanratia.lapaapp;

public class VisibilityUpdateListener implements BaseKeyframeAnimation.AnimationListener {
   public final BaseLayer owner;
   public final FloatKeyframeAnimation progress;

   public VisibilityUpdateListener(BaseLayer owner, FloatKeyframeAnimation progress) {
      this.owner = owner;
      this.progress = progress;
   }

   public void onValueChanged() {
      BaseLayer.setVisible(this.owner, this.progress.getFloatValue() == 1.0F);
   }
}
