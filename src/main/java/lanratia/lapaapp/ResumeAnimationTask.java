/*
 * A queued task that resumes a LottieDrawable's animation when it runs.
 */
package lanratia.lapaapp;

public class ResumeAnimationTask implements LottieDrawable.LazyCompositionTask {

    public final LottieDrawable target;

    public ResumeAnimationTask(LottieDrawable target) {
        this.target = target;
    }

    /**
     * The composition is ignored; this only forwards to target.resumeAnimation().
     */
    @Override
    public void run(Composition composition) {
        this.target.resumeAnimation();
    }
}
