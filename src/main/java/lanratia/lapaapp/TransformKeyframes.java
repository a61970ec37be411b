/*
 * Drives the transform of an animated layer from keyframe animations built from an
 * AnimatableTransform: position, anchor point, scale, rotation, skew, skew axis and three
 * opacities. setProgress moves every present animation to the same progress, and getMatrix or
 * getMatrixForRepeater turns their current values into one matrix. applyValueCallback lets a
 * caller override a property, creating a callback-driven animation for some absent properties.
 * Both matrix methods reset and return the same matrix field, so the next call overwrites a
 * returned matrix; copy it to keep it.
 */
package lanratia.lapaapp;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.Nullable;
import com.airbnb.lottie.value.ScaleXY;
import java.util.Collections;

public class TransformKeyframes {

    /**
     * Shared result of getMatrix and getMatrixForRepeater; each call resets it first.
     */
    public final Matrix matrix = new Matrix();
    /**
     * Scratch space used only to build the skew. The constructor allocates these four only when
     * the transform has a skew; otherwise they stay null.
     */
    public final Matrix resultMatrix;
    public final Matrix rotationMatrix;
    public final Matrix skewMatrix;
    public final float[] matrixValues;

    /**
     * Each animation is null when the transform lacks that property, unless applyValueCallback
     * later creates one.
     */
    @Nullable public BaseKeyframeAnimation<PointF, PointF> anchorPoint;
    @Nullable public FloatKeyframeAnimation skew;
    @Nullable public FloatKeyframeAnimation skewAxis;
    @Nullable public BaseKeyframeAnimation<?, PointF> position;
    @Nullable public BaseKeyframeAnimation<ScaleXY, ScaleXY> scale;
    @Nullable public BaseKeyframeAnimation<Float, Float> rotation;
    @Nullable public BaseKeyframeAnimation<Integer, Integer> opacity;
    @Nullable public BaseKeyframeAnimation<?, Float> startOpacity;
    @Nullable public BaseKeyframeAnimation<?, Float> endOpacity;


    public TransformKeyframes(AnimatableTransform transform) {
        anchorPoint = transform.getAnchorPoint() == null ? null : transform.getAnchorPoint().createAnimation();
        position = transform.getPosition() == null ? null : transform.getPosition().createAnimation();
        scale = transform.getScale() == null ? null : transform.getScale().createAnimation();
        rotation = transform.getRotation() == null ? null : transform.getRotation().createAnimation();
        skew = transform.getSkew() == null ? null : transform.getSkew().createAnimation();
        // applyValueCallback never assigns skew while it is null, so in this class skew is
        // non-null only when the scratch matrices exist, which getMatrix relies on.
        if (skew != null) {
            skewMatrix = new Matrix();
            rotationMatrix = new Matrix();
            resultMatrix = new Matrix();
            matrixValues = new float[9];
        } else {
            skewMatrix = null;
            rotationMatrix = null;
            resultMatrix = null;
            matrixValues = null;
        }
        skewAxis = transform.getSkewAngle() == null ? null : transform.getSkewAngle().createAnimation();

        // Without an opacity the field keeps its default null.
        if (transform.getOpacity() != null) {
            opacity = transform.getOpacity().createAnimation();
        }

        if (transform.getStartOpacity() != null) {
            startOpacity = transform.getStartOpacity().createAnimation();
        } else {
            startOpacity = null;
        }

        if (transform.getEndOpacity() != null) {
            endOpacity = transform.getEndOpacity().createAnimation();
        } else {
            endOpacity = null;
        }
    }

    /**
     * Zeroes all nine entries so each matrix built in getMatrix starts from an empty array rather
     * than the previous one.
     */
    private void resetMatrixValues() {
        for (int i = 0; i < 9; i++) {
            matrixValues[i] = 0;
        }
    }

    /**
     * Registers all nine animation fields with the layer, opacities first, whether or not each one
     * is present.
     */
    public void addAnimationsToLayer(BaseLayer layer) {
        layer.addAnimation(opacity);
        layer.addAnimation(startOpacity);
        layer.addAnimation(endOpacity);

        layer.addAnimation(anchorPoint);
        layer.addAnimation(position);
        layer.addAnimation(scale);
        layer.addAnimation(rotation);
        layer.addAnimation(skew);
        layer.addAnimation(skewAxis);
    }

    /**
     * Absent animations are skipped; the rest receive the same progress value.
     */
    public void setProgress(float progress) {
        if (opacity != null) {
            opacity.setProgress(progress);
        }

        if (startOpacity != null) {
            startOpacity.setProgress(progress);
        }

        if (endOpacity != null) {
            endOpacity.setProgress(progress);
        }

        if (anchorPoint != null) {
            anchorPoint.setProgress(progress);
        }

        if (position != null) {
            position.setProgress(progress);
        }

        if (scale != null) {
            scale.setProgress(progress);
        }

        if (rotation != null) {
            rotation.setProgress(progress);
        }

        if (skew != null) {
            skew.setProgress(progress);
        }

        if (skewAxis != null) {
            skewAxis.setProgress(progress);
        }

    }

    @Nullable
    public BaseKeyframeAnimation<?, Integer> getOpacity() {
        return opacity;
    }

    @Nullable
    public BaseKeyframeAnimation<?, Float> getStartOpacity() {
        return startOpacity;
    }

    @Nullable
    public BaseKeyframeAnimation<?, Float> getEndOpacity() {
        return endOpacity;
    }

    /**
     * The same listener is added to every present animation.
     */
    public void addUpdateListener(BaseKeyframeAnimation.AnimationListener listener) {
        if (opacity != null) {
            opacity.addUpdateListener(listener);
        }
        if (startOpacity != null) {
            startOpacity.addUpdateListener(listener);
        }
        if (endOpacity != null) {
            endOpacity.addUpdateListener(listener);
        }
        if (anchorPoint != null) {
            anchorPoint.addUpdateListener(listener);
        }
        if (position != null) {
            position.addUpdateListener(listener);
        }
        if (scale != null) {
            scale.addUpdateListener(listener);
        }
        if (rotation != null) {
            rotation.addUpdateListener(listener);
        }
        if (skew != null) {
            skew.addUpdateListener(listener);
        }
        if (skewAxis != null) {
            skewAxis.addUpdateListener(listener);
        }
    }

    /**
     * Returns a matrix representing the current transformations. NOTE: this is NOT thread safe.
     */
    public Matrix getMatrix() {
        // Each step is pre-concatenated, so points are transformed in reverse order: shifted by
        // minus the anchor, scaled, skewed, rotated, then moved by position.
        matrix.reset();
        if (position != null) {
            PointF position = this.position.getValue();
            // Zero translation, zero rotation and scale 1,1 are skipped, since they would leave
            // the matrix unchanged.
            if (position.x != 0 || position.y != 0) {
                matrix.preTranslate(position.x, position.y);
            }
        }
        if (rotation != null) {
            float rotationValue;
            // A rotation created by applyValueCallback is a ValueCallbackAnimation and is read by
            // getValue(); any other rotation is a FloatKeyframeAnimation read by getFloatValue().
            if (rotation instanceof ValueCallbackAnimation) {
                rotationValue = rotation.getValue();
            } else {
                rotationValue = ((FloatKeyframeAnimation) rotation).getFloatValue();
            }
            if (rotationValue != 0f) {
                matrix.preRotate(rotationValue);
            }
        }
        if (skew != null) {
            // A skew axis angle a becomes the cosine and sine of 90 minus a; with no skew axis the
            // defaults 0 and 1 match a equal to 0.
            float cosAngle = skewAxis == null ? 0 : (float) Math.cos(Math.toRadians(-skewAxis.getFloatValue() + 90));
            float sinAngle = skewAxis == null ? 1 : (float) Math.sin(Math.toRadians(-skewAxis.getFloatValue() + 90));
            // Shear factor from the skew angle in degrees; a skew of 45 gives 1.
            float tan = (float) Math.tan(Math.toRadians(skew.getFloatValue()));


            resetMatrixValues();
            // skewMatrix gets x' = c x + s y and y' = -s x + c y, a rotation by minus the angle
            // whose cosine is c.
            matrixValues[Matrix.MSCALE_X] = cosAngle;
            matrixValues[Matrix.MSKEW_X] = sinAngle;
            matrixValues[Matrix.MSKEW_Y] = -sinAngle;
            matrixValues[Matrix.MSCALE_Y] = cosAngle;
            // MPERSP_2 of 1 with zero perspective terms keeps each matrix affine.
            matrixValues[Matrix.MPERSP_2] = 1;
            skewMatrix.setValues(matrixValues);


            resetMatrixValues();
            // rotationMatrix gets the shear x' = x, y' = tan x + y.
            matrixValues[Matrix.MSCALE_X] = 1;
            matrixValues[Matrix.MSKEW_Y] = tan;
            matrixValues[Matrix.MSCALE_Y] = 1;
            matrixValues[Matrix.MPERSP_2] = 1;
            rotationMatrix.setValues(matrixValues);


            resetMatrixValues();
            // resultMatrix gets the opposite rotation, with the sine signs swapped.
            matrixValues[Matrix.MSCALE_X] = cosAngle;
            matrixValues[Matrix.MSKEW_X] = -sinAngle;
            matrixValues[Matrix.MSKEW_Y] = sinAngle;
            matrixValues[Matrix.MSCALE_Y] = cosAngle;
            matrixValues[Matrix.MPERSP_2] = 1;
            resultMatrix.setValues(matrixValues);


            // After these two calls resultMatrix turns points by minus the angle, shears them, and
            // turns them back, which shears along the skew axis instead of the y axis; the result
            // is then applied to matrix.
            rotationMatrix.preConcat(skewMatrix);
            resultMatrix.preConcat(rotationMatrix);
            matrix.preConcat(resultMatrix);
        }
        if (scale != null) {
            ScaleXY scale = this.scale.getValue();
            if (scale.getScaleX() != 1f || scale.getScaleY() != 1f) {
                matrix.preScale(scale.getScaleX(), scale.getScaleY());
            }
        }
        if (anchorPoint != null) {
            PointF anchorPoint = this.anchorPoint.getValue();
            if (anchorPoint.x != 0 || anchorPoint.y != 0) {
                // The negative anchor moves the anchor point to the origin, so scale, skew and
                // rotation pivot around it before position is added.
                matrix.preTranslate(-anchorPoint.x, -anchorPoint.y);
            }
        }
        return matrix;
    }

    /**
     * Returns position, scale and rotation applied the given amount of times; reuses the same matrix as getMatrix().
     */
    public Matrix getMatrixForRepeater(float amount) {
        // Unlike getMatrix, neutral values are not skipped, skew and opacity are ignored, and the
        // anchor serves only as the rotation pivot. Example for amount 2: position (10, 0) gives
        // translate (20, 0), scale 1.5 gives 2.25, and rotation 30 gives 60 degrees.
        PointF position = this.position == null ? null : this.position.getValue();
        ScaleXY scale = this.scale == null ? null : this.scale.getValue();

        matrix.reset();
        if (position != null) {
            matrix.preTranslate(position.x * amount, position.y * amount);
        }
        if (scale != null) {
            double scaleX = scale.getScaleX();
            double scaleY = scale.getScaleY();

            matrix.preScale((float) Math.pow(scaleX, amount), (float) Math.pow(scaleY, amount));
        }
        if (rotation != null) {
            float rotation = this.rotation.getValue();
            PointF anchorPoint = this.anchorPoint == null ? null : this.anchorPoint.getValue();
            matrix.preRotate(rotation * amount, anchorPoint == null ? 0 : anchorPoint.x,
                    anchorPoint == null ? 0 : anchorPoint.y);
        }

        return matrix;
    }

    /**
     * Sets a value callback for the given property; returns false if the property is not applied here.
     */
    public <T> boolean applyValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
        // Properties are matched by identity against the DrawConstants keys; any other property
        // returns false.
        if (property == DrawConstants.TRANSFORM_ANCHOR_POINT) {
            if (anchorPoint == null) {
                // An absent property gets a callback animation with a neutral default: point (0,
                // 0) for anchor and position, scale 1,1, rotation 0, opacity 100.
                anchorPoint = new ValueCallbackAnimation(callback, new PointF());
            } else {
                anchorPoint.setValueCallback((LottieValueCallback<PointF>) callback);
            }
        } else if (property == DrawConstants.TRANSFORM_POSITION) {
            if (position == null) {
                position = new ValueCallbackAnimation(callback, new PointF());
            } else {
                position.setValueCallback((LottieValueCallback<PointF>) callback);
            }
        } else if (property == DrawConstants.TRANSFORM_SCALE) {
            if (scale == null) {
                scale = new ValueCallbackAnimation(callback, new ScaleXY(1, 1));
            } else {
                scale.setValueCallback((LottieValueCallback<ScaleXY>) callback);
            }
        } else if (property == DrawConstants.TRANSFORM_ROTATION) {
            if (rotation == null) {
                rotation = new ValueCallbackAnimation(callback, 0f);
            } else {
                rotation.setValueCallback((LottieValueCallback<Float>) callback);
            }
        } else if (property == DrawConstants.TRANSFORM_OPACITY) {
            if (opacity == null) {
                opacity = new ValueCallbackAnimation(callback, 100);
            } else {
                opacity.setValueCallback((LottieValueCallback<Integer>) callback);
            }
        } else if (property == DrawConstants.TRANSFORM_START_OPACITY) {
            // Start and end opacity, skew and skew angle take the callback only when their
            // animation already exists; otherwise the method returns false and nothing is created.
            if (startOpacity != null) {
                if (startOpacity == null) {
                    startOpacity = new ValueCallbackAnimation(callback, 100);
                } else {
                    startOpacity.setValueCallback((LottieValueCallback<Float>) callback);
                }
                return true;
            }
            return false;
        } else if (property == DrawConstants.TRANSFORM_END_OPACITY) {
            if (endOpacity != null) {
                if (endOpacity == null) {
                    endOpacity = new ValueCallbackAnimation(callback, 100);
                } else {
                    endOpacity.setValueCallback((LottieValueCallback<Float>) callback);
                }
                return true;
            }
            return false;
        } else if (property == DrawConstants.TRANSFORM_SKEW) {
            if (skew != null) {
                if (skew == null) {
                    skew = new FloatKeyframeAnimation(
                            Collections.singletonList(new Keyframe<>(0f)));
                }
                skew.setValueCallback((LottieValueCallback<Float>) callback);
                return true;
            }
            return false;
        } else if (property == DrawConstants.TRANSFORM_SKEW_ANGLE) {
            if (skewAxis != null) {
                if (skewAxis == null) {
                    skewAxis = new FloatKeyframeAnimation(
                            Collections.singletonList(new Keyframe<>(0f)));
                }
                skewAxis.setValueCallback((LottieValueCallback<Float>) callback);
                return true;
            }
            return false;
        } else {
            return false;
        }
        // Reached from the first five branches, which always succeed.
        return true;
    }
}
