package lanratia.lapaapp;

/**
 * Deferred registration: when the listener fires, the stored callback is added to the owner for
 * the stored key path and property.
 */
public class ForwardingListener implements CompositionDrawable.ActionListener {

    public final PathKey request;
    public final Object callbackKey;
    public final FrameValueCallback callback;
    public final CompositionDrawable owner;

    public ForwardingListener(CompositionDrawable owner, PathKey resolvedKeyPath, Object property, FrameValueCallback callback) {
        this.owner = owner;
        this.request = resolvedKeyPath;
        this.callbackKey = property;
        this.callback = callback;
    }

    @Override
    public void onResult(AnimationEvent animationEvent) {
        owner.addValueCallback(request, callbackKey, callback);
    }

}
