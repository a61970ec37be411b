/*
 * Reads a transform from JSON into one AnimatableTransform. Each known key becomes its own
 * animatable value and unknown keys are skipped. Afterwards, anchor, point position, rotation,
 * scale, skew and skew axis become null when they never leave their identity value. Opacity and
 * the start and end opacities are always kept as parsed.
 */
package lanratia.lapaapp;

import android.graphics.PointF;
import java.util.List;
import com.airbnb.lottie.value.ScaleXY;

/**
 * Parses a transform object: "a" anchor point, "p" position, "s" scale in percent, "r" (or "rz")
 * rotation in degrees, "o" opacity in percent, "so"/"eo" start and end opacity, "sk"/"sa" skew
 * and skew axis.
 */
public class TransformParser {
    /**
     * Indexes 0 to 9 are the switch cases; "rz" and "r" both set rotation, so whichever comes
     * later in the object wins.
     */
    private static final JsonReader.Options NAMES =
            JsonReader.Options.of("a", "p", "s", "rz", "r", "o", "so", "eo", "sk", "sa");
    private static final JsonReader.Options ANIMATABLE_NAMES = JsonReader.Options.of("k");

    public static AnimatableTransform parse(JsonReader reader, Composition composition) {
        AnimatablePointValue anchorPoint = null;
        AnimatableValue<PointF, PointF> position = null;
        AnimatableValue<ScaleXY, ScaleXY> scale = null;
        AnimatableFloatValue rotation = null;
        AnimatableIntegerValue opacity = null;
        AnimatableFloatValue startOpacity = null;
        AnimatableFloatValue endOpacity = null;
        AnimatableFloatValue skew = null;
        AnimatableFloatValue skewAngle = null;
        // Works both at the transform's opening brace and when the caller has already entered it;
        // only in the first case is the object opened and closed here.
        boolean isObject = reader.peek() == JsonReader.Token.BEGIN_OBJECT;
        if (isObject) {
            reader.beginObject();
        }
        while (reader.hasNext()) {
            switch (reader.selectName(NAMES)) {
                case 0:
                    reader.beginObject();
                    while (reader.hasNext()) {
                        if (reader.selectName(ANIMATABLE_NAMES) == 0) {
                            anchorPoint = AnimatablePathValueParser.parse(reader, composition);
                        } else {
                            reader.skipName();
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    break;
                case 1:
                    position = AnimatablePathValueParser.parseSplitPath(reader, composition);
                    break;
                case 2:
                    scale = parseScale(reader, composition);
                    break;
                case 3:
                    // A 3D rotation adds a warning each time it is met but is still used as the
                    // plain rotation.
                    composition.addWarning("Lottie doesn't support 3D layers.");
                    rotation = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                case 4:
                    rotation = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                case 5:
                    opacity = AnimatableValueParser.parseInteger(reader, composition);
                    break;
                case 6:
                    startOpacity = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                case 7:
                    endOpacity = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                case 8:
                    skew = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                case 9:
                    skewAngle = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }
        if (isObject) {
            reader.endObject();
        }
        // An anchor at (0, 0), or a rotation, skew or skew axis of 0 that never changes, is
        // dropped.
        if (anchorPoint != null && isStaticAt(anchorPoint.getKeyframes(), new PointF())) {
            anchorPoint = null;
        }
        // Only a point-valued position is checked; any other kind returned by parseSplitPath is
        // always kept.
        if (position instanceof AnimatablePointValue
                && isStaticAt(position.getKeyframes(), new PointF())) {
            position = null;
        }
        if (rotation != null && isStaticAt(rotation.getKeyframes(), 0f)) {
            rotation = null;
        }
        // Scale uses its own isStatic and first start value rather than isStaticAt: a fixed [100,
        // 100] in the file parses to (1, 1) and is dropped.
        if (scale != null && scale.isStatic()
                && scale.getKeyframes().get(0).startValue.equals(1f, 1f)) {
            scale = null;
        }
        if (skew != null && isStaticAt(skew.getKeyframes(), 0f)) {
            skew = null;
        }
        if (skewAngle != null && isStaticAt(skewAngle.getKeyframes(), 0f)) {
            skewAngle = null;
        }
        return new AnimatableTransform(anchorPoint, position, scale, rotation, opacity,
                startOpacity, endOpacity, skew, skewAngle);
    }

    /**
     * True for no keyframes, or for one hold keyframe whose start equals identity; a single
     * non-hold keyframe, or two keyframes both at identity, count as animated.
     */
    private static <T> boolean isStaticAt(List<Keyframe<T>> keyframes, T identity) {
        return keyframes.isEmpty() || (keyframes.size() == 1 && keyframes.get(0).isHold()
                && identity.equals(keyframes.get(0).startValue));
    }

    /** A scale in percent: [100, 100] is 1 by 1. */
    private static AnimatableValue<ScaleXY, ScaleXY> parseScale(JsonReader reader,
            Composition composition) {
        // The value is read as an array or as two numbers in a row; values past the second, such
        // as a third axis, are skipped.
        List<Keyframe<ScaleXY>> keyframes = AnimatableValueParser.parse(reader, composition, 1f,
                (in, s) -> {
                    boolean isArray = in.peek() == JsonReader.Token.BEGIN_ARRAY;
                    if (isArray) {
                        in.beginArray();
                    }
                    float sx = (float) in.nextDouble();
                    float sy = (float) in.nextDouble();
                    while (in.hasNext()) {
                        in.skipValue();
                    }
                    if (isArray) {
                        in.endArray();
                    }
                    // Percent to factor, times the 1 passed above: [150, 50] becomes (1.5, 0.5).
                    return new ScaleXY(sx / 100f * s, sy / 100f * s);
                });
        return new KeyframeValues<ScaleXY, ScaleXY>(keyframes) {
            @Override
            public BaseKeyframeAnimation<ScaleXY, ScaleXY> createAnimation() {
                // Each animation owns one ScaleXY that getValue overwrites and returns every time,
                // so a caller must read it before taking the next value.
                ScaleXY scale = new ScaleXY();
                return new SameTypeKeyframeAnimation<ScaleXY>(keyframes) {
                    @Override
                    public ScaleXY getValue(Keyframe<ScaleXY> keyframe, float progress) {
                        ScaleXY start = keyframe.startValue;
                        // A keyframe with no end value holds its start, so both ends of the
                        // interpolation are the start.
                        ScaleXY end = keyframe.endValue == null ? start : keyframe.endValue;
                        scale.set(MiscUtils.lerp(start.getScaleX(), end.getScaleX(), progress),
                                MiscUtils.lerp(start.getScaleY(), end.getScaleY(), progress));
                        return scale;
                    }
                };
            }
        };
    }
}
