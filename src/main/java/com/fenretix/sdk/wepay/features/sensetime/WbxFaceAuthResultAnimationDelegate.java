/*
 * Contract for sliding a bottom sheet, held in an attached container view, in and out, with
 * optional callbacks after each transition and checks for whether it is fully shown or fully
 * hidden.
 */
package com.fenretix.sdk.wepay.features.sensetime;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.utils.function.Blocker;

public interface WbxFaceAuthResultAnimationDelegate {

    void attachContainer(@NonNull View container);

    void hideFaceVerifyBottomSheet(@Nullable Blocker afterHidden);

    boolean isHideBottomSheet();

    boolean isShowBottomSheet();

    void showFaceVerifyBottomSheet(@Nullable Blocker afterShowed);
}
