package com.welmebex.plugins.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A screen without a view that decodes the QR code of an image file off the main thread, reports
 * SUCCESS with the first code's text or FAIL with a reason, and closes.
 */
public class ScannerDecoderQrcodeActivity extends Activity {
    private static final String KEY_IMAGE_PATH = "KEY_IMAGE_PATH";
    /**
     * Set only by toHere, so the last toHere call wins. It may be null.
     */
    private static IScannerResultCallback mIScannerResultCallback;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void toHere(Context context, String imagePath, IScannerResultCallback iScannerResultCallback) {
        ScannerDecoderQrcodeActivity.mIScannerResultCallback = iScannerResultCallback;
        Intent intent = new Intent(context, ScannerDecoderQrcodeActivity.class);
        intent.putExtra(KEY_IMAGE_PATH, imagePath);
        // NEW_TASK lets the plugin start this from the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IScannerResultCallback callback = mIScannerResultCallback;
        final String imagePath = getIntent().getStringExtra(KEY_IMAGE_PATH);
        final String reason = getString(R.string.scanner_string_not_recognized_qrcode);
        executor.execute(() -> {
            List<ScannerResult> results = TextUtils.isEmpty(imagePath) ? null : ScannerDecoder.INSTANCE.decode(imagePath);
            runOnUiThread(() -> {
                if (callback != null) {
                    if (results == null || results.isEmpty()) {
                        callback.onQrcodeResult("FAIL", "", reason);
                    } else {
                        callback.onQrcodeResult("SUCCESS", results.get(0).getResult(), "");
                    }
                }
                finish();
            });
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }
}
