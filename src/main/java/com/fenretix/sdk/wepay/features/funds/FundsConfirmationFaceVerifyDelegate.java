package com.fenretix.sdk.wepay.features.funds;

import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;
import com.fenretix.sdk.wepay.platform.exception.ErrorCode;
import com.fenretix.utils.function.Blocker;

/**
 * The face verify sheet and the start of the face capture.
 */
public interface FundsConfirmationFaceVerifyDelegate {

    boolean isShowBottomSheet();

    boolean isHideBottomSheet();

    void showFaceVerifyBottomSheet(String reason);

    void showFaceVerifyBottomSheet(String reason, ErrorCode errorCode);

    void hideFaceVerifyBottomSheet(Blocker callback);

    void onPayAuthType(PayAuthTypeBizProxy payAuthType);

    void toSensetimeFaceVerify(int requestCode);

    void setFundsConfirmationPresenter(FundsConfirmationPresenter presenter);
}
