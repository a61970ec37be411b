package lanratia.lapaapp;

import java.util.Collections;

/**
 * Has no keyframes. Its value always comes from the value callback, with value passed as both
 * start and end.
 */
public class ValueCallbackAnimation<K, A> extends BaseKeyframeAnimation<K, A> {

    public final KeyframeProgress<A> valueCache = new KeyframeProgress<>();
    public final A value;

    public ValueCallbackAnimation(LottieValueCallback<A> valueCallback) {
        // The start and end value defaults to null.
        this(valueCallback, null);
    }

    public ValueCallbackAnimation(LottieValueCallback<A> valueCallback, @Nullable2 A value) {
        // The empty keyframe list means every keyframe lookup is answered by f().
        super(Collections.<Keyframe<K>>emptyList());
        a(valueCallback);
        this.value = value;
    }

    @Override
    public float b() {
        return 1f;
    }

    @Override
    public A f() {
        return e.getValueFromInterpolation(0, 0, value, value, e(),
                e(), e()) ;
    }

    @Override
    public A a(Keyframe<K> keyframe, float keyframeProgress) {
        return f();
    }

    @Override
    public void g() {
        if (e != null) {
            super.g();
        }
    }
}
