/*
 * Helpers for saving an image file into the public photo gallery, making the status bar
 * transparent with dark icons, and creating a downscaled JPEG copy of an image in the cache
 * directory. Saving uses MediaStore on Android 10 and above, and otherwise copies the file into a
 * Pictures subfolder and asks the media scanner to index it. Each helper reports failure by
 * returning false or null instead of throwing.
 */
package com.welmebex.plugins.android_webview;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class AndroidWebviewUtils {
  /**
   * Returns true only when the whole file was copied. The same imageName is used as a display name
   * on Android 10 and above, while older versions append ".jpg" to it to form the file name.
   */
  public static boolean compatSaveImageToGallery(Context context, File file, String imageName) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      return saveImageToGalleryWithAndroid29(context, file, imageName);
    }//endif 检查 Android 10
    return saveImageToGalleryWithAndroid23(context, file, imageName);
  }//end compatSaveImageToGallery
  
  @RequiresApi(23)
  private static boolean saveImageToGalleryWithAndroid23(
    Context context, File file, String imageName
  ) {
    // The target folder is Pictures/<package name> in shared storage, created on demand; if it
    // cannot be created, false is returned.
    File galleryFolder = new File(
      Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
      context.getPackageName()
    );
    if (!galleryFolder.exists()) if (!galleryFolder.mkdirs()) return false;
    File imageFile = new File(galleryFolder, imageName + ".jpg");
    FileInputStream inputStream = null;
    FileOutputStream outputStream = null;
    try {
      // Start copy
      inputStream = new FileInputStream(file);
      outputStream = new FileOutputStream(imageFile);
      byte[] buffer = new byte[1024];
      int length = 0;
      // Copies in 1 KB chunks; the loop stops when read returns -1 at end of stream.
      while ((length = inputStream.read(buffer)) > 0) {
        outputStream.write(buffer, 0, length);
      }//end
      // The streams are closed before the scan broadcast so the file is complete when it is
      // indexed; the finally block closes them again as a fallback after a failure.
      inputStream.close();
      outputStream.close();
      
      // Add image to media library
      Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      intent.setData(Uri.fromFile(imageFile));
      context.sendBroadcast(intent);
      return true;
    } catch (IOException ex) {
      ex.printStackTrace();
    } finally {
      ObjectX.autoClose(inputStream, outputStream);
    }
    return false;
  }//end saveImageToGalleryWithAndroid23
  
  @RequiresApi(29)
  private static boolean saveImageToGalleryWithAndroid29(
    Context context, File file, String imageName
  ) {
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);
    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
    // IS_PENDING set to 1 keeps the new entry hidden from other apps until it is cleared once the
    // copy has finished.
    values.put(MediaStore.MediaColumns.IS_PENDING, 1);
    ContentResolver resolver = context.getContentResolver();
    Uri insertUri = resolver.insert(
      MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values
    );
    if (insertUri == null) {
      return false;
    }
    OutputStream outputStream = null;
    FileInputStream inputStream = null;
    try {
      outputStream = resolver.openOutputStream(insertUri);
      if (outputStream == null) {
        return false;
      }
      inputStream = new FileInputStream(file);
      byte[] buffer = new byte[1024];
      int length = 0;
      while ((length = inputStream.read(buffer)) > 0) {
        outputStream.write(buffer, 0, length);
      }
      // The values are cleared so the update below changes only IS_PENDING, setting it to 0, which
      // publishes the finished image.
      values.clear();
      values.put(MediaStore.MediaColumns.IS_PENDING, 0);
      resolver.update(insertUri, values, null, null);
      return true;
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    } finally {
      ObjectX.autoClose(inputStream, outputStream);
    }
  }//end saveImageToGalleryWithAndroid29
  
  @SuppressWarnings("deprecation")
  public static void setInvasionStatusBar(Window window) {
    // Color 0 makes the status bar fully transparent, and the light-status-bar flag switches its
    // icons to dark. setSystemUiVisibility replaces any other system UI flags already on the decor
    // view.
    window.setStatusBarColor(0);
    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
  }//end setInvasionStatusBar
  
  /**
   * Decodes the image at imagePath, scales it down to at most 500 pixels wide while keeping the
   * aspect ratio, and writes it as a JPEG at quality 90 into the cache directory. It returns a
   * file Uri for the copy, or null when decoding fails or an IOException occurs.
   */
  public static Uri copyImage(Context context, String imagePath) {
    // 目标压缩宽度
    int targetWidth = 500;

    // 加载图像
    Bitmap originalBitmap = null;
    Bitmap resizedBitmap = null;
    FileInputStream originalBitmapFin = null;
    FileOutputStream cacheFout = null;

    try {
      originalBitmapFin = new FileInputStream(new File(imagePath));
      originalBitmap = BitmapFactory.decodeStream(originalBitmapFin);
      if (originalBitmap == null) {
        return null;
      }

      // 计算缩放后的图像尺寸
      int width = originalBitmap.getWidth();
      int height = originalBitmap.getHeight();
      // Images are only ever shrunk, never enlarged. For example, 2000x1500 gives scaledWidth 500,
      // scaleFactor 0.25 and targetHeight 375, while 400x300 keeps its size. The height is
      // truncated by the int cast.
      int scaledWidth = Math.min(width, targetWidth);
      float scaleFactor = (float) scaledWidth / width;
      int targetHeight = (int) (height * scaleFactor);

      // 缩放图像
      resizedBitmap =
        Bitmap.createScaledBitmap(originalBitmap, scaledWidth, targetHeight, true);

      // 保存压缩后的图像
      File cacheFile =
        new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
      cacheFout = new FileOutputStream(cacheFile);
      resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, cacheFout);
      return Uri.fromFile(cacheFile);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (originalBitmapFin != null) {
          originalBitmapFin.close();
        }
        if (cacheFout != null) {
          cacheFout.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }

      // Both bitmaps are recycled to free their pixel memory, whether the method succeeded or
      // failed; the returned Uri refers to the file on disk, not to these bitmaps.
      if (originalBitmap != null) {
        originalBitmap.recycle();
      }

      if (resizedBitmap != null) {
        resizedBitmap.recycle();
      }
    }

    return null;
  }//end copyImage
}
