/*
 * Base for services that show one page. handleBusiness runs the shared base handling, records a
 * tracking point named by the evoke code and page name, then calls navigate, which does nothing
 * unless overridden.
 */
package com.fenretix.sdk.wepay.kernel.biz;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;

/**
 * 业务服务继承实现
 */
abstract class RegisterBaseBizService extends RegisterBaseService {

    /**
     * 导航
     */
    public void navigate() {
    }

    /**
     * 获取页面业务标识
     *
     * @return 页面业务标识
     */
    public abstract String getPageName();

    public RegisterBaseBizService() {
    }

    @Override
    public void handleBusiness() {
        super.handleBusiness();
        UserBehaviorTrackService.point(getEvokeCode().name(), getPageName());
        navigate();
    }
}
