/*
 * A mutable holder that set overwrites completely in one call and then returns, so one instance
 * can be filled again for each frame instead of being allocated anew.
 */
package lanratia.lapaapp;

/**
 * Where an animation stands inside its current keyframe, handed to a value callback: the
 * keyframe's frames and values, the linear and interpolated progress through it and the overall
 * progress.
 */
public class KeyframeProgress<T> {
    public float startFrame;
    public float endFrame;
    public T startValue;
    public T endValue;
    public float linearKeyframeProgress;
    public float interpolatedKeyframeProgress;
    public float overallProgress;

    public KeyframeProgress<T> set(float startFrame, float endFrame, T startValue, T endValue,
            float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.startValue = startValue;
        this.endValue = endValue;
        this.linearKeyframeProgress = linearKeyframeProgress;
        this.interpolatedKeyframeProgress = interpolatedKeyframeProgress;
        this.overallProgress = overallProgress;
        return this;
    }

    /**
     * Returns the linear progress through the keyframe, not the interpolated one.
     */
    public float getLinearProgress() {
        return linearKeyframeProgress;
    }
}
