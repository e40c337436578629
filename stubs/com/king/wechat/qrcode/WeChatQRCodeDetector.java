package com.king.wechat.qrcode;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for wechat-qrcode's {@code com.king.wechat.qrcode.WeChatQRCodeDetector} (library not served).
 * The decoding is handed on to ZXing's QR reader; each code's points come back as an OpenCV Mat of four
 * rows (top-left, top-right, bottom-right, bottom-left; columns x, y), built from ZXing's three finder
 * pattern centres, the fourth completing the parallelogram.
 */
public final class WeChatQRCodeDetector {
    private static boolean openCvLoaded;

    private WeChatQRCodeDetector() {
    }

    /**
     * Loads OpenCV's native library (the served desktop build) once.
     */
    public static synchronized void init(@Nullable Context context) {
        if (!openCvLoaded) {
            nu.pattern.OpenCV.loadLocally();
            openCvLoaded = true;
        }
    }

    /**
     * Returns the text of each QR code in the bitmap (none: an empty list) and, when points is given,
     * adds each code's points to it in the same order.
     */
    @NonNull
    public static List<String> detectAndDecode(@NonNull Bitmap bitmap, @Nullable List<Mat> points) {
        init(null);
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        Result[] results;
        try {
            results = new QRCodeMultiReader().decodeMultiple(binaryBitmap, hints);
        } catch (NotFoundException e) {
            return new ArrayList<>();
        }
        List<String> texts = new ArrayList<>();
        for (Result result : results) {
            texts.add(result.getText());
            if (points != null) points.add(toCorners(result.getResultPoints()));
        }
        return texts;
    }

    private static Mat toCorners(ResultPoint[] finder) {
        Mat mat = new Mat(4, 2, CvType.CV_32F);
        if (finder == null || finder.length < 3) return mat;
        ResultPoint bottomLeft = finder[0], topLeft = finder[1], topRight = finder[2];
        mat.put(0, 0, topLeft.getX(), topLeft.getY());
        mat.put(1, 0, topRight.getX(), topRight.getY());
        mat.put(2, 0, topRight.getX() + bottomLeft.getX() - topLeft.getX(), topRight.getY() + bottomLeft.getY() - topLeft.getY());
        mat.put(3, 0, bottomLeft.getX(), bottomLeft.getY());
        return mat;
    }
}
