/*
 * Defines the calls for an identity engine: logging setup, initialize with a label, model
 * directory and license, a result Callback, start, per-frame input, cancel and release, with
 * LogCallback and Callback for its output. Keep stops code shrinkers from removing or renaming
 * these types.
 */
package com.sensetime.senseid.api;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensetime.belt.LabelId;
import com.sensetime.senseid.Frame;
import com.sensetime.senseid.Message;

@Keep
public interface SenseidApiInterface {

    void onLogConfig(boolean isShowLog, LogCallback logCallback);

    int initialize(@NonNull LabelId labelId, @NonNull String modelDir,
                   @NonNull String licensePath, @NonNull String licenseKey,
                   boolean disableLiveness);

    void setCallback(@NonNull Callback callback);

    void start();

    void input(Frame frame);

    void release();

    void cancel();

    String getVersion();

    @Keep
    interface LogCallback {
        void onLog(String log);
    }
    @Keep
    interface Callback {
        void onUpdate(int id, Message result);
        void onComplete(int id, @Nullable String resultString);
    }
}
