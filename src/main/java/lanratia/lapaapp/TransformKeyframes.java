package lanratia.lapaapp;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.Collections;

/**
 * Holds a layer's transform properties: anchor, position, scale, rotation, skew, skew axis and the
 * opacities. Each one is null when absent. Builds a Matrix from their current values.
 */
public class TransformKeyframes {

    /**
     * One matrix is reset and returned by both getMatrix and getMatrixForRepeater, so the next
     * call overwrites what an earlier caller received.
     */
    public final Matrix matrix = new Matrix();
    public final Matrix resultMatrix;
    public final Matrix rotationMatrix;
    public final Matrix skewMatrix;
    public final float[] matrixValues;

    @H public tu<PointF, PointF> anchorPoint;
    @I public vu skew;
    @I public vu skewAxis;
    @H public tu<?, PointF> position;
    @H public tu<kx, kx> scale;
    @H public tu<Float, Float> rotation;
    @H public tu<Integer, Integer> opacity;
    @I public tu<?, Float> startOpacity;
    @I public tu<?, Float> endOpacity;


    public TransformKeyframes(hv ray) {
        anchorPoint = ray.b() == null ? null : ray.b().a();
        position = ray.e() == null ? null : ray.e().a();
        scale = ray.g() == null ? null : ray.g().a();
        rotation = ray.f() == null ? null : ray.f().a();
        skew = ray.h() == null ? null : (vu) ray.h().a();
        // The helper matrices and value buffer exist only when skew is present, and getMatrix uses
        // them only in its skew branch.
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
        skewAxis = ray.i() == null ? null : (vu) ray.i().a();

        if (ray.d() != null) {
            opacity = ray.d().a();
        }

        if (ray.j() != null) {
            startOpacity = ray.j().a();
        } else {
            startOpacity = null;
        }

        if (ray.c() != null) {
            endOpacity = ray.c().a();
        } else {
            endOpacity = null;
        }
    }

    /**
     * Clears all nine entries so each matrix built from matrixValues starts from zeros.
     */
    private void resetMatrixValues() {
        for (int i = 0; i < 9; i++) {
            matrixValues[i] = 0;
        }
    }

    /**
     * Hands every property to the layer, null ones included, as they are.
     */
    public void addAnimationsToLayer(Gv layer) {
        layer.a(opacity);
        layer.a(startOpacity);
        layer.a(endOpacity);

        layer.a(anchorPoint);
        layer.a(position);
        layer.a(scale);
        layer.a(rotation);
        layer.a(skew);
        layer.a(skewAxis);
    }

    /**
     * Advances every present property to the same progress.
     */
    public void setProgress(float progress) {
        if (opacity != null) {
            opacity.a(progress);
        }

        if (startOpacity != null) {
            startOpacity.a(progress);
        }

        if (endOpacity != null) {
            endOpacity.a(progress);
        }

        if (anchorPoint != null) {
            anchorPoint.a(progress);
        }

        if (position != null) {
            position.a(progress);
        }

        if (scale != null) {
            scale.a(progress);
        }

        if (rotation != null) {
            rotation.a(progress);
        }

        if (skew != null) {
            skew.a(progress);
        }

        if (skewAxis != null) {
            skewAxis.a(progress);
        }

    }

    @I
    public tu<?, Integer> getOpacity() {
        return opacity;
    }

    @I
    public tu<?, Float> getStartOpacity() {
        return startOpacity;
    }

    @I
    public tu<?, Float> getEndOpacity() {
        return endOpacity;
    }

    /**
     * Registers only on properties present now; properties created later by applyValueCallback do
     * not get this listener.
     */
    public void addUpdateListener(tu.a listener) {
        if (opacity != null) {
            opacity.a(listener);
        }
        if (startOpacity != null) {
            startOpacity.a(listener);
        }
        if (endOpacity != null) {
            endOpacity.a(listener);
        }
        if (anchorPoint != null) {
            anchorPoint.a(listener);
        }
        if (position != null) {
            position.a(listener);
        }
        if (scale != null) {
            scale.a(listener);
        }
        if (rotation != null) {
            rotation.a(listener);
        }
        if (skew != null) {
            skew.a(listener);
        }
        if (skewAxis != null) {
            skewAxis.a(listener);
        }
    }

    /**
     * Returns a matrix representing the current transformations. NOTE: this is NOT thread safe.
     */
    public Matrix getMatrix() {
        // Each step pre-concatenates, so a point passes through the steps in reverse code order:
        // anchor offset, scale, skew, rotation, then position. With anchor (10,10) and position
        // (50,0), point (10,10) maps to (0,0) and then to (50,0).
        matrix.reset();
        if (position != null) {
            PointF position = this.position.f();
            // Zero offsets, zero rotation and unit scale are skipped; applying them would leave
            // the matrix unchanged.
            if (position.x != 0 || position.y != 0) {
                matrix.preTranslate(position.x, position.y);
            }
        }
        if (rotation != null) {
            float rotationValue;
            // A rotation created by applyValueCallback is an Iu and is read by f(); any other
            // rotation is cast to vu and read by i().
            if (rotation instanceof Iu) {
                rotationValue = rotation.f();
            } else {
                rotationValue = ((vu) rotation).i();
            }
            if (rotationValue != 0f) {
                matrix.preRotate(rotationValue);
            }
        }
        if (skew != null) {
            // An axis angle a becomes 90 - a degrees. With no axis, cos is 0 and sin is 1, the
            // same values as a = 0.
            float cosAngle = skewAxis == null ? 0 : (float) Math.cos(Math.toRadians(-skewAxis.i() + 90));
            float sinAngle = skewAxis == null ? 1 : (float) Math.sin(Math.toRadians(-skewAxis.i() + 90));
            // The skew angle is in degrees; for example, 45 gives tan 1.
            float tan = (float) Math.tan(Math.toRadians(skew.i()));


            // Three matrices: a rotation by the axis angle, a vertical shear by tan held in
            // rotationMatrix, and the opposite rotation held in resultMatrix.
            resetMatrixValues();
            matrixValues[Matrix.MSCALE_X] = cosAngle;
            matrixValues[Matrix.MSKEW_X] = sinAngle;
            matrixValues[Matrix.MSKEW_Y] = -sinAngle;
            matrixValues[Matrix.MSCALE_Y] = cosAngle;
            // A perspective scale of 1 keeps the matrix affine; if it stayed 0 after the reset,
            // the matrix would map points incorrectly.
            matrixValues[Matrix.MPERSP_2] = 1;
            skewMatrix.setValues(matrixValues);


            resetMatrixValues();
            matrixValues[Matrix.MSCALE_X] = 1;
            matrixValues[Matrix.MSKEW_Y] = tan;
            matrixValues[Matrix.MSCALE_Y] = 1;
            matrixValues[Matrix.MPERSP_2] = 1;
            rotationMatrix.setValues(matrixValues);


            resetMatrixValues();
            matrixValues[Matrix.MSCALE_X] = cosAngle;
            matrixValues[Matrix.MSKEW_X] = -sinAngle;
            matrixValues[Matrix.MSKEW_Y] = sinAngle;
            matrixValues[Matrix.MSCALE_Y] = cosAngle;
            matrixValues[Matrix.MPERSP_2] = 1;
            resultMatrix.setValues(matrixValues);


            // Combined so a point is first rotated, then sheared, then rotated back, and all of
            // this is applied after scale and anchor.
            rotationMatrix.preConcat(skewMatrix);
            resultMatrix.preConcat(rotationMatrix);
            matrix.preConcat(resultMatrix);
        }
        if (scale != null) {
            kx scale = this.scale.f();
            if (scale.a() != 1f || scale.b() != 1f) {
                matrix.preScale(scale.a(), scale.b());
            }
        }
        if (anchorPoint != null) {
            PointF anchorPoint = this.anchorPoint.f();
            if (anchorPoint.x != 0 || anchorPoint.y != 0) {
                matrix.preTranslate(-anchorPoint.x, -anchorPoint.y);
            }
        }
        return matrix;
    }

    /**
     * Returns position, scale and rotation applied the given amount of times; reuses the same matrix as getMatrix().
     */
    public Matrix getMatrixForRepeater(float amount) {
        // Values are read once up front; absent properties contribute nothing.
        PointF position = this.position == null ? null : this.position.f();
        kx scale = this.scale == null ? null : this.scale.f();

        matrix.reset();
        if (position != null) {
            // Position and rotation grow linearly with amount, while scale grows as a power: scale
            // 2 at amount 3 gives 8, and amount 0 gives the identity.
            matrix.preTranslate(position.x * amount, position.y * amount);
        }
        if (scale != null) {
            double scaleX = scale.a();
            double scaleY = scale.b();

            matrix.preScale((float) Math.pow(scaleX, amount), (float) Math.pow(scaleY, amount));
        }
        if (rotation != null) {
            float rotation = this.rotation.f();
            PointF anchorPoint = this.anchorPoint == null ? null : this.anchorPoint.f();
            // Rotates about the anchor point, or about the origin when there is none; skew and
            // opacity are not used here.
            matrix.preRotate(rotation * amount, anchorPoint == null ? 0 : anchorPoint.x,
                    anchorPoint == null ? 0 : anchorPoint.y);
        }

        return matrix;
    }

    /**
     * Sets a value callback for the given property; returns false if the property is not applied here.
     */
    public <T> boolean applyValueCallback(T property, @I jx<T> callback) {
        // Anchor, position, scale, rotation and opacity are created when absent, using the
        // callback and a default: origin, unit scale, 0 degrees and opacity 100.
        if (property == Lt.e) {
            if (anchorPoint == null) {
                anchorPoint = new Iu<>(callback, new PointF());
            } else {
                anchorPoint.a((jx<PointF>) callback);
            }
        } else if (property == Lt.f) {
            if (position == null) {
                position = new Iu<>(callback, new PointF());
            } else {
                position.a((jx<PointF>) callback);
            }
        } else if (property == Lt.k) {
            if (scale == null) {
                scale = new Iu<>(callback, new kx(1, 1));
            } else {
                scale.a((jx<kx>) callback);
            }
        } else if (property == Lt.l) {
            if (rotation == null) {
                rotation = new Iu<>(callback, 0f);
            } else {
                rotation.a((jx<Float>) callback);
            }
        } else if (property == Lt.c) {
            if (opacity == null) {
                opacity = new Iu<>(callback, 100);
            } else {
                opacity.a((jx<Integer>) callback);
            }
        } else if (property == Lt.y) {
            // Start and end opacity, skew and skew axis take a callback only when they already
            // exist; otherwise false is returned and nothing is created.
            if (startOpacity != null) {
                if (startOpacity == null) {
                    startOpacity = new Iu<>(callback, 100);
                } else {
                    startOpacity.a((jx<Float>) callback);
                }
                return true;
            }
            return false;
        } else if (property == Lt.z) {
            if (endOpacity != null) {
                if (endOpacity == null) {
                    endOpacity = new Iu<>(callback, 100);
                } else {
                    endOpacity.a((jx<Float>) callback);
                }
                return true;
            }
            return false;
        } else if (property == Lt.m) {
            if (skew != null) {
                if (skew == null) {
                    skew = new vu(
                            Collections.singletonList(new ax<>(0f)));
                }
                skew.a((jx<Float>) callback);
                return true;
            }
            return false;
        } else if (property == Lt.n) {
            if (skewAxis != null) {
                if (skewAxis == null) {
                    skewAxis = new vu(
                            Collections.singletonList(new ax<>(0f)));
                }
                skewAxis.a((jx<Float>) callback);
                return true;
            }
            return false;
        } else {
            return false;
        }
        // Reached only for the first five properties.
        return true;
    }
}
