package lanratia.lapaapp;

public class VisibilityUpdateListener implements BaseKeyframeAnimation.CompletionListener {
   public final BaseLayer owner;
   public final FloatAnimation progress;

   public VisibilityUpdateListener(BaseLayer owner, FloatAnimation progress) {
      this.owner = owner;
      this.progress = progress;
   }

   public void onUpdate() {
      // Visible only when progress is exactly 1.0. Any other value hides the layer.
      BaseLayer.setVisible(this.owner, this.progress.getFloatValue() == 1.0F);
   }
}
