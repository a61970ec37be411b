package lanratia.lapaapp;

/**
 * Deferred registration: when the listener fires, the stored callback is added to the owner for
 * the stored key path and property.
 */
public class ForwardingListener implements LottieDrawable.LazyCompositionTask {

    public final KeyPath request;
    public final Object callbackKey;
    public final LottieValueCallback callback;
    public final LottieDrawable owner;

    public ForwardingListener(LottieDrawable owner, KeyPath resolvedKeyPath, Object property, LottieValueCallback callback) {
        this.owner = owner;
        this.request = resolvedKeyPath;
        this.callbackKey = property;
        this.callback = callback;
    }

    @Override
    public void run(Composition composition) {
        owner.addValueCallback(request, callbackKey, callback);
    }

}
