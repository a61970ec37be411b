package lanratia.lapaapp;

import android.graphics.PointF;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parses a position: {"k": point or keyframes}, or one split in two dimensions,
 * {"s": true, "x": {...}, "y": {...}}. Points move straight between keyframes (path tangents
 * are kept on the keyframes but not followed).
 */
public class AnimatablePathValueParser {
    private static final JsonReader.Options NAMES = JsonReader.Options.of("k", "x", "y");

    /** The value of "k": a point, or an array of point keyframes. */
    public static AnimatablePointValue parse(JsonReader reader, Composition composition) {
        List<Keyframe<PointF>> keyframes = new ArrayList<>();
        if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
            reader.beginArray();
            while (reader.hasNext()) {
                keyframes.add(KeyframeValueParser.parseKeyframe(reader, composition,
                        CurveHashing.dpScale(), PointFParser.PARSER,
                        reader.peek() == JsonReader.Token.BEGIN_OBJECT));
            }
            reader.endArray();
            AnimatableValueParser.setEndFrames(keyframes);
        } else {
            keyframes.add(new Keyframe<>(JsonUtils.jsonToPoint(reader, CurveHashing.dpScale())));
        }
        return new AnimatablePointValue(keyframes);
    }

    public static AnimatableValue<PointF, PointF> parseSplitPath(JsonReader reader,
            Composition composition) {
        AnimatablePointValue path = null;
        AnimatableFloatValue x = null;
        AnimatableFloatValue y = null;
        reader.beginObject();
        while (reader.peek() != JsonReader.Token.END_OBJECT) {
            switch (reader.selectName(NAMES)) {
                case 0:
                    path = parse(reader, composition);
                    break;
                case 1:
                    x = parseDimension(reader, composition);
                    break;
                case 2:
                    y = parseDimension(reader, composition);
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }
        reader.endObject();
        if (path != null) {
            return path;
        }
        return new SplitDimensionValue(x, y);
    }

    private static AnimatableFloatValue parseDimension(JsonReader reader,
            Composition composition) {
        if (reader.peek() == JsonReader.Token.STRING) {
            composition.addWarning("Lottie doesn't support expressions.");
            reader.skipValue();
            return new AnimatableFloatValue(Collections.singletonList(new Keyframe<>(0f)));
        }
        return AnimatableValueParser.parseScaledFloat(reader, composition);
    }

    /** A position animated as two separate coordinates. */
    static class SplitDimensionValue implements AnimatableValue<PointF, PointF> {
        final AnimatableFloatValue x;
        final AnimatableFloatValue y;

        SplitDimensionValue(AnimatableFloatValue x, AnimatableFloatValue y) {
            this.x = x;
            this.y = y;
        }

        /** None: the keyframes are the two coordinates'. */
        @Override
        public List<Keyframe<PointF>> getKeyframes() {
            return Collections.emptyList();
        }

        @Override
        public boolean isStatic() {
            return x.isStatic() && y.isStatic();
        }

        @Override
        public BaseKeyframeAnimation<PointF, PointF> createAnimation() {
            FloatKeyframeAnimation xAnimation = x.createAnimation();
            FloatKeyframeAnimation yAnimation = y.createAnimation();
            return new BaseKeyframeAnimation<PointF, PointF>(Collections.emptyList()) {
                private final PointF point = new PointF();

                @Override
                public void setProgress(float progress) {
                    xAnimation.setProgress(progress);
                    yAnimation.setProgress(progress);
                    this.progress = progress;
                    notifyListeners();
                }

                @Override
                public PointF getValue() {
                    point.set(xAnimation.getFloatValue(), yAnimation.getFloatValue());
                    if (valueCallback != null) {
                        PointF value = valueCallback.getValueFromInterpolation(0f, 0f, point,
                                point, progress, progress, progress);
                        if (value != null) {
                            return value;
                        }
                    }
                    return point;
                }

                @Override
                public PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
                    return getValue();
                }
            };
        }
    }
}
