/*
 * Feeds CameraX analysis frames to ehkBaltIdsApi, each as an NV21 Frame plus a JPEG copy of the
 * original image. For each image, analyze converts it to NV21 and maps the overlay's target
 * rectangle from PreviewView coordinates into image coordinates. It then builds a Frame with
 * orientation, mirror flag and restrict area, and passes it to onInputFrame with the JPEG produced
 * by convertOriginImageBytes. Frames are dropped when the api is finishing, the preview is
 * missing, its transform is not ready, or stopAnalyze has cleared the allowAnalyze flag.
 */
package com.fenretix.sensebelt;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.view.PreviewView;
import androidx.camera.view.transform.CoordinateTransform;
import androidx.camera.view.transform.ImageProxyTransformFactory;
import androidx.camera.view.transform.OutputTransform;

import com.sensetime.belt.Area2d;
import com.sensetime.belt.Frame;
import com.sensetime.belt.Orientation;
import com.sensetime.belt.VideoFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("UnsafeOptInUsageError")
final class EhkBeltIdsAnalyzer implements ImageAnalysis.Analyzer {

    private final EhkBaltIdsApi ehkBaltIdsApi;
    private final PreviewView previewView;
    private final EhkBaltIdsOverlayView overlay;

    /**
     * Builds an OutputTransform for each ImageProxy, giving the image-side coordinate space that
     * the overlay rectangle is mapped into.
     */
    private final ImageProxyTransformFactory imageProxyTransformFactory = new ImageProxyTransformFactory();

    public EhkBeltIdsAnalyzer(EhkBaltIdsApi ehkBaltIdsApi, PreviewView previewView, EhkBaltIdsOverlayView overlay) {
        this.ehkBaltIdsApi = ehkBaltIdsApi;
        this.previewView = previewView;
        this.overlay = overlay;
    }


    /**
     * 原图转换bytes[]
     *
     * @param bytes
     * @param width
     * @param height
     * @param rotationDegrees
     * @return 原图yuv -> JPEG -> byte[]
     */
    private byte[] convertOriginImageBytes(byte[] bytes, int width, int height, int rotationDegrees) {
        // Declared outside the try so the finally block can close it even when compression or
        // decoding throws.
        ByteArrayOutputStream stream = null;
        try {
            YuvImage image = new YuvImage(bytes, ImageFormat.NV21, width, height, null);
            stream = new ByteArrayOutputStream();
            // The NV21 data only passes through JPEG so that BitmapFactory can decode it into a
            // Bitmap that a Matrix can rotate and flip.
            image.compressToJpeg(
                    new Rect(0, 0, image.getWidth(), image.getHeight()), 100, stream);

            byte[] jpegBytes = stream.toByteArray();
            // 获取bitmap
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
            Matrix matrix = new Matrix();
            // preScale applies the horizontal flip to pixels before the rotation set by
            // postRotate; for example, rotationDegrees 90 gives a 270° turn, and 0 gives 360,
            // which leaves the orientation unchanged.
            matrix.postRotate(360 - rotationDegrees);//取反，保持方向一致
            matrix.preScale(-1f, 1f);
            // For 90 or 270 degrees the new bitmap's width and height are swapped; filter true
            // smooths the resampling.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        // Reached only after an exception, so analyze passes null on to onInputFrame in place of
        // the JPEG bytes.
        return null;
    }

    /**
     * Analyzes an image to produce a result.
     *
     * @param imageProxy The image to analyze.
     */
    @Override
    public void analyze(@NonNull ImageProxy imageProxy) {
        // Frames rejected here are closed at once so CameraX can deliver later images.
        if (ehkBaltIdsApi.isFinishing() || previewView == null) {
            if (imageProxy != null) {
                imageProxy.close();
            }
            return;
        }
        // Cleared by stopAnalyze; frames arriving meanwhile are dropped rather than queued.
        if (!allowAnalyze) {
            if (imageProxy != null) {
                imageProxy.close();
            }
            return;
        }
        try {
            final ByteBuffer nv21ByteBuffer = EhkBaltIdsImages.yuv420ToNv21(imageProxy);
            // Null until the PreviewView has a transform to report; such frames are closed without
            // being sent.
            final OutputTransform previewViewCoordinateTransform = previewView.getOutputTransform();
            if (previewViewCoordinateTransform != null) {
                OutputTransform imageCoordinateTransform = imageProxyTransformFactory.getOutputTransform(imageProxy);
                CoordinateTransform restrictAreaMapper = new CoordinateTransform(previewViewCoordinateTransform, imageCoordinateTransform);
                RectF accessibleArea = overlay.getTargetRestrictArea();
                // mapRect writes the result back into accessibleArea, so from here on it holds
                // image pixel coordinates.
                restrictAreaMapper.mapRect(accessibleArea);
                byte[] bytes = nv21ByteBuffer.array();

                Frame.Builder builder = new Frame.Builder(VideoFormat.NV21, bytes, imageProxy.getWidth(), imageProxy.getHeight());
                int rotationDegrees = imageProxy.getImageInfo().getRotationDegrees();
                // CameraX reports a clockwise rotation to make the image upright, and 90 and 270
                // are swapped here; 0 leaves the builder's default orientation.
                switch (rotationDegrees) {
                    case 270:
                        builder.setOrientation(Orientation.CLOCKWISE_90);
                        break;
                    case 90:
                        builder.setOrientation(Orientation.CLOCKWISE_270);
                        break;
                    case 180:
                        builder.setOrientation(Orientation.CLOCKWISE_180);
                        break;
                    default:
                        break;
                }
                // Marks the frame as mirrored, matching the horizontal flip applied to the JPEG
                // copy.
                builder.setIsMirror(true);

                // The casts truncate: a mapped rect with left 10.8 and width 300.6 becomes left 10
                // and width 300.
                Area2d area2d = new Area2d(
                        (int) accessibleArea.left,
                        (int) accessibleArea.top,
                        (int) accessibleArea.width(),
                        (int) accessibleArea.height());
                builder.setTargetRestrictArea(area2d);
                //原图
                byte[] originImageBytes = convertOriginImageBytes(bytes, imageProxy.getWidth(), imageProxy.getHeight(), rotationDegrees);
                this.ehkBaltIdsApi.onInputFrame(originImageBytes, builder.build());
            } else {
                if (imageProxy != null) {
                    imageProxy.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs for every frame that reaches the try, including after an exception, because
            // CameraX holds back further images until this one is closed.
            imageProxy.close();
        }
    }

    @Override
    public Size getDefaultTargetResolution() {
        // 480 pixels wide by 640 high.
        return new Size(480, 640);
    }

    /**
     * Volatile so that the analyzer thread sees changes made by startAnalyze or stopAnalyze; a
     * frame already past the check still runs to the end.
     */
    private volatile boolean allowAnalyze = true;

    public synchronized void startAnalyze() {
        allowAnalyze = true;
    }

    public synchronized void stopAnalyze() {
        allowAnalyze = false;
    }
}
