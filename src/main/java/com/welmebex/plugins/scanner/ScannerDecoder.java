package com.welmebex.plugins.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import com.king.wechat.qrcode.WeChatQRCodeDetector;

import org.opencv.core.Mat;
import org.opencv.core.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * The scanner's QR decoder, built on the WeChat QR detector. init must run before the first use.
 */
public enum ScannerDecoder {
    INSTANCE;

    public void init(Context context) {
        WeChatQRCodeDetector.init(context.getApplicationContext());
    }

    /**
     * One centre per code, in the order of the detector's point matrices.
     */
    @NonNull
    public List<Point> mapToCenter(@NonNull List points) {
        List<Point> centers = new ArrayList<>();
        for (Object mat : points) {
            centers.add(new ScannerResult("", (Mat) mat).getCenter());
        }
        return centers;
    }

    /**
     * Decodes every QR code in the image file. An unreadable file gives an empty list.
     */
    @NonNull
    public List<ScannerResult> decode(@NonNull String imagePath) {
        List<ScannerResult> results = new ArrayList<>();
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) return results;
        List<Mat> points = new ArrayList<>();
        List<String> texts = WeChatQRCodeDetector.detectAndDecode(bitmap, points);
        for (int i = 0; i < texts.size(); i++) {
            results.add(new ScannerResult(texts.get(i), points.get(i)));
        }
        return results;
    }
}
