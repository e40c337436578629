package com.fenretix.sdk.wepay.features.user;

import com.fenretix.sdk.wepay.domain.bean.UserInfoResultBean;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;

/**
 * View contract of the real-name info centre.
 */
public interface UserInfoApi extends AbstractWbxMixinDelegateViewApi {

    void onRefreshUserInfo(UserInfoResultBean resultBean);
}
