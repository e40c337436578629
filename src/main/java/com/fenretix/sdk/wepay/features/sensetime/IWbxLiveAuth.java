package com.fenretix.sdk.wepay.features.sensetime;

import androidx.annotation.Nullable;

import com.fenretix.utils.function.Blocker;

/**
 * An open face-capture sheet, as its caller holds it: pause or resume the frame analysis, close it.
 */
public interface IWbxLiveAuth {

    void startAnalyze();

    void stopAnalyze();

    boolean isFinishing();

    void finish();

    /**
     * Closes the sheet, then runs afterFinish.
     */
    void finish(@Nullable Blocker afterFinish);
}
