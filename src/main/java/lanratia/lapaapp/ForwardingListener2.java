package lanratia.lapaapp;

public class ForwardingListener2 implements LottieDrawable.LazyCompositionTask {

    public final LottieDrawable target;

    public ForwardingListener2(LottieDrawable target) {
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
