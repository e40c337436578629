package androidx.camera.view.transform;

import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.NonNull;

/**
 * Stand-in for CameraX's {@code androidx.camera.view.transform.CoordinateTransform} (library not served):
 * maps coordinates of one output onto another output of the same camera image.
 */
public final class CoordinateTransform {
    private final Matrix matrix = new Matrix();

    public CoordinateTransform(@NonNull OutputTransform source, @NonNull OutputTransform target) {
        source.getMatrix().invert(matrix);
        matrix.postConcat(target.getMatrix());
    }

    public void transform(@NonNull Matrix outMatrix) {
        outMatrix.set(matrix);
    }

    public void mapRect(@NonNull RectF rect) {
        matrix.mapRect(rect);
    }
}
