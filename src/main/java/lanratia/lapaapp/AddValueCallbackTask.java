package lanratia.lapaapp;

/**
 * Deferred registration: once the composition is set, the stored callback is added to the
 * owner for the stored key path and property.
 */
public class AddValueCallbackTask implements LottieDrawable.LazyCompositionTask {

    public final KeyPath keyPath;
    public final Object property;
    public final LottieValueCallback callback;
    public final LottieDrawable owner;

    public AddValueCallbackTask(LottieDrawable owner, KeyPath resolvedKeyPath, Object property, LottieValueCallback callback) {
        this.owner = owner;
        this.keyPath = resolvedKeyPath;
        this.property = property;
        this.callback = callback;
    }

    @Override
    public void run(Composition composition) {
        owner.addValueCallback(keyPath, property, callback);
    }

}
