/*
 * Deferred task that starts playback on the held LottieDrawable when run with a composition, which
 * it ignores.
 */
package lanratia.lapaapp;

public class PlayAction implements LottieDrawable.LazyCompositionTask {
    public final LottieDrawable target;

    public PlayAction(LottieDrawable animatedDrawable) {
        this.target = animatedDrawable;
    }

    @Override
    public void run(Composition composition) {
        this.target.play();
    }
}
