package com.fenretix.sdk.wepay.kernel.api;

/**
 * Hands out the single instance of each API service.
 */
public final class ServiceManager {

    private static final class Helper {
        static final BizApiService bizApi = new BizApiServiceImpl();
        static final HideApiService hideApi = new HideApiServiceImpl();
        static final StyleApiService styleApi = new StyleApiServiceImpl();
    }

    private ServiceManager() {
    }

    public static BizApiService getBizApi() {
        return Helper.bizApi;
    }

    public static HideApiService getHideApi() {
        return Helper.hideApi;
    }

    public static StyleApiService getStyleApi() {
        return Helper.styleApi;
    }
}
