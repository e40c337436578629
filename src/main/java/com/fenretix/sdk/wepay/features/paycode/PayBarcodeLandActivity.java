/*
 * Shows a payment code full screen as a barcode image, with the code text split into spaced
 * groups. The code comes from the launching intent under "CODE", or from saved state after
 * recreation. setCode can replace it later and redraw on the UI thread. renderCode sets the text
 * at once and posts bitmap creation as a FutureTask to one handler. It posts a second job to
 * another handler, which waits for that bitmap and passes it to the UI thread. Clicks are only
 * handled between onResume and onPause.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.zxing.wrapper.encode.CodeCreator2;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class PayBarcodeLandActivity extends FragmentActivity implements ViewX.OnClickRestrictedListener {

    /**
     * Used as the enter animation in finish; a value of 0 means the screen revealed underneath
     * gets no enter animation.
     */
    public static final int NO_ANIM = 0;

    /**
     * The current code, read by renderCode and written to saved state, so a recreated activity
     * shows the same code even after setCode replaced it.
     */
    public String payCode;

    public ImageView barcodeImage;
    public View closeView;
    public TextView barcodeText;
    public View tipLayout;
    public Button tipButton;

    @Override
    public void finish() {
        // overridePendingTransition is called right after super.finish so closing fades out
        // instead of using the default transition.
        super.finish();
        overridePendingTransition(NO_ANIM, R.anim.wbx_sdk_anim_fade_out);
    }

    @Override
    public void onClickRestricted(final View v) {
        // The tip button hides the tip overlay; the close view goes through onBackPressed, which
        // ends in finish and its fade-out.
        if (tipButton == v) {
            ViewX.gone(tipLayout);
        } else if (closeView == v) {
            onBackPressed();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.wbx_sdk_anim_fade_in, R.anim.wbx_sdk_anim_fade_out);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wbx_sdk_activity_pay_barcode_land);

        // Saved state is read before the intent, so a value set through setCode survives
        // recreation such as rotation.
        payCode = savedInstanceState != null
                ? savedInstanceState.getString("CODE")
                : getIntent().getStringExtra("CODE");

        this.closeView = findViewById(R.id.rl_close);
        this.barcodeImage = findViewById(R.id.barcode_img);
        this.tipLayout = findViewById(R.id.tip_rl);
        this.barcodeText = findViewById(R.id.barcode_tv);
        this.tipButton = findViewById(R.id.tip_btn);
        // Called last because renderCode writes to barcodeText, which must already be bound.
        renderCode();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are detached while paused, so clicks are ignored whenever the activity is not
        // in the foreground; onResume attaches them again.
        ViewX.setOnClickRestrictedListener(null, closeView, tipButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, closeView, tipButton);
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle savedInstanceState) {
        savedInstanceState.putString("CODE", payCode);
        super.onSaveInstanceState(savedInstanceState);
    }

    public final void renderCode() {
        // Local copy, so the posted lambda encodes the value seen here even if setCode replaces
        // the field before the task runs.
        final String payCode = this.payCode;
        // A null or empty code leaves both the text and the image untouched.
        if (TextUtils.isEmpty(payCode)) {
            return;
        }

        // show up to four groups of four characters, then the remainder
        final StringBuilder sb = new StringBuilder();
        // Example: "ABCDEF" gives "ABCD" plus three tabs, then the loop breaks since 8 > 6 and
        // "EF" is appended; an 18-character code gives four groups and a 2-character tail.
        int offset = 0;
        for (int i = 0; i < 4; i++) {
            final int endIndex = offset + 4;
            if (endIndex > payCode.length()) {
                break;
            }
            sb.append(payCode.substring(offset, endIndex)).append("\t\t\t");
            offset = endIndex;
        }
        if (payCode.length() > offset) {
            sb.append(payCode.substring(offset));
        }
        barcodeText.setText(sb);

        // Encoding runs as a FutureTask on the task handler, and the loader handler blocks on it,
        // so renderCode itself never waits.
        final FutureTask<Bitmap> taskAsync = new FutureTask<>(() -> createBarcodeBitmap(payCode));
        WbxContext.getInstance().getEhkTaskHandler().post(taskAsync);

        WbxContext.getInstance()
                .getEhkTaskLoaderHandler()
                .post(() -> awaitBarcode(taskAsync));
    }

    private Bitmap createBarcodeBitmap(final String code) throws Exception {
        // The size is fixed at 388 by 109 dp, converted to pixels.
        return CodeCreator2.createBarCode(code, (int) AndroidX.dp2px(388), (int) AndroidX.dp2px(109));
    }

    private void awaitBarcode(final FutureTask<Bitmap> taskAsync) {
        // Waits at most three seconds with null given as the default; whatever comes back is set
        // on the image on the UI thread.
        final Bitmap snapshot = ObjectX.get(taskAsync, null, 3L, TimeUnit.SECONDS);
        runOnUiThread(() -> showBarcode(snapshot));
    }

    private void showBarcode(final Bitmap snapshot) {
        barcodeImage.setImageBitmap(snapshot);
    }

    public void setCode(final String qrcode) {
        this.payCode = qrcode;
        // runOnUiThread is used because renderCode touches views.
        runOnUiThread(this::renderCode);
    }
}
