package com.fenretix.pictureselector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the camera, the album and the crop screen, and turns their results into a file path.
 * Files are written under the app's cache directory "picture_selector", shared with the camera
 * and crop apps through {@link PictureFileProvider}.
 */
public final class PictureSelectUtils {

    public static final int GET_BY_CAMERA = 17;
    public static final int GET_BY_ALBUM = 18;
    public static final int CROP = 19;

    private static final String DIRECTORY = "picture_selector";

    private static String sCapturePath;
    private static String sCropPath;

    private PictureSelectUtils() {
    }

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".picture-file-provider";
    }

    public static void getByCamera(Activity activity, PictureMediaType mediaType) {
        File file = newFile(activity, mediaType);
        sCapturePath = file.getAbsolutePath();
        activity.getSharedPreferences(DIRECTORY, Context.MODE_PRIVATE).edit()
                .putString("capture_path", sCapturePath).commit();
        Uri uri = FileProvider.getUriForFile(activity, getAuthority(activity), file);
        Intent intent = mediaType.toIntentActionCapture(uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setClipData(ClipData.newRawUri("", uri));
        activity.startActivityForResult(intent, GET_BY_CAMERA);
    }

    public static void getByAlbum(Activity activity, PictureMediaType mediaType) {
        activity.startActivityForResult(mediaType.toIntentActionPick(), GET_BY_ALBUM);
    }

    /**
     * @return the path of the picked (and cropped) file, or null when there is none yet: the user
     * cancelled, or the crop screen was started and its result will follow under {@link #CROP}.
     */
    public static String onActivityResult(Activity activity, PictureMediaType mediaType, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        if (requestCode == GET_BY_CAMERA) {
            String capturePath = sCapturePath != null ? sCapturePath
                    : activity.getSharedPreferences(DIRECTORY, Context.MODE_PRIVATE).getString("capture_path", null);
            return cropOrReturn(activity, mediaType, capturePath);
        } else if (requestCode == GET_BY_ALBUM) {
            if (data == null || data.getData() == null) {
                return null;
            }
            return cropOrReturn(activity, mediaType, copyToFile(activity, mediaType, data.getData()));
        } else if (requestCode == CROP) {
            return sCropPath != null ? sCropPath
                    : activity.getSharedPreferences(DIRECTORY, Context.MODE_PRIVATE).getString("crop_path", null);
        }
        return null;
    }

    private static String cropOrReturn(Activity activity, PictureMediaType mediaType, String path) {
        if (path == null || mediaType != PictureMediaType.IMAGE || !mediaType.isCropEnabled()) {
            return path;
        }
        File out = newFile(activity, mediaType);
        Uri inUri = FileProvider.getUriForFile(activity, getAuthority(activity), new File(path));
        Uri outUri = FileProvider.getUriForFile(activity, getAuthority(activity), out);
        Intent intent = new Intent("com.android.camera.action.CROP")
                .setDataAndType(inUri, "image/*")
                .putExtra("crop", "true")
                .putExtra("scale", true)
                .putExtra("return-data", false)
                .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                .putExtra(MediaStore.EXTRA_OUTPUT, outUri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setClipData(ClipData.newRawUri("", outUri));
        if (mediaType.getRatioWidth() > 0 && mediaType.getRatioHeight() > 0) {
            intent.putExtra("aspectX", mediaType.getRatioWidth()).putExtra("aspectY", mediaType.getRatioHeight());
        }
        if (mediaType.getCropWidth() > 0 && mediaType.getCropHeight() > 0) {
            intent.putExtra("outputX", mediaType.getCropWidth()).putExtra("outputY", mediaType.getCropHeight());
        }
        // Without a crop screen on the device the picture is returned as it is.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return path;
        }
        sCropPath = out.getAbsolutePath();
        activity.getSharedPreferences(DIRECTORY, Context.MODE_PRIVATE).edit()
                .putString("crop_path", sCropPath).commit();
        activity.startActivityForResult(intent, CROP);
        return null;
    }

    private static String copyToFile(Context context, PictureMediaType mediaType, Uri uri) {
        File file = newFile(context, mediaType);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }

    private static File newFile(Context context, PictureMediaType mediaType) {
        File dir = new File(context.getCacheDir(), DIRECTORY);
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + mediaType.toSuffixName());
    }
}
