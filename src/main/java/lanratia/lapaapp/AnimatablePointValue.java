/*
 * Wraps a list of point keyframes; createAnimation builds a PointKeyframeAnimation over that same
 * list, and getKeyframes returns the list untyped.
 */
package lanratia.lapaapp;

import android.graphics.PointF;

import java.util.List;

public class AnimatablePointValue extends KeyframeValues<PointF, PointF> {

	public AnimatablePointValue(List<Keyframe<PointF>> keyframes) {
		super(keyframes);
	}

	@Override
	public BaseKeyframeAnimation<PointF, PointF> createAnimation() {
		return new PointKeyframeAnimation(keyframes);
	}

	@Override
	public List getKeyframes()
	{
		return keyframes;
	}

}
