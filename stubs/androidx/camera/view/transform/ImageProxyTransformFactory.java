package androidx.camera.view.transform;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageProxy;

/**
 * Stand-in for CameraX's {@code androidx.camera.view.transform.ImageProxyTransformFactory} (library not
 * served): the output transform of an analysis frame, the whole frame turned by its rotation.
 */
public final class ImageProxyTransformFactory {
    @NonNull
    public OutputTransform getOutputTransform(@NonNull ImageProxy imageProxy) {
        int width = imageProxy.getWidth(), height = imageProxy.getHeight();
        int rotation = imageProxy.getImageInfo().getRotationDegrees();
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(-1, -1, 1, 1), new RectF(0, 0, width, height), Matrix.ScaleToFit.FILL);
        matrix.postRotate(rotation, width / 2f, height / 2f);
        boolean turned = rotation % 180 != 0;
        if (turned) matrix.postTranslate((height - width) / 2f, (width - height) / 2f);
        return new OutputTransform(matrix, turned ? new Size(height, width) : new Size(width, height));
    }
}
