package androidx.camera.view.transform;

import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageProxy;

/**
 * Stand-in for CameraX's {@code androidx.camera.view.transform.ImageProxyTransformFactory} (library not
 * served): the output transform of an analysis frame, whose buffer is the camera image turned back by the
 * frame's rotation degrees.
 */
public final class ImageProxyTransformFactory {

    @NonNull
    public OutputTransform getOutputTransform(@NonNull ImageProxy imageProxy) {
        final int width = imageProxy.getWidth();
        final int height = imageProxy.getHeight();
        final int rotation = imageProxy.getImageInfo().getRotationDegrees();
        // buffer to upright: turn by the rotation, then move back into the positive quadrant
        final Matrix bufferToUpright = new Matrix();
        bufferToUpright.setRotate(rotation);
        final RectF upright = new RectF(0, 0, width, height);
        bufferToUpright.mapRect(upright);
        bufferToUpright.postTranslate(-upright.left, -upright.top);
        final Matrix uprightToBuffer = new Matrix();
        bufferToUpright.invert(uprightToBuffer);

        final Matrix matrix = OutputTransform.normalizedTo(upright.width(), upright.height());
        matrix.postConcat(uprightToBuffer);
        return new OutputTransform(matrix);
    }
}
