package androidx.camera.view.transform;

import android.graphics.Matrix;
import android.util.Size;

import androidx.annotation.NonNull;

/**
 * Stand-in for CameraX's {@code androidx.camera.view.transform.OutputTransform} (library not served): how
 * an output (a preview view, an analysis frame) shows the camera's image, as a matrix from normalized
 * coordinates (-1..1 on both axes) to the output's pixels.
 */
public final class OutputTransform {
    private final Matrix matrix;
    private final Size viewPortSize;

    public OutputTransform(@NonNull Matrix matrix, @NonNull Size viewPortSize) {
        this.matrix = matrix;
        this.viewPortSize = viewPortSize;
    }

    @NonNull
    public Matrix getMatrix() {
        return matrix;
    }

    @NonNull
    public Size getViewPortSize() {
        return viewPortSize;
    }
}
