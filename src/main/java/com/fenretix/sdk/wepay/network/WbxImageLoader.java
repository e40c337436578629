/*
 * Loads remote images through Volley and paints them onto views, using a two-level cache. The
 * first level is an in-memory LruCache shared by every instance. The second is a set of PNG files
 * in the app cache directory, named by Volley's cache key. A lookup checks memory, then decodes
 * the file and promotes it into memory, and a fresh download is written to both. Plain View
 * targets get a rounded-corner background through a custom listener, while ImageView targets use
 * Volley's stock listener. The shorter load overloads fill in defaults and pass everything to the
 * two full-argument versions.
 */
package com.fenretix.sdk.wepay.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.fenretix.utils.extentions.ObjectX;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;


public class WbxImageLoader {
    /**
     * Static, so one cache serves every loader instance; both the capacity and each entry's size
     * are measured in kilobytes.
     */
    public static final LruCache<String,Bitmap> memoryCache;
    static
    {
        // 最大图片内存缓存
        int maxMemory = (int) (Runtime.getRuntime().totalMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Reports the size in KB to match the capacity unit, so a 100×100 ARGB_8888 bitmap
                // (40000 bytes) counts as 40000 / 1024 = 39.
                return value.getByteCount() / 1024;
            }
        };
    }

    public final RequestQueue requestQueue;
    public final ImageLoader imageLoader;


    public WbxImageLoader(Context context) {

        // Each loader owns its own queue, so cancel() affects only requests started through this
        // instance.
        requestQueue = Volley.newRequestQueue(context);

        // Volley consults getBitmap synchronously inside get() before queueing a request, and
        // calls putBitmap after a downloaded image decodes.
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            @Nullable
            public Bitmap getBitmap(String s) {
                Bitmap bitmap = memoryCache.get(s);
                if(bitmap != null){
                    return bitmap;
                }
                // The cache key becomes the file name, and Volley's key includes width, height and
                // scale type. The same URL loaded at different sizes therefore gets separate
                // files.
                File file = new File(context.getCacheDir(), s);
                if(!file.exists())
                {
                    // Returning null makes Volley fetch the image from the network.
                    return null;
                }
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
                if (bitmap != null) {
                    // Promotes the decoded file into memory so the next lookup skips disk I/O; a
                    // failed decode caches nothing and returns null.
                    memoryCache.put(s, bitmap);
                }
                return bitmap;
            }

            @Override
            public void putBitmap(String s, Bitmap bitmap) {
                // Stored in memory first, so later lookups hit even if the file write below
                // throws.
                memoryCache.put(s, bitmap);
                File file = new File(context.getCacheDir(), s);
                file.mkdirs();
                if (file.exists())
                {
                    //如果文件已经存在，那就删除
                    file.delete();
                }
                else
                {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
                FileOutputStream os = null;
                try {
                    os = new FileOutputStream(file);
                    // PNG is lossless, so the quality argument has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether compression succeeded or threw; os is still null if opening the
                    // stream failed.
                    ObjectX.autoClose(os);
                }
            }
        });

    }

    public void cancel() {
        // Only ImageRequests are cancelled; any other request type in this queue keeps running.
        requestQueue.cancelAll(request -> request instanceof ImageRequest);
    }

    public void load(View view, String url, float radius, @DrawableRes int defaultImageResId) {

        // The placeholder doubles as the error image; 0 for both limits means Volley does not
        // downscale.
        load(view, url, radius, defaultImageResId, defaultImageResId, 0, 0, ImageView.ScaleType.CENTER_INSIDE);
    }

    public void load(View view, String url, float radius, @DrawableRes int defaultImageResId, @DrawableRes int errorImageResId) {

        load(view, url, radius, defaultImageResId, errorImageResId, 0, 0, ImageView.ScaleType.CENTER_INSIDE);
    }

    public void load(View view,
                     String url,
                     float radius,
                     @DrawableRes int defaultImageResId,
                     @DrawableRes int errorImageResId,
                     int maxWidth,
                     int maxHeight) {

        load(view, url, radius, defaultImageResId, errorImageResId, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE);
    }

    public void load(View view,
                     String url,
                     float radius,
                     @DrawableRes int defaultImageResId,
                     @DrawableRes int errorImageResId,
                     int maxWidth,
                     int maxHeight,
                     ImageView.ScaleType scaleType) {

        // Volley calls onResponse at once with isImmediate true, carrying the cached bitmap or
        // null. After a download it calls onResponse again with the bitmap.
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if(response.getBitmap() != null){

                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), response.getBitmap());
                    // The radius is in pixels and applies to all four corners; the image is set as
                    // the background, so it stretches to the view's bounds.
                    drawable.setCornerRadius(radius);
                    view.setBackground(drawable);

                } else if(defaultImageResId != 0){
                    // A resource id of 0 means no placeholder, and the view keeps whatever
                    // background it already had.
                    view.setBackgroundResource(defaultImageResId);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

                // As with the placeholder, 0 leaves the current background in place on failure.
                if(errorImageResId != 0){
                    view.setBackgroundResource(errorImageResId);
                }
            }
        }, maxWidth, maxHeight, scaleType);
    }

    public void load(ImageView imageView, String url, @DrawableRes int defaultImageResId) {

        load(imageView, url, defaultImageResId, defaultImageResId);
    }

    public void load(ImageView imageView, String url, @DrawableRes int defaultImageResId, @DrawableRes int errorImageResId) {

        load(imageView, url, defaultImageResId, errorImageResId, 0, 0);
    }

    public void load(ImageView imageView,
                     String url,
                     @DrawableRes int defaultImageResId,
                     @DrawableRes int errorImageResId,
                     int maxWidth,
                     int maxHeight) {

        load(imageView, url, defaultImageResId, errorImageResId, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE);
    }

    public void load(ImageView imageView,
                     String url,
                     @DrawableRes int defaultImageResId,
                     @DrawableRes int errorImageResId,
                     int maxWidth,
                     int maxHeight,
                     ImageView.ScaleType scaleType) {

        // Volley's stock listener sets the image as the ImageView's source; no corner rounding is
        // applied on this path.
        imageLoader.get(url, ImageLoader.getImageListener(imageView, defaultImageResId, errorImageResId), maxWidth, maxHeight, scaleType);
    }
}
