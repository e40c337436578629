/*
 * Static helpers that copy an image file into the shared gallery, choosing between a MediaStore
 * insert and a direct file write by SDK level. They also make a downscaled JPEG copy in the cache
 * directory and set up a transparent status bar with dark icons.
 */
package com.welmebex.plugins.customer_service_monitor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import androidx.annotation.RequiresApi;

import com.fenretix.utils.extentions.ObjectX;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CustomerServiceUtils {

    /**
     * Returns true only when the whole copy finished; every failure path returns false.
     */
    public static boolean compatSaveImageToGallery(Context context, File file, String fileName) {
        boolean result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result = saveImageToGalleryWithAndroid29(context, file, fileName);
        } else {
            result = saveImageToGalleryWithAndroid23(context, file, fileName);
        }
        return result;
    }

    @RequiresApi(value = Build.VERSION_CODES.M)
    private static boolean saveImageToGalleryWithAndroid23(Context context, File file, String fileName) {
        // The album is Pictures/<package name> in public storage; if it is missing and cannot be
        // created, the method returns false.
        File albumFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getPackageName());
        if (!albumFile.exists() && !albumFile.mkdirs())
            return false;
        // ".jpg" is appended here, so "receipt" is saved as receipt.jpg, while the Q path uses the
        // given name unchanged as the display name.
        File destFile = new File(albumFile, fileName + ".jpg");
        try (FileInputStream fis = new FileInputStream(file);
             FileOutputStream fos = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[1024];
            int bytesRead;
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((bytesRead = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, bytesRead);
            }
            fis.close();
            fos.close();

            // The scan broadcast asks the media scanner to index the new file so that it shows in
            // the gallery.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(destFile);
            intent.setData(uri);
            context.sendBroadcast(intent);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @RequiresApi(value = Build.VERSION_CODES.Q)
    private static boolean saveImageToGalleryWithAndroid29(Context context, File file, String fileName) {
        ContentValues values = new ContentValues();
        // The display name is the given one; the MIME type marks the file as JPEG.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // IS_PENDING 1 keeps the new item hidden from other apps while it is written; the later
        // update to 0 publishes it.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        ContentResolver resolver = context.getContentResolver();
        Uri contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

        Uri imageUri = resolver.insert(contentUri, values);
        // A null insert result means no row was created, and nothing is written.
        if (imageUri == null) return false;

        FileInputStream fis = null;
        OutputStream outputStream = null;
        try {
            outputStream = resolver.openOutputStream(imageUri);
            if (outputStream == null) return false;

            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }

            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(imageUri, values, null, null);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams go to ObjectX.autoClose on every exit path, including the early return
            // on a null output stream.
            ObjectX.autoClose(fis, outputStream);
        }
    }

    /**
     * Decodes the file at path imageName and scales it to at most 500 px wide, keeping the aspect
     * ratio. It writes a quality-90 JPEG to the cache directory and returns its file URI, or null
     * if decoding or I/O fails.
     */
    public static Uri copyImage(Context context, String imageName) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        Bitmap resBitmap = null;
        Bitmap destBitmap = null;
        try {
            fis = new FileInputStream(new File(imageName));
            resBitmap = BitmapFactory.decodeStream(fis);
            if (resBitmap == null) return null;
            int width = resBitmap.getWidth();
            int height = resBitmap.getHeight();
            int targetWidth = Math.min(width, 500);
            // For example, 1000x2000 gives targetWidth 500, ratio 0.5 and targetHeight 1000;
            // 300x400 keeps ratio 1.0 and stays 300x400.
            int targetHeight = (int) (height * ((float) targetWidth / width));
            destBitmap = Bitmap.createScaledBitmap(resBitmap, targetWidth, targetHeight, true);
            // The millisecond timestamp gives successive copies distinct names in the cache
            // directory.
            File destFile = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
            fos = new FileOutputStream(destFile);
            destBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            // The finally block still closes both streams and recycles both bitmaps before this
            // URI reaches the caller; the pixels are already compressed into the file.
            return Uri.fromFile(destFile);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (resBitmap != null) resBitmap.recycle();
            if (destBitmap != null) destBitmap.recycle();
        }
        return null;
    }

    public static void setInvasionStatusBar(Window window) {
        window.setStatusBarColor(Color.TRANSPARENT);
        // setSystemUiVisibility replaces the whole flag set, so this leaves only LIGHT_STATUS_BAR,
        // which asks for dark status bar icons over the transparent bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
