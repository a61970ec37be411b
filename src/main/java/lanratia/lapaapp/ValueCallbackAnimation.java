/*
 * An animation whose value comes only from a value callback rather than keyframes, with an
 * optional fixed value passed as both start and end. It reports an end progress of 1 and notifies
 * listeners only while a callback is set.
 */
package lanratia.lapaapp;

import androidx.annotation.Nullable;
import java.util.Collections;

public class ValueCallbackAnimation<K, A> extends BaseKeyframeAnimation<K, A> {

    public final KeyframeProgress<A> valueCache = new KeyframeProgress<>();
    public final A value;

    public ValueCallbackAnimation(LottieValueCallback<A> valueCallback) {
        this(valueCallback, null);
    }

    public ValueCallbackAnimation(LottieValueCallback<A> valueCallback, @Nullable A value) {
        // The empty keyframe list means every keyframe lookup is answered by getValue().
        super(Collections.<Keyframe<K>>emptyList());
        setValueCallback(valueCallback);
        this.value = value;
    }

    @Override
    public float getEndProgress() {
        return 1f;
    }

    @Override
    public A getValue() {
        // Both frame arguments are 0 and the current progress fills all three progress slots, so
        // the callback works from the fixed value and progress alone.
        return valueCallback.getValueFromInterpolation(0, 0, value, value, getProgress(),
                getProgress(), getProgress()) ;
    }

    @Override
    public A getValue(Keyframe<K> keyframe, float keyframeProgress) {
        return getValue();
    }

    @Override
    public void notifyListeners() {
        if (valueCallback != null) {
            super.notifyListeners();
        }
    }
}
