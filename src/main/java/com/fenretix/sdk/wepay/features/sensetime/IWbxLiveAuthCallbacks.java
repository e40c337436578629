package com.fenretix.sdk.wepay.features.sensetime;

import androidx.annotation.Nullable;

/**
 * What a face-capture sheet started with callbacks reports. The sheet stays open on a result; the
 * caller closes it through {@link IWbxLiveAuth#finish(com.fenretix.utils.function.Blocker)}.
 */
public interface IWbxLiveAuthCallbacks {

    void onWbxLiveAttach(@Nullable IWbxLiveAuth instance);

    void onWbxLiveAuthSuccess(@Nullable IWbxLiveAuth instance);

    void onWbxLiveAuthFailure(@Nullable IWbxLiveAuth instance, int code, @Nullable String errorTitle,
            @Nullable String errorMessage, @Nullable String serverMessage);
}
