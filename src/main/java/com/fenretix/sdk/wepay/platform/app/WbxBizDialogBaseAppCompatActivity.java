/*
 * Variant of the business activity base that mixes in the invisible-activity delegate in place of
 * the support-bar delegate, keeping the same other five. It redeclares all six delegate fields and
 * overrides every getter so the values come from this class's own fields. getWbxSupportBar() now
 * logs a NotFoundDelegateException and returns null; onSupportNavigateUp in the root base looks
 * the support-bar delegate up through getDelegate and falls back to the default when none is
 * found. Layout and init steps come unchanged from the parent's onCreate.
 */
package com.fenretix.sdk.wepay.platform.app;

import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.NotFoundDelegateException;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxControllerActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxControllerActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxInvisibleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxInvisibleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxNotifyActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxNotifyActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxSupportBarActivityDelegate;
import com.fenretix.sdk.wepay.utils.PLogUtil;

/**
 * Same list as the parent annotation except WbxInvisibleActivityDelegateImpl replaces
 * WbxSupportBarActivityDelegateImpl.
 */
@WbxMixinActivityDelegate(
        {
                WbxFailureHandlerActivityDelegateImpl.class,
                WbxBundleActivityDelegateImpl.class,
                WbxInvisibleActivityDelegateImpl.class,

                WbxBizActivityDelegateImpl.class,
                WbxControllerActivityDelegateImpl.class,
                WbxNotifyActivityDelegateImpl.class
        }
)
public abstract class WbxBizDialogBaseAppCompatActivity extends WbxBizBaseAppCompatActivity {
    // Private fields with the same names as the parent's are separate fields; the parent's stay
    // declared, and the getters here read only these.
    @InjectDelegate(WbxBizActivityDelegateImpl.class)
    private WbxBizActivityDelegate mWbxBizActivityDelegate;
    @InjectDelegate(WbxBundleActivityDelegateImpl.class)
    private WbxBundleActivityDelegate mWbxBundleActivityDelegate;
    @InjectDelegate(WbxControllerActivityDelegateImpl.class)
    private WbxControllerActivityDelegate mWbxControllerActivityDelegate;
    @InjectDelegate(WbxFailureHandlerActivityDelegateImpl.class)
    private WbxFailureHandlerActivityDelegate mWbxFailureHandlerActivityDelegate;
    @InjectDelegate(WbxInvisibleActivityDelegateImpl.class)
    private WbxInvisibleActivityDelegate mWbxInvisibleActivityDelegate;
    @InjectDelegate(WbxNotifyActivityDelegateImpl.class)
    private WbxNotifyActivityDelegate mWbxNotifyActivityDelegate;

    @Override
    public WbxBizActivityDelegate getWbxBizActivityDelegate() {
        return mWbxBizActivityDelegate;
    }

    @Override
    public WbxBundleActivityDelegate getWbxBundle() {
        return mWbxBundleActivityDelegate;
    }

    @Override
    public WbxControllerActivityDelegate getWbxController() {
        return mWbxControllerActivityDelegate;
    }

    @Override
    public WbxFailureHandlerActivityDelegate getWbxFailureHandler() {
        return mWbxFailureHandlerActivityDelegate;
    }

    @Override
    public WbxInvisibleActivityDelegate getWbxInvisibleActivityDelegate() {
        // Unlike the parent, this returns a real field because the invisible delegate is listed in
        // this class's annotation.
        return mWbxInvisibleActivityDelegate;
    }

    @Override
    public WbxNotifyActivityDelegate getWbxNotify() {
        return mWbxNotifyActivityDelegate;
    }

    @Override
    public WbxSupportBarActivityDelegate getWbxSupportBar() {
        // The support-bar delegate is not mixed in here, so this logs an error and returns null;
        // callers must handle null.
        PLogUtil.e("", new NotFoundDelegateException("You need to implement 'WbxSupportBarActivityDelegate'"));
        return null;
    }
}
