package lanratia.lapaapp;

import android.graphics.PointF;
import androidx.annotation.Nullable;
import com.airbnb.lottie.value.ScaleXY;

/**
 * The transform of a layer or a shape group: anchor point, position, scale, rotation, opacity,
 * skew and, for repeaters, the start and end opacities. A property that is absent, or keeps its
 * identity value, is null. In a group's items it is no drawn content: the group applies it.
 */
public class AnimatableTransform implements ContentFactory {
    @Nullable public final AnimatablePointValue anchorPoint;
    @Nullable public final AnimatableValue<PointF, PointF> position;
    @Nullable public final AnimatableValue<ScaleXY, ScaleXY> scale;
    @Nullable public final AnimatableFloatValue rotation;
    @Nullable public final AnimatableIntegerValue opacity;
    @Nullable public final AnimatableFloatValue startOpacity;
    @Nullable public final AnimatableFloatValue endOpacity;
    @Nullable public final AnimatableFloatValue skew;
    @Nullable public final AnimatableFloatValue skewAngle;

    public AnimatableTransform(@Nullable AnimatablePointValue anchorPoint,
            @Nullable AnimatableValue<PointF, PointF> position,
            @Nullable AnimatableValue<ScaleXY, ScaleXY> scale,
            @Nullable AnimatableFloatValue rotation, @Nullable AnimatableIntegerValue opacity,
            @Nullable AnimatableFloatValue startOpacity, @Nullable AnimatableFloatValue endOpacity,
            @Nullable AnimatableFloatValue skew, @Nullable AnimatableFloatValue skewAngle) {
        this.anchorPoint = anchorPoint;
        this.position = position;
        this.scale = scale;
        this.rotation = rotation;
        this.opacity = opacity;
        this.startOpacity = startOpacity;
        this.endOpacity = endOpacity;
        this.skew = skew;
        this.skewAngle = skewAngle;
    }

    @Nullable
    public AnimatablePointValue getAnchorPoint() {
        return anchorPoint;
    }

    @Nullable
    public AnimatableValue<PointF, PointF> getPosition() {
        return position;
    }

    @Nullable
    public AnimatableValue<ScaleXY, ScaleXY> getScale() {
        return scale;
    }

    @Nullable
    public AnimatableFloatValue getRotation() {
        return rotation;
    }

    @Nullable
    public AnimatableIntegerValue getOpacity() {
        return opacity;
    }

    @Nullable
    public AnimatableFloatValue getStartOpacity() {
        return startOpacity;
    }

    @Nullable
    public AnimatableFloatValue getEndOpacity() {
        return endOpacity;
    }

    @Nullable
    public AnimatableFloatValue getSkew() {
        return skew;
    }

    @Nullable
    public AnimatableFloatValue getSkewAngle() {
        return skewAngle;
    }

    public TransformKeyframes createAnimation() {
        return new TransformKeyframes(this);
    }

    /** None: the group that holds this transform applies it (see ContentGroup). */
    @Nullable
    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        return null;
    }
}
