/*
 * Shows a payment code full screen as a square QR image sized to 80% of the screen width. The code
 * comes from the intent extra "CODE" or from saved state, and setCode can replace it and redraw on
 * the UI thread. The bitmap is built as a FutureTask on one handler, while a job on another
 * handler waits up to three seconds for it. A failure shows a toast and closes the screen.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.zxing.wrapper.encode.CodeCreator2;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class PayQrcodeActivity extends FragmentActivity implements ViewX.OnClickRestrictedListener {
    public static final int NO_ANIM = 0;

    public String payCode;

    public ImageView qrcodeImage;
    public View closeView;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(NO_ANIM, R.anim.wbx_sdk_anim_fade_out);
    }

    @Override
    public void onClickRestricted(final View v) {
        // Only closeView is registered, so any click here means close.
        onBackPressed();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.wbx_sdk_anim_fade_in, R.anim.wbx_sdk_anim_fade_out);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wbx_sdk_activity_pay_qrcode);

        payCode = savedInstanceState != null
                ? savedInstanceState.getString("CODE")
                : getIntent().getStringExtra("CODE");

        this.qrcodeImage = findViewById(R.id.qrcode_img);
        this.closeView = findViewById(R.id.rl_close);
        renderQrcode();
    }

    @Override
    public void onPause() {
        super.onPause();
        ViewX.setOnClickRestrictedListener(null, closeView);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, closeView);
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle savedInstanceState) {
        // Saved so a recreated activity reads the latest code, including one set through setCode.
        savedInstanceState.putString("CODE", payCode);
        super.onSaveInstanceState(savedInstanceState);
    }

    public final void renderQrcode() {
        // Nothing is drawn for a null or empty code.
        if (TextUtils.isEmpty(payCode)) {
            return;
        }
        final ViewGroup.LayoutParams params = qrcodeImage.getLayoutParams();
        // The square side is 80% of the screen width; for example, 1080 px gives 864 by 864. The
        // same value sizes the bitmap so it matches the view.
        final int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
        params.width = width;
        params.height = width;
        qrcodeImage.setLayoutParams(params);

        // Typed as Object, so awaitQrcode casts the result back to Bitmap.
        final FutureTask<Object> taskAsync = new FutureTask<>(() -> createQrBitmap(width));
        WbxContext.getInstance().getEhkTaskHandler().post(taskAsync);

        WbxContext.getInstance()
                .getEhkTaskLoaderHandler()
                .post(() -> awaitQrcode(taskAsync));
    }

    private Bitmap createQrBitmap(final int width) throws Exception {
        return CodeCreator2.createQRCode(payCode, width);
    }

    private void awaitQrcode(final FutureTask<Object> taskAsync) {
        try {
            // A null bitmap leaves the image as it was. A timeout, an interruption or an encoding
            // error lands in the catch, which shows a toast, cancels the task with interrupt and
            // closes the screen.
            final Bitmap bitmap = (Bitmap) taskAsync.get(3L, TimeUnit.SECONDS);
            if (null != bitmap) {
                runOnUiThread(() -> showQrBitmap(bitmap));
            }
        } catch (final Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> AndroidX.showToast(this, "二维码生成失败", 0));
            taskAsync.cancel(true);
            runOnUiThread(this::onBackPressed);
        }
    }

    private void showQrBitmap(final Bitmap bitmap) {
        qrcodeImage.setImageBitmap(bitmap);
        // The image is made visible together with its bitmap.
        ViewX.visible(qrcodeImage);
    }

    public void setCode(final String qrcode) {
        this.payCode = qrcode;
        // Rendering is moved to the UI thread because it changes layout params and views.
        runOnUiThread(this::renderQrcode);
    }
}
