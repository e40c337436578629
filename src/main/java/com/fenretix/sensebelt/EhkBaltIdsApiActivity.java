/*
 * Drives a face identification session. Camera frames reach mBaltidsApi through an
 * EhkBeltIdsAnalyzer, are posted to a private worker thread and are fed to EhkBeltIdsApi.INSTANCE,
 * and the SDK callbacks are re-posted to the UI thread as abstract hooks for subclasses.
 * onAttachedToWindow starts the worker thread and posts SDK initialization with the token and UUID
 * read from the intent. onResume and onPause raise and restore screen brightness and start and
 * stop analysis. When the screen finishes, release is posted to the same worker thread and the
 * thread is quit.
 */
package com.fenretix.sensebelt;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.view.PreviewView;

import com.sensetime.belt.BeltIdsApi;
import com.sensetime.belt.Frame;
import com.sensetime.belt.LabelId;
import com.sensetime.belt.Message;

public abstract class EhkBaltIdsApiActivity extends EhkBaltIdsPreviewActivity {

    private static final Object SYNC_LOCK = new Object();
    private static final String TAG = "EHK-BALTIDS";
    /**
     * Starting a thread twice throws IllegalThreadStateException, so onAttachedToWindow must run
     * at most once per instance. The hash code keeps thread names distinct across instances.
     */
    private final HandlerThread mHandlerThread = new HandlerThread(":" + EhkBaltIdsApiActivity.class.getName() + ".THREAD_" + hashCode(), Process.THREAD_PRIORITY_URGENT_DISPLAY);
    private final BeltIdsApi.Callback mBeltIdsApiCallback = new BeltIdsApi.Callback() {

        @Override
        public void onComplete(final int code, final String message) {
            StringBuilder sb = new StringBuilder();
            sb.append("onBaltIdsComplete: ").append("{code:").append(code).append(" message:").append(message).append("}");
            synchronized (SYNC_LOCK) {
                // From here on mBaltidsApi.isFinishing() returns true, so frames that are already
                // queued or arrive later are dropped.
                mCompleted = true;
            }
            if (code == 0) {
                runOnUiThread(() -> onBaltIdsIdentifySuccess());
            } else {
                // Any non-zero code goes to the failure hook with its result name, the SDK message
                // and a localized text looked up by code.
                runOnUiThread(() -> onBaltIdsIdentifyFailure(code, EhkBaltIdsApiResultUtils.codeToResultName(code), message, EhkBaltIdsApiResultUtils.codeToResultStrRes(getResources(), code)));
            }
        }

        @Override
        public void onUpdate(final int code, final Message message) {
            StringBuilder sb = new StringBuilder();
            sb.append("onBaltIdsUpdate: ").append("{message:").append(message).append("}");
            if (isFinishing() || getOverlayView() == null) return;

            if (code == 0) {
                // Applies only to action type 0 with a non-negative color. The alpha byte is
                // forced to opaque, so 0x3366FF becomes 0xFF3366FF.
                if (message.getActionType() == 0 && message.getColor() >= 0) {
                    final int maskColor = 0xFF000000 | message.getColor();
                    runOnUiThread(() -> getOverlayView().setMaskColor(maskColor));
                }
            }

            // Every update, whatever its code, reaches the subclass together with a tip string
            // resource chosen by EhkBaltIdsUtils.toTip.
            runOnUiThread(() -> onBaltIdsUpdate(code, message, EhkBaltIdsUtils.toTip(code, message)));
        }
    };
    private final EhkBaltIdsApi mBaltidsApi = new EhkBaltIdsApi() {

        private int inputTimes;

        // Stops the analyzer and reports a failure on the UI thread with the fixed
        // portrait-capture-failed reason, whatever the code.
        private void stopBaltIds(int resultCode) {
            EhkBaltIdsApiActivity.this.stopAnalyze();
            runOnUiThread(() -> onBaltIdsIdentifyFailure(resultCode, EhkBaltIdsApiResultUtils.codeToResultName(resultCode), EhkBaltIdsApiResultUtils.codeToResultStrRes(getResources(), resultCode), getString(R.string.ehk_baltIds_result_reason_code_portrait_capture_failed)));
        }

        @Override
        public boolean isFinishing() {
            return EhkBaltIdsApiActivity.this.isFinishing() || mCompleted;
        }

        @Override
        public void onInputFrame(byte[] data, Frame frame) {
            if (isFinishing()) return;
            if (getOverlayView() == null) return;
            if (mHandler == null) return;

            mHandler.post(() -> {
                // The state is checked again on the worker thread, because the screen may finish
                // or the SDK may complete between posting and running.
                if (isFinishing() || getOverlayView() == null) {
                    return;
                }
                final int ret = EhkBeltIdsApi.INSTANCE.input(frame);
                // A result of -1 ends the session at once. Other non-zero results are tolerated up
                // to a limit, and because of the post-increment the default limit of 50 stops the
                // session on the 52nd consecutive failure (51 > 50).
                if (-1 == ret) {
                    stopBaltIds(ret);
                    return;
                }
                if (0 != ret) {
                    if (inputTimes++ > baltIdsTryInputTimes()) {
                        stopBaltIds(ret);
                    }
                    return;
                }
                // A success resets the counter, so only consecutive failures count. The subclass
                // hook then runs on the worker thread, not the UI thread.
                inputTimes = 0;
                EhkBaltIdsApiActivity.this.onInputFrame(data);
            });
        }
    };
    private Handler mHandler;
    private Handler mUIHandler;
    private EhkBeltIdsAnalyzer analyzer;
    private float previousBrightness = 1f;
    /**
     * Written under SYNC_LOCK and read without it, so volatile makes the write visible to the
     * other threads.
     */
    private volatile boolean mCompleted = false;

    public abstract EhkBaltIdsOverlayView getOverlayView();

    public abstract String getTokenKey();

    public abstract String getUUIdKey();

    public abstract void onBaltIdsIdentifySuccess();

    public abstract void onBaltIdsIdentifyFailure(final int code, final String message, String warn, String reason);

    public abstract void onBaltIdsUpdate(final int code, Message message, @StringRes int stringRes);

    public abstract void onInputFrame(byte[] frameData);

    public abstract void onInitializeBaltIdsFailure(int code);

    @Override
    public abstract void onCheckPermissionFailure();

    public String getBeltIdsApiVersion() {
        return BeltIdsApi.getVersion();
    }

    /**
     * Override this to change how many consecutive non-zero input results are tolerated before the
     * session is stopped.
     */
    public int baltIdsTryInputTimes() {
        return 50;
    }

    @Override
    public ImageAnalysis.Analyzer getAnalyzer(PreviewView previewView) {
        return analyzer = new EhkBeltIdsAnalyzer(mBaltidsApi, previewView, getOverlayView());
    }

    @Override
    public void onAttachedToWindow() {
        // If this returns early, mHandler stays null and onInputFrame drops every frame.
        if (isFinishing() || getOverlayView() == null) return;
        mUIHandler = new Handler(Looper.getMainLooper());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mHandler.post(() -> {
            if (isFinishing() || getOverlayView() == null) {
                return;
            }
            // Initialization runs on the worker thread, so onInitializeBaltIdsFailure is called
            // there too, not on the UI thread.
            final int ret = EhkBeltIdsApi.INSTANCE.initialize(LabelId.FACE, getIntent().getStringExtra(getTokenKey()),
                    getIntent().getStringExtra(getUUIdKey()), mBeltIdsApiCallback);
            if (ret != 0) {
                onInitializeBaltIdsFailure(ret);
            }
        });
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the saved token and UUID back into the intent, so initialization can read them
        // after the activity is recreated.
        if (savedInstanceState != null) {
            getIntent().putExtra(getTokenKey(), savedInstanceState.getString(getTokenKey()));
            getIntent().putExtra(getUUIdKey(), savedInstanceState.getString(getUUIdKey()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = previousBrightness;
        getWindow().setAttributes(layoutParams);
        if (isFinishing()) {
            // Posting to the worker puts release after any pending frame inputs, on the same
            // thread that ran initialize.
            mHandler.post(EhkBeltIdsApi.INSTANCE::release);
        }
        stopAnalyze();
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        getIntent().putExtra(getTokenKey(), savedInstanceState.getString(getTokenKey()));
        getIntent().putExtra(getUUIdKey(), savedInstanceState.getString(getUUIdKey()));
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The current brightness is saved for onPause to restore, and 1f forces full brightness
        // while the screen is in front.
        previousBrightness = layoutParams.screenBrightness;
        layoutParams.screenBrightness = 1f;
        getWindow().setAttributes(layoutParams);
        startAnalyze();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(getTokenKey(), getIntent().getStringExtra(getTokenKey()));
        outState.putString(getUUIdKey(), getIntent().getStringExtra(getUUIdKey()));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isFinishing()) {
            // quitSafely still runs messages that are already due, such as the release posted in
            // onPause, before the looper stops.
            mHandlerThread.quitSafely();
        }
    }

    @Override
    public void onDestroy() {
        // Covers destruction without a finishing stop. Finished while already stopped, the SDK is
        // released here; a post to a looper that has already quit is ignored. On recreation the
        // new screen initializes the SDK itself, so only the thread is quit.
        if (isFinishing() && mHandler != null) {
            mHandler.post(EhkBeltIdsApi.INSTANCE::release);
        }
        mHandlerThread.quitSafely();
        super.onDestroy();
    }

    /**
     * Does nothing until getAnalyzer has created the analyzer.
     */
    public void startAnalyze() {
        if (analyzer != null) {
            analyzer.startAnalyze();
        }
    }

    public void stopAnalyze() {
        if (analyzer != null) {
            analyzer.stopAnalyze();
        }
    }
}
