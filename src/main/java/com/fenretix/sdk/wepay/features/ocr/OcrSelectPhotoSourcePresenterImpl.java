/*
 * Turns a chosen gallery image into a base64 string off the main thread and hands it to
 * OcrBasicPresenter for upload; the take flag is simply passed through to that presenter. A Uri is
 * first resolved to a file path. The path is then compressed and encoded by a FutureTask on one
 * task handler, while a second handler waits for that task and decides the outcome. At the start
 * the sheet is hidden and loading is shown; on any encoding failure loading stops, a toast appears
 * and the sheet is shown again.
 */
package com.fenretix.sdk.wepay.features.ocr;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.utils.FileUtils;
import com.fenretix.sdk.wepay.utils.ImageUtil;
import com.fenretix.sdk.wepay.utils.RealPathFromUriUtils;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.property.Lazy;

import java.io.File;
import java.util.concurrent.FutureTask;

public class OcrSelectPhotoSourcePresenterImpl extends AbstractWbxMixinDelegatePresenter<OcrSelectPhotoSourceView> implements OcrSelectPhotoSourcePresenter {
    @InjectPresenter
    private OcrBasicPresenter mOrcPresenterApi;

    public final Lazy<Handler> mainHandler = new Lazy<>(() -> new Handler(Looper.getMainLooper()));

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The handler is cleared only if it was ever created, so destroying the presenter does not
        // build a handler just to empty it.
        if (mainHandler.isInitialized()) mainHandler.get().removeCallbacksAndMessages(null);
        mainHandler.dispose();
    }

    @Override
    public int getTakeFlag() {
        return mOrcPresenterApi.getTakeFlag();
    }

    @Override
    public void setTakeFlag(int takeFlag) {
        mOrcPresenterApi.setTakeFlag(takeFlag);
    }

    @Override
    public void onHttpUploadOcrFile(Uri uri) {
        final String realPath = RealPathFromUriUtils.getRealPathFromUri(getContext(), uri);
        // A Uri that cannot be resolved stops here with a toast, and the sheet and loading state
        // are left untouched.
        if (TextUtils.isEmpty(realPath)) {
            AndroidX.showToast(getContext(), R.string.wbx_sdk_unable_fetch_gallery_content_uri_to_path);
        } else {
            onHttpUploadOcrFile(realPath);
        }
    }

    @Override
    public void onHttpUploadOcrFile(String realPath) {
        viewApi.showBottomSheet(false);
        handlerLoading(true);
        // The Pair keeps the source path next to the encoded string, so the result handler can
        // build the File from it.
        FutureTask<Pair<String, String>> task = new FutureTask<>(() ->
                new Pair<>(realPath, ImageUtil.imageToBase64(ImageUtil.compressImage(realPath))));
        WbxContext.getInstance().getEhkTaskHandler().post(task);
        // task.get() in handleEncodedImage blocks the loader handler's thread until the encoding
        // posted to the task handler finishes or throws.
        WbxContext.getInstance().getEhkTaskLoaderHandler().post(() -> handleEncodedImage(task));
    }

    private void handleEncodedImage(FutureTask<Pair<String, String>> task) {
        try {
            final Pair<String, String> pair = task.get();
            // A null encoding is handled like an exception: loading off, a toast, and the sheet
            // shown again.
            if (pair.second == null) {
                task.cancel(true);
                handlerLoading(false);
                AndroidX.showToast(getContext(), R.string.wbx_sdk_unable_image_to_base64);
                viewApi.showBottomSheet(true);
            } else {
                // Only a failed send restores the sheet here; what follows a successful send is
                // left to OcrBasicPresenter.
                onHttpUploadOcrFile(pair.second, new File(pair.first), sent -> {
                    if (!sent) {
                        viewApi.showBottomSheet(true);
                        FileUtils.delete(pair.first);
                    }
                });
            }
        } catch (Exception e) {
            task.cancel(true);
            e.printStackTrace();
            handlerLoading(false);
            AndroidX.showToast(getContext(), R.string.wbx_sdk_unable_image_to_base64);
            viewApi.showBottomSheet(true);
        }
    }

    @Override
    public void onHttpUploadOcrFile(final String encoded, File sourceFile, Consumer<Boolean> success) {
        mOrcPresenterApi.onHttpUploadOcrFile(encoded, sourceFile, success);
    }
}
