/*
 * Encodes a bitmap as JPEG bytes, looking for the highest quality whose output fits a byte limit.
 * It tries quality 100 first, then quality 0, then a binary search between them. It can also
 * recycle the bitmap after encoding.
 */
package com.fenretix.ocr.camera;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class EhkOcrImageUtil {

    /**
     * 按质量压缩 目标尺寸
     */
    public static byte[] compressByQuality(final Bitmap bmp,
                                           long sizeLimit,
                                           final boolean needRecycle) {
        // A null or zero-sized bitmap, or a limit of zero or less, returns an empty array without
        // recycling.
        if (isEmptyBitmap(bmp) || sizeLimit <= 0) return new byte[0];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        if (baos.size() <= sizeLimit) {
            if (needRecycle && !bmp.isRecycled()) bmp.recycle();
            return baos.toByteArray();
        }
        // 先用最低质量试压, 若仍达不到小于size的要求则直接返回, 免得二分过程白白耗时
        long q = 0;
        baos.reset();
        bmp.compress(Bitmap.CompressFormat.JPEG, 0, baos);
        // If even quality 0 is not below the limit, that smallest output is returned even though
        // it does not fit.
        if (baos.size() >= sizeLimit) {
            byte[] bytes = baos.toByteArray();
            if (needRecycle && !bmp.isRecycled()) bmp.recycle();
            return bytes;
        }
        // 二分法寻找最佳质量值
        int start = 0;
        int end = 100;
        int middle = 0;
        // Each probe halves [start, end]. A size exactly equal to the limit stops the search with
        // that output in baos.
        while (start <= end) {
            middle = (start + end) / 2;
            baos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, middle, baos);
            q = baos.size();
            if (q == sizeLimit) {
                break;
            } else if (q > sizeLimit) {
                end = middle - 1;
            } else {
                start = middle + 1;
            }
        }
        // If the last probe was too large, baos holds output over the limit, so the bitmap is
        // re-encoded at end, the highest quality that fit. Example: 59 fits, then 60 is too large,
        // so end becomes 59 and the bitmap is encoded again at 59.
        if (end == middle - 1) {
            baos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, end, baos);
        }
        byte[] bytes = baos.toByteArray();
        if (needRecycle && !bmp.isRecycled()) bmp.recycle();
        return bytes;
    }

    /**
     * 按质量压缩
     */
    public static byte[] compressByQuality(final Bitmap bmp, long sizeLimit) {
        // This overload never recycles the bitmap.
        return compressByQuality(bmp, sizeLimit, false);
    }

    private static boolean isEmptyBitmap(final Bitmap bitmap) {
        // A zero width or height counts as empty.
        return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }

}
