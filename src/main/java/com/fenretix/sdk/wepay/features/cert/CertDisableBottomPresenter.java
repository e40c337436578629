/*
 * A presenter that deletes a device certificate. It turns the loading state on, then sends either
 * deleteCert (this device, with a false flag) or deleteCertLogic (another device). Success runs
 * the success callback and then turns loading off. Failure always goes to handleFailure, and it
 * runs the error callback only for a WbxResultError with the one code checked.
 */
package com.fenretix.sdk.wepay.features.cert;

import com.fenretix.sdk.wepay.domain.req.DeleteCertReq;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.function.Consumer;

public class CertDisableBottomPresenter extends AbstractWbxMixinDelegatePresenter<CertDisableBottomViewApi> implements CertDisableBottomPresenterApi {

    @Override
    public void onHttpDeleteCert(final boolean isSelfDevices, final String deviceNo, final Blocker callbackSuccessIfNotNull, final Blocker callbackErrorIfNotNull) {
        handlerLoading(true);
        // A raw Consumer is used because the success value is ignored.
        Consumer result = value -> handleDeleteSuccess(callbackSuccessIfNotNull, value);
        Consumer<Failure> failure = failure1 -> handleDeleteFailure(callbackErrorIfNotNull, failure1);
        if (isSelfDevices) {
            getWePayApi().deleteCert(new DeleteCertReq(false, deviceNo), result, failure);
        } else {
            getWePayApi().deleteCertLogic(new DeleteCertReq(deviceNo), result, failure);
        }
    }

    private void handleDeleteSuccess(final Blocker callbackSuccessIfNotNull, final Object result) {
        // Callbacks may be null; a null callback is skipped.
        if (null != callbackSuccessIfNotNull) {
            callbackSuccessIfNotNull.block();
        }
        handlerLoading(false);
    }

    private void handleDeleteFailure(final Blocker callbackErrorIfNotNull, final Failure failure) {
        handleFailure(failure);
        // Any failure other than this type and code only reaches handleFailure, and the view gets
        // no callback.
        if (failure instanceof Failure.WbxResultError && "EJ0000998".equals(((Failure.WbxResultError) failure).getErrorCode())) {
            if (null != callbackErrorIfNotNull) {
                callbackErrorIfNotNull.block();
            }
        }
    }
}
