package lanratia.lapaapp;

/**
 * Starts the target playing on every action event; the event itself is ignored.
 */
public class PlayAction implements AnimatedDrawable.ActionListener {
    public final AnimatedDrawable target;

    public PlayAction(AnimatedDrawable animatedDrawable) {
        this.target = animatedDrawable;
    }

    @Override
    public void onAction(AnimationEvent animationEvent) {
        this.target.play();
    }
}
