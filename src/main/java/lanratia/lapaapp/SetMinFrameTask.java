/*
 * Holds a drawable and a marker name so that setMinFrame can be called later, from run, rather
 * than at construction.
 */
package lanratia.lapaapp;

/**
 * Once the composition is set, calls target.setMinFrame with the stored marker name; the
 * composition itself is not used.
 */
public class SetMinFrameTask implements LottieDrawable.LazyCompositionTask {
  public final LottieDrawable target;
  public final String markerName;

  public SetMinFrameTask(LottieDrawable target, String markerName) {
    this.target = target;
    this.markerName = markerName;
  }

  @Override
  public void run(Composition composition) {
    target.setMinFrame(markerName);
  }
}
