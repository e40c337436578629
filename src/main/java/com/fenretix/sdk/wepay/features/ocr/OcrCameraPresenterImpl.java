/*
 * Turns the compressed capture into an uploaded recognition request. Compressed bytes arrive
 * through setCompressBitmapBytes. onHttpUploadOcrFileWithSaveFile checks the context, the bytes
 * and the capture kind, shows loading, then posts a save-and-encode job to one task handler and a
 * waiter to another. The waiter blocks until the job produces base64 text, then hands it to the
 * injected basic presenter, which owns the capture kind and the network call. finishUpload hides
 * loading, re-enables the camera preview, restores the root layout and reports the result.
 */
package com.fenretix.sdk.wepay.features.ocr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenretix.ocr.utils.ImageUtils;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.utils.ImageUtil;
import com.fenretix.sdk.wepay.widget.LoadingTip;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Consumer;

import java.io.File;
import java.util.concurrent.FutureTask;

public class OcrCameraPresenterImpl extends AbstractWbxMixinDelegatePresenter<OcrCameraView> implements OcrCameraPresenter {

    /**
     * Both the capture kind and the network call live in this injected presenter; this class only
     * delegates to it.
     */
    @InjectPresenter
    private OcrBasicPresenter mOrcPresenter;

    /**
     * Latest compressed capture; it must be set before an upload starts, and the background job
     * reads it.
     */
    public byte[] compressBitmapBytes;

    @Override
    public int getTakeFlag() {
        return mOrcPresenter.getTakeFlag();
    }

    @Override
    public void onHttpUploadOcrFile(String base64, File saveFile, Consumer<Boolean> callback) {
        mOrcPresenter.onHttpUploadOcrFile(base64, saveFile, callback);
    }

    /***
     * 保存图片并且转码
     * @return bitmap source encode to base64.
     */
    private String saveImageAndEncode(File saveFile) throws Exception {
        // Only flags 1 and 2 decode the bytes and write them to saveFile as JPEG. Every flag gets
        // the base64 of the compressed bytes, not of the decoded bitmap.
        if (getTakeFlag() == OcrBasicView.OCRFlags.PORTRAIT_FACE_ID_CARD_FLAG || getTakeFlag() == OcrBasicView.OCRFlags.NATIONAL_EMBLEM_ID_CARD_FLAG) {
            // 只有人像面和国徽面需要保存图片
            ImageUtils.save(BitmapFactory.decodeByteArray(compressBitmapBytes, 0, compressBitmapBytes.length), saveFile, Bitmap.CompressFormat.JPEG);
        }
        return ImageUtil.imageToBase64(compressBitmapBytes);
    }

    @Override
    public void onHttpUploadOcrFileWithSaveFile(Consumer<Boolean> callback) {
        Context context = getContext();
        // A missing context, or an activity that is finishing, reports false at once.
        if (context == null) {
            ObjectX.safeRun(callback, consumer -> consumer.accept(false));
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            ObjectX.safeRun(callback, consumer -> consumer.accept(false));
            return;
        }
        // Empty bytes and an unknown flag both just show a toast and return.
        if (compressBitmapBytes == null || compressBitmapBytes.length == 0) {
            AndroidX.showToast(context, "\u4fdd\u5b58\u56fe\u7247\u5931\u8d25:CompressBitmapBytes");
            return;
        }
        // start upload
        // 1.1 拍摄的是那一页的照片
        String imageName = OcrBasicView.getFilenameByFlag(getTakeFlag());
        // 1.2 判断是否得到
        if (TextUtils.isEmpty(imageName)) {
            AndroidX.showToast(context, "\u4fdd\u5b58\u56fe\u7247\u5931\u8d25:TakeFlag");
            return;
        }
        LoadingTip.getInstance().show();
        // Example: flag 3 gives bank_card_number_image.jpg inside the image data folder.
        File saveFile = new File(WbxSdkConstants.FileConfig.getImageDataFile(context), imageName);
        // 2.1 在后台保存图片并转码，完成后上传
        FutureTask<String> jobTask = new FutureTask<>(() -> saveImageAndEncode(saveFile));
        // The FutureTask links the two posts: the waiter's get returns only after the job has run.
        WbxContext.getInstance().getEhkTaskHandler().post(jobTask);
        WbxContext.getInstance().getEhkTaskLoaderHandler().post(() -> awaitAndUpload(jobTask, saveFile, callback));
    }

    private void awaitAndUpload(FutureTask<String> jobTask, File saveFile, Consumer<Boolean> callback) {
        // Both success and network failure reach finishUpload through the callback passed here.
        try {
            // 2.1.1 上传
            onHttpUploadOcrFile(jobTask.get(), saveFile, success -> finishUpload(callback, success));
        }catch (Exception e) {
            // get wraps any exception from saveImageAndEncode in an ExecutionException. The job is
            // then cancelled, loading is hidden, and the false result is posted to the main
            // looper.
            jobTask.cancel(true);
            LoadingTip.getInstance().hide();
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(() -> finishUpload(callback, false));
        }
    }

    private void finishUpload(Consumer<Boolean> callback, Boolean success) {
        // Hides loading, then re-enables the preview and restores the root layout before the
        // callback runs. This leaves the camera page usable again whichever way the upload ended.
        LoadingTip.getInstance().hide();
        // 2.2 配置相机页面
        viewApi.setEnableForCameraPreview();
        // 2.3 配置成功布局
        viewApi.setDisplayRootLayout();
        // 2.4 回传结果
        ObjectX.safeRun(callback, consumer -> consumer.accept(success));
    }

    @Override
    public void setCompressBitmapBytes(byte[] compressBitmapBytes) {
        this.compressBitmapBytes = compressBitmapBytes;
    }

    @Override
    public void setTakeFlag(int takeFlag) {
        mOrcPresenter.setTakeFlag(takeFlag);
    }


}
