/*
 * Reads one keyframe from JSON: animated ones carry a start frame, start and end values, easing
 * control points, a hold flag and path tangents, while static ones carry a single value. Easing
 * curves become path interpolators cached by a hash of their clamped control points, held through
 * weak references in a shared map guarded by the class lock, so equal curves reuse one instance
 * while it stays reachable. Hold keyframes and those lacking either control point use the shared
 * linear interpolator.
 */
package lanratia.lapaapp;

import android.graphics.PointF;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import java.lang.ref.WeakReference;

public class KeyframeValueParser {
  public static final Interpolator linearInterpolator = new LinearInterpolator();
  public static final float MAX_CONTROL_Y = 100f;
  /**
   * selectName returns an index into this list, so the case numbers in parseKeyframeData depend on
   * this order.
   */
  public static JsonReader.Options propertyNames = JsonReader.Options.of(
          "t",
          "s",
          "e",
          "o",
          "i",
          "h",
          "to",
          "ti"
  );

  /**
   * Created on first use by getInterpolatorCache; cacheInterpolator writes to it directly, so a
   * lookup must come first, as parseKeyframeData does.
   */
  public static SparseArrayCompat<WeakReference<Interpolator>> interpolatorCache;

  public static SparseArrayCompat<WeakReference<Interpolator>> getInterpolatorCache() {
    if (interpolatorCache == null) {
      interpolatorCache = new SparseArrayCompat<>(10);
    }
    return interpolatorCache;
  }

  @Nullable
  public static WeakReference<Interpolator> getCachedInterpolator(int hash) {
    synchronized (KeyframeValueParser.class) {
      return getInterpolatorCache().get(hash);
    }
  }

  public static void cacheInterpolator(int hash, WeakReference<Interpolator> interpolator) {
    synchronized (KeyframeValueParser.class) {
      interpolatorCache.put(hash, interpolator);
    }
  }

  /**
   * Parses a keyframe when animated, otherwise a static value.
   */
  public static <T> Keyframe<T> parseKeyframe(
          JsonReader reader, Composition composition, float scale, ValueParser<T> valueFactory, boolean animated) {
    if (animated) {
      return parseKeyframeData(composition, reader, scale, valueFactory);
    } else {
      return parseStaticValue(reader, scale, valueFactory);
    }
  }

  public static <T> Keyframe<T> parseKeyframeData(
          Composition composition,
          JsonReader reader,
          float scale,
          ValueParser<T> valueFactory) {
    T startValue = null;
    T endValue = null;
    PointF cp1 = null;
    PointF cp2 = null;
    float startFrame = 0;
    Interpolator interpolator = null;
    boolean hold = false;

    PointF inTangent = null;
    PointF outTangent = null;

    reader.beginObject();
    while (reader.hasNext()) {
      // Any index outside 0 to 7 falls to default and its value is skipped, leaving the reader at
      // the next name.
      switch (reader.selectName(propertyNames)) {
        case 0:
          startFrame = (float) reader.nextDouble();
          break;
        case 1:
          startValue = valueFactory.getValue(reader, scale);
          break;
        case 2:
          endValue = valueFactory.getValue(reader, scale);
          break;
        case 3:
          cp1 = JsonUtils.jsonToPoint(reader, scale);
          break;
        case 4:
          cp2 = JsonUtils.jsonToPoint(reader, scale);
          break;
        case 5:
          // Only the integer 1 marks a hold keyframe.
          hold = reader.nextInt() == 1;
          break;
        case 6:
          inTangent = JsonUtils.jsonToPoint(reader, scale);
          break;
        case 7:
          outTangent = JsonUtils.jsonToPoint(reader, scale);
          break;
        default:
          reader.skipValue();
      }
    }
    reader.endObject();

    if (hold) {
      interpolator = linearInterpolator;
      // A hold keyframe keeps its start value.
      endValue = startValue;
    } else if (cp1 != null && cp2 != null) {
      // Clamp the control points
      cp1.x = MiscUtils.clamp(cp1.x, -scale, scale);
      // y is bounded by ±100 while x is bounded by ±scale, so after dividing by scale x lies in -1
      // to 1; e.g. scale 2 turns an x of 3 into 2, then 1.
      cp1.y = MiscUtils.clamp(cp1.y, -MAX_CONTROL_Y, MAX_CONTROL_Y);
      cp2.x = MiscUtils.clamp(cp2.x, -scale, scale);
      cp2.y = MiscUtils.clamp(cp2.y, -MAX_CONTROL_Y, MAX_CONTROL_Y);
      int hash = CurveHashing.hashFor(cp1.x, cp1.y, cp2.x, cp2.y);
      WeakReference<Interpolator> cachedInterpolator = getCachedInterpolator(hash);
      // The weak reference may have been cleared, leaving interpolator null and forcing a new one
      // below.
      if (cachedInterpolator != null) {
        interpolator = cachedInterpolator.get();
      }

      if (cachedInterpolator == null || interpolator == null) {
        // The control points are normalized by dividing by `scale`.
        interpolator = PathInterpolatorCompat.create(cp1.x / scale, cp1.y / scale, cp2.x / scale,
                cp2.y / scale);
        try {
          cacheInterpolator(hash, new WeakReference<>(interpolator));
        } catch (ArrayIndexOutOfBoundsException e) {
          // Caching is best-effort; the interpolator is used either way.
        }
      }
    } else {
      interpolator = linearInterpolator;
    }

    Keyframe<T> keyframe =
            new Keyframe<>(composition, startValue, endValue, interpolator, startFrame, null);
    // The to and ti tangents are kept on the keyframe as pathCp1 and pathCp2, whatever the
    // interpolator.
    keyframe.pathCp1 = inTangent;
    keyframe.pathCp2 = outTangent;
    return keyframe;
  }

  public static <T> Keyframe<T> parseStaticValue(
          JsonReader reader, float scale, ValueParser<T> valueFactory) {
    T value = valueFactory.getValue(reader, scale);
    // A static keyframe is built from one value only, with no frames or interpolator passed.
    return new Keyframe<>(value);
  }
}
