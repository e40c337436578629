/*
 * Fetches the agreement list for a channel code and reports it to the popup view. A loading tip is
 * shown before the request and hidden in both callbacks. A SUCCESS status passes the list to
 * showAgreementList; any other status toasts the response's cause, and a request failure toasts
 * the no-network message.
 */
package com.fenretix.sdk.wepay.features.agreement;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.AgreementResultBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.req.AgreementQueryReq;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.widget.LoadingTip;
import com.fenretix.utils.extentions.AndroidX;

import java.util.ArrayList;

public class AgreementListPresenterImpl extends AbstractWbxMixinDelegatePresenter<AgreementListBottomPopupView> implements AgreementListPresenter {
    public AgreementListPresenterImpl() {
    }

    @Override
    public void onHttpAgreementQuery(String channelCode) {
        LoadingTip.getInstance().show();
        this.getWePayApi().agreementQuery(new AgreementQueryReq(channelCode), this::onQuerySuccess, this::onQueryFailure);
    }

    private void onQuerySuccess(AgreementResultBean result) {
        LoadingTip.getInstance().hide();
        if(result.getStatus() == NetworkApiStatus.SUCCESS) {
            // The view receives its own ArrayList copy of the result list.
            this.viewApi.showAgreementList(new ArrayList<>(result.getAgreementList()));
        } else {
            AndroidX.showToast(this.getContext(), result.getCause());
        }

    }

    private void onQueryFailure(Failure failure) {
        LoadingTip.getInstance().hide();
        AndroidX.showToast(this.getContext(), R.string.wbx_sdk_no_network);
    }
}
