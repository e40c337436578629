package com.fenretix.sdk.wepay.features.paycode;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;

import java.util.List;

/**
 * The card picker of the pay code, as its presenter sees it.
 */
public interface PayCardListApi extends AbstractWbxMixinDelegateViewApi {
    void onInjectAdapterData(List<CardBean> cardBeans);
}
