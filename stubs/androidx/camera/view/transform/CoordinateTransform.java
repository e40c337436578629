package androidx.camera.view.transform;

import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.NonNull;

/**
 * Stand-in for CameraX's {@code androidx.camera.view.transform.CoordinateTransform} (library not served):
 * maps coordinates of one camera output (source) to those of another (target) through the camera image
 * they both show.
 */
public final class CoordinateTransform {
    private final Matrix matrix = new Matrix();

    public CoordinateTransform(@NonNull OutputTransform source, @NonNull OutputTransform target) {
        if (!source.getMatrix().invert(matrix)) {
            throw new IllegalArgumentException("The source transform cannot be inverted");
        }
        matrix.postConcat(target.getMatrix());
    }

    /**
     * Maps the rect in place to its bounds in the target's coordinates.
     */
    public void mapRect(@NonNull RectF rect) {
        matrix.mapRect(rect);
    }
}
