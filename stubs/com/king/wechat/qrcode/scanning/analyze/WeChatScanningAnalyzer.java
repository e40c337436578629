package com.king.wechat.qrcode.scanning.analyze;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.ImageProxy;

import com.king.camera.scan.AnalyzeResult;
import com.king.camera.scan.analyze.Analyzer;
import com.king.wechat.qrcode.WeChatQRCodeDetector;

import org.opencv.core.Mat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for wechat-qrcode-scanning's {@code WeChatScanningAnalyzer} (library not served): decodes the
 * QR codes of a camera frame through {@link WeChatQRCodeDetector}; a frame with none is a failure.
 */
public class WeChatScanningAnalyzer implements Analyzer<List<String>> {
    private final boolean isOutputVertices;

    public WeChatScanningAnalyzer() {
        this(false);
    }

    public WeChatScanningAnalyzer(boolean isOutputVertices) {
        this.isOutputVertices = isOutputVertices;
    }

    @Override
    public void analyze(@NonNull ImageProxy imageProxy, @NonNull OnAnalyzeListener<List<String>> listener) {
        try {
            Bitmap bitmap = imageProxy.toBitmap();
            List<Mat> points = isOutputVertices ? new ArrayList<>() : null;
            List<String> result = WeChatQRCodeDetector.detectAndDecode(bitmap, points);
            if (result.isEmpty()) {
                listener.onFailure(null);
            } else {
                listener.onSuccess(new QRCodeAnalyzeResult<>(bitmap, result, points));
            }
        } catch (Exception e) {
            listener.onFailure(e);
        }
    }

    public static class QRCodeAnalyzeResult<T> extends AnalyzeResult<T> {
        private final List<Mat> points;

        public QRCodeAnalyzeResult(@Nullable Bitmap bitmap, @NonNull T result, @Nullable List<Mat> points) {
            super(bitmap, result);
            this.points = points;
        }

        @Nullable
        public List<Mat> getPoints() {
            return points;
        }
    }
}
