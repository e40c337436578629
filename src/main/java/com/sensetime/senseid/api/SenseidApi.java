/*
 * Java face of a native identity engine: every operation except getVersion is a native method
 * bound from a library loaded once when the class is first initialized. The class is its own
 * result and log callback, so updates, completions and log lines it receives are passed straight
 * back into native code.
 */
package com.sensetime.senseid.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensetime.belt.LabelId;
import com.sensetime.senseid.Frame;
import com.sensetime.senseid.Message;
import com.sensetime.senseid.SenseidIdsApi;

public class SenseidApi implements SenseidApiInterface, SenseidIdsApi.Callback, SenseidApiInterface.LogCallback {

    private boolean isStart = false;
    private boolean isShowLog = false;
    private final SenseidIdsApi senseidIdsApi = new SenseidIdsApi();
    private SenseidApiInterface.Callback callback;
    private SenseidApiInterface.LogCallback logCallback;
    private static SenseidApi senseidApi;

    static {
        // Runs once at class initialization, before any native method can be called; if the
        // library cannot be found, an UnsatisfiedLinkError stops the class from loading.
        System.loadLibrary("nllvm1725359376664");
    }

    public SenseidApi() {

    }

    public String getVersion() {
        // Returned from Java, so it works even before initialize is called.
        return "1.0.4";
    }

    private native boolean checkRoot(boolean z);

    public native void onLogConfig(boolean isShowLog, SenseidApiInterface.LogCallback logCallback);

    public native int initialize(@NonNull LabelId labelId, @NonNull String modelDir,
                                 @NonNull String licensePath, @NonNull String licenseContent,
                                 boolean disableLiveness);

    public native void setCallback(@NonNull SenseidApiInterface.Callback callback);

    public native void onLog(String msg);

    public native void start();

    public native void onUpdate(final int id, final Message result);

    public native void input(Frame frame);

    public native void release();

    public native void cancel();

    public native void onComplete(final int id, @Nullable final String msg);


}
