package com.fenretix.ocr.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Static helpers that turn camera frames into bitmaps, rotate them and write them to files.
 */
public class ImageUtils {

    /**************************************************************
     * For get image from system API or others
     **************************************************************/

    /**
     * to byte data get bitmap
     *
     * @param data The original byte data
     * @param width The width of original image
     * @param height The height of original image
     * @return bitmap
     */
    public static Bitmap getBitmapFromByte(final byte[] data, final int width, final int height) {
        // The bytes are read as NV21, so data must hold width*height*3/2 bytes; for example, a
        // 640x480 frame needs 460800.
        final YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        // The raw frame length is only a starting capacity; the stream grows if the JPEG turns out
        // larger.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
        // Quality 100 keeps the JPEG round trip as close to the frame as the codec allows. If
        // compression fails, the result is null rather than a partial bitmap.
        if (!image.compressToJpeg(new Rect(0, 0, width, height), 100, baos)) {
            return null;
        }
        byte[] rawImage = baos.toByteArray();
        return BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
    }

    /**************************************************************
     * For generate images
     **************************************************************/

    /**
     * Whether the bitmap is empty.
     *
     * @param src The original bitmap
     * @return {@code true}: empty or null<br>{@code false}: not empty
     */
    private static boolean isEmptyBitmap(final Bitmap src) {
        return src == null || src.getWidth() == 0 || src.getHeight() == 0;
    }

    /**
     * Return the rotated bitmap.
     *
     * @param src     The source of bitmap.
     * @param degrees The number of degrees.
     * @return the rotated bitmap
     */
    public static Bitmap rotateBitmap(final Bitmap src, final int degrees) {
        // Only one 360 is added, so -90 becomes 270. Values below -270 or of 360 and above are not
        // wrapped and reach the early return unchanged.
        int realDegrees = degrees;
        if (realDegrees < 0) {
            realDegrees += 360;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        float pivotX = width / 2.0F;
        float pivotY = height / 2.0F;
        Matrix matrix = new Matrix();
        matrix.setRotate((float)realDegrees, pivotX, pivotY);
        float newX = 0.0F;
        float newY = 0.0F;
        // Rotating about the centre leaves the image off the new canvas, so the old top-left
        // corner is moved to (newX, newY). For 90 degrees, a 200x100 source becomes 100x200 and
        // its old top-left must land at x=100, the old height.
        if (realDegrees == 90) {
            newX = (float)height;
            int temp = width;
            width = height;
            height = temp;
        } else if (realDegrees == 270) {
            newY = (float)width;
            int temp = width;
            width = height;
            height = temp;
        } else {
            if (realDegrees != 180) {
                // For 0 degrees or any angle that isn't a right angle, src itself is returned, not
                // a copy.
                return src;
            }

            newX = (float)width;
            newY = (float)height;
        }

        float[] values = new float[9];
        matrix.getValues(values);
        // values[2] and values[5] are the translation terms, where the rotation puts (0,0).
        // Subtracting them places that corner exactly at (newX, newY).
        float x1 = values[2];
        float y1 = values[5];
        matrix.postTranslate(newX - x1, newY - y1);
        // The output is always ARGB_8888, whatever the source config, and src is left untouched.
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(src, matrix, paint);
        return target;
    }



    /**
     * Value of bitmap into the file.
     *
     * @param src         The source of bitmap.
     * @param filePath    The path of file.
     * @param format      The format of the image.
     * @return {@code true}: success<br>{@code false}: fail
     */
    public static boolean save(final Bitmap src,
                               final String filePath,
                               final Bitmap.CompressFormat format) {
        return save(src, FileUtils.getFileByPath(filePath), format, false);
    }

    /**
     * Value of bitmap into the file.
     *
     * @param src      The source of bitmap.
     * @param file     The file.
     * @param format   The format of the image.
     * @return {@code true}: success<br>{@code false}: fail
     */
    public static boolean save(final Bitmap src,
                               final File file,
                               final Bitmap.CompressFormat format) {
        return save(src, file, format, false);
    }

    /**
     * Value of bitmap into the file.
     *
     * @param src         The source of bitmap.
     * @param filePath    The path of file.
     * @param format      The format of the image.
     * @param recycle     Whether to recycle the bitmap.
     * @return {@code true}: success<br>{@code false}: fail
     */
    public static boolean save(final Bitmap src,
                               final String filePath,
                               final Bitmap.CompressFormat format,
                               final boolean recycle) {
        return save(src, FileUtils.getFileByPath(filePath), format, recycle);
    }

    /**
     * Value of bitmap into the file.
     *
     * @param src      The source of bitmap.
     * @param file     The file.
     * @param format   The format of the image.
     * @param recycle  Whether to recycle the bitmap.
     * @return {@code true}: success<br>{@code false}: fail
     */
    public static boolean save(final Bitmap src,
                               final File file,
                               final Bitmap.CompressFormat format,
                               final boolean recycle) {
        // Nothing is written for a null or zero-sized bitmap, or when the file can't be created.
        if (isEmptyBitmap(src) || !FileUtils.createOrExistsFile(file)) {
            return false;
        }
        System.out.println(src.getWidth() + ", " + src.getHeight());
        OutputStream os = null;
        boolean ret = false;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            // Formats such as PNG ignore the quality value.
            ret = src.compress(format, 100, os);
            // The bitmap is recycled even when compress returns false, so callers passing
            // recycle=true must not use src afterwards.
            if (recycle && !src.isRecycled()) src.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed even when compress throws.
            FileUtils.closeIO(os);
        }
        return ret;
    }
}
