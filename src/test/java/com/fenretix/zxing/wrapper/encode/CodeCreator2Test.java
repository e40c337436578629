package com.fenretix.zxing.wrapper.encode;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeCreator2Test {

    public static Result decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
    }

    @Test
    public void qrAndBarCodeDecodeBackToTheirText() throws Exception {
        Bitmap qr = CodeCreator2.createQRCode("281234567890123456", 300);
        assertEquals(300, qr.getWidth());
        Result qrResult = decode(qr);
        assertEquals(BarcodeFormat.QR_CODE, qrResult.getBarcodeFormat());
        assertEquals("281234567890123456", qrResult.getText());

        Bitmap bar = CodeCreator2.createBarCode("28123456789012345604", 640, 180);
        Result barResult = decode(bar);
        assertEquals(BarcodeFormat.CODE_128, barResult.getBarcodeFormat());
        assertEquals("28123456789012345604", barResult.getText());
    }
}
