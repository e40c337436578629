package androidx.camera.view.transform;

import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.NonNull;

/**
 * Stand-in for CameraX's {@code androidx.camera.view.transform.OutputTransform} (library not served): how
 * one output of the camera (a preview view, an analysis frame) shows the camera image. The matrix maps the
 * normalized camera image, (-1, -1) to (1, 1) upright, to the output's own coordinates.
 */
public final class OutputTransform {
    private final Matrix matrix;

    public OutputTransform(@NonNull Matrix matrix) {
        this.matrix = matrix;
    }

    @NonNull
    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * The matrix from the normalized camera image to an upright image of the given size.
     */
    @NonNull
    public static Matrix normalizedTo(float width, float height) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(-1, -1, 1, 1), new RectF(0, 0, width, height), Matrix.ScaleToFit.FILL);
        return matrix;
    }
}
