package lanratia.lapaapp;

/**
 * Forwards each event to target.setMinFrame with the stored key. The event argument itself is ignored.
 */
public class DelegatingCallback implements LottieDrawable.LazyCompositionTask {
  public final LottieDrawable target;
  public final String key;

  public DelegatingCallback(LottieDrawable target, String key) {
    this.target = target;
    this.key = key;
  }

  @Override
  public void run(Composition composition) {
    target.setMinFrame(key);
  }
}
