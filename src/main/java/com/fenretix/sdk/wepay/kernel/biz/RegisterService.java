package com.fenretix.sdk.wepay.kernel.biz;

/**
 * The service that runs one business node; EvokeCode names its class.
 */
public interface RegisterService {

    RegisterBaseService register(BusinessController businessController, BusinessNode businessNode);

    void handleBusiness();
}
