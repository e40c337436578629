package com.fenretix.sdk.wepay.features.sensetime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.camera.core.CameraSelector;
import androidx.camera.view.PreviewView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.utils.UUIDUtils;
import com.fenretix.sensebelt.EhkBaltIdsApiResultUtils;
import com.fenretix.sensebelt.EhkBaltIdsOverlayView;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Blocker;
import com.sensetime.belt.Message;

/**
 * Face-capture sheet at the bottom of the screen, over the caller. Started for a result, it closes
 * itself with the result codes of {@link WbxBaltIdsActivity}; started with callbacks, it reports to
 * them and stays open until the caller closes it.
 */
public class WbxFaceLiveAuthBottomSheetActivity extends WbxBaltIdsActivity implements IWbxLiveAuth {

    private static final String KEY_HEIGHT = "KEY_HEIGHT";
    private static final String KEY_CANCEL_ON_TOUCH_OUTSIDE = "KEY_CANCEL_ON_TOUCH_OUTSIDE";
    private static final String KEY_FINISH_ON_RESULT = "KEY_FINISH_ON_RESULT";

    /**
     * Handed over from toHere; the started sheet takes it in onCreate.
     */
    private static IWbxLiveAuthCallbacks pendingCallbacks;

    @Nullable
    private IWbxLiveAuthCallbacks callbacks;
    private PreviewView previewView;
    private EhkBaltIdsOverlayView overlayView;
    private TextView tipText;

    public static void toHereForResult(Activity activity, String token, int height, int requestCode,
            boolean cancelOnTouchOutside, boolean finishOnResult) {
        pendingCallbacks = null;
        activity.startActivityForResult(createIntent(activity, token, height, cancelOnTouchOutside, finishOnResult), requestCode);
    }

    public static void toHere(Activity activity, String token, @Nullable Integer height,
            @Nullable IWbxLiveAuthCallbacks callbacks, boolean cancelOnTouchOutside, boolean finishOnResult) {
        pendingCallbacks = callbacks;
        activity.startActivity(createIntent(activity, token, height, cancelOnTouchOutside, finishOnResult));
    }

    private static Intent createIntent(Activity activity, String token, @Nullable Integer height,
            boolean cancelOnTouchOutside, boolean finishOnResult) {
        Intent intent = new Intent(activity, WbxFaceLiveAuthBottomSheetActivity.class)
                .putExtra("KEY_TOKEN", token)
                .putExtra("KEY_UUID", UUIDUtils.getUUID16(activity))
                .putExtra(KEY_CANCEL_ON_TOUCH_OUTSIDE, cancelOnTouchOutside)
                .putExtra(KEY_FINISH_ON_RESULT, finishOnResult);
        if (height != null) {
            intent.putExtra(KEY_HEIGHT, height.intValue());
        }
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // A sheet recreated while open, as on rotation, keeps the callbacks of the one it replaces.
        callbacks = savedInstanceState == null ? pendingCallbacks : (IWbxLiveAuthCallbacks) getLastCustomNonConfigurationInstance();
        pendingCallbacks = null;
        super.onCreate(savedInstanceState);

        // The sheet takes the given height at the bottom of the screen, or the whole screen.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = getIntent().getIntExtra(KEY_HEIGHT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);
        if (getIntent().getBooleanExtra(KEY_CANCEL_ON_TOUCH_OUTSIDE, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }

        setContentView(R.layout.wbx_sdk_activity_face_live_auth_bottom_sheet);
        previewView = findViewById(R.id.wbx_sdk_face_live_auth_preview);
        overlayView = findViewById(R.id.wbx_sdk_face_live_auth_overlay);
        tipText = findViewById(R.id.wbx_sdk_face_live_auth_tip_tv);

        if (callbacks != null) {
            callbacks.onWbxLiveAttach(this);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return callbacks;
    }

    @Override
    public void onDestroy() {
        if (callbacks != null && isFinishing()) {
            callbacks.onWbxLiveAttach(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch above the sheet cancels it as back does.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE
                && getIntent().getBooleanExtra(KEY_CANCEL_ON_TOUCH_OUTSIDE, false)) {
            onBackPressed();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public EhkBaltIdsOverlayView getOverlayView() {
        return overlayView;
    }

    @Override
    public PreviewView getPreviewView() {
        return previewView;
    }

    @Override
    public CameraSelector getCameraSelector() {
        return new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_FRONT).build();
    }

    @Override
    public void onBaltIdsUpdate(int code, Message message, @StringRes int stringRes) {
        if (stringRes != 0) {
            tipText.setText(stringRes);
        }
    }

    @Override
    public void onInputFrame(byte[] frameData) {
        // The SDK took the frame; the sheet keeps no copy of it.
    }

    @Override
    public void onInitializeBaltIdsFailure(int code) {
        // Reported on the handler thread; the result goes out on the UI thread.
        runOnUiThread(() -> onBaltIdsIdentifyFailure(code, EhkBaltIdsApiResultUtils.codeToResultName(code), null,
                EhkBaltIdsApiResultUtils.codeToResultStrRes(getResources(), code)));
    }

    @Override
    public void onBaltIdsIdentifySuccess() {
        if (callbacks != null) {
            callbacks.onWbxLiveAuthSuccess(this);
        }
        if (getIntent().getBooleanExtra(KEY_FINISH_ON_RESULT, true)) {
            super.onBaltIdsIdentifySuccess();
        }
    }

    @Override
    public void onBaltIdsIdentifyFailure(int code, String codeName, String message, String reason) {
        if (callbacks != null) {
            callbacks.onWbxLiveAuthFailure(this, code, codeName, reason, null);
        }
        if (getIntent().getBooleanExtra(KEY_FINISH_ON_RESULT, true)) {
            super.onBaltIdsIdentifyFailure(code, codeName, message, reason);
        }
    }

    @Override
    public void finish(@Nullable Blocker afterFinish) {
        finish();
        ObjectX.safeRun(afterFinish, Blocker::block);
    }
}
