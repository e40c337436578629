package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Size;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Preview;
import androidx.camera.view.transform.OutputTransform;

/**
 * Stand-in for CameraX's {@code androidx.camera.view.PreviewView} (library not served): shows the frames
 * of the preview it provides for, scaled to fill the view (centre crop), and tells how it maps them.
 */
public class PreviewView extends FrameLayout {
    private final ImageView frameView;
    private volatile Size frameSize;

    public PreviewView(@NonNull Context context) {
        this(context, null);
    }

    public PreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @NonNull
    public Preview.SurfaceProvider getSurfaceProvider() {
        return (Bitmap frame) -> post(() -> {
            frameSize = new Size(frame.getWidth(), frame.getHeight());
            frameView.setImageBitmap(frame);
        });
    }

    /**
     * How the view shows the camera image (scaled to fill, centred), or null before a frame was shown
     * and the view laid out.
     */
    @Nullable
    public OutputTransform getOutputTransform() {
        Size size = frameSize;
        if (size == null || getWidth() == 0 || getHeight() == 0) return null;
        float scale = Math.max((float) getWidth() / size.getWidth(), (float) getHeight() / size.getHeight());
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(-1, -1, 1, 1), new RectF(0, 0, size.getWidth(), size.getHeight()), Matrix.ScaleToFit.FILL);
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - size.getWidth() * scale) / 2, (getHeight() - size.getHeight() * scale) / 2);
        return new OutputTransform(matrix, new Size(getWidth(), getHeight()));
    }
}
