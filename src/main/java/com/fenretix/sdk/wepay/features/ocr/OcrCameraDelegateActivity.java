/*
 * A camera page that hands its events to a single listener kept in a static field. toHere stores
 * the listener before starting the page. The page then reports its creation, each compression
 * result and the completed button to that listener. onDestroy reports the destroy and then clears
 * the field, so only one launch at a time can be observed.
 */
package com.fenretix.sdk.wepay.features.ocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fenretix.ocr.camera.EhkOcrCameraAbstractActivity;
import com.fenretix.sdk.wepay.widget.LoadingTip;

public class OcrCameraDelegateActivity extends EhkOcrCameraAbstractActivity {

    /**
     * Shared by every instance; volatile makes the write in toHere visible to reads made in later
     * callbacks.
     */
    public static transient volatile OcrCameraDelegateResultListener resultListener;

    public static void toHere(Activity activity, int requestCode, OcrCameraDelegateResultListener mListener) {
        Intent intent = new Intent(activity, OcrCameraDelegateActivity.class)
            .putExtra("SCREEN_ORIENTATION_SENSOR_PORTRAIT", true) // 强制竖屏
            .putExtra("TAKE_FLAG", requestCode);
        resultListener = mListener;
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public long getExceptCompressBytesLength() {
        // Returns 100 * 1024 = 102400 bytes to the base page as the expected compressed length.
        return 100 * 1024L;
    }

    @Override
    public void onClickCompletedBtn() {
        if (resultListener != null) {
            resultListener.onClickCompletedBtn();
        }
    }

    @Override
    public void onCloseLoadingWindow() {
        LoadingTip.getInstance().hide(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (resultListener != null){
            resultListener.onPageCreated(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The destroy event goes out before the field is cleared, so the listener can still drop
        // its reference to this page.
        if (resultListener != null){
            resultListener.onPageDestroy(this);
            resultListener = null;
        }
    }

    @Override
    public void onOpenLoadingWindow() {
        LoadingTip.getInstance().show(this);
    }

    @Override
    public void onPostCompress(byte[] compressBytes, Bitmap compressBitmap) {
        if (resultListener != null) {
            resultListener.onPostCompress(compressBytes, compressBitmap);
        }
    }
}
