package com.fenretix.sdk.wepay.features.paycode;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.features.AbstractWbxViewApi;
import com.fenretix.sdk.wepay.kernel.biz.paycode.PaycodeEntity;

/**
 * The fragment that shows the current pay code, as its presenter sees it.
 */
public interface OwnPaycodeDisplayApi extends AbstractWbxViewApi {
    void postDisplayPaycode(PaycodeEntity entity);

    void setDefaultBindCard(CardBean cardBean);

    boolean isDestroy();

    void finishOwnPaycodeActivity();

    void postClearCodeImage();
}
