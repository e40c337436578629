/*
 * Activity base that names its mixed-in delegate implementations in an annotation and keeps one
 * @InjectDelegate field per delegate interface, returned by the WbxMixinDelegate getters. The
 * invisible-activity delegate is not in the list, so its getter logs a NotFoundDelegateException
 * and returns null. onCreate sets the content view from getLayoutResourcesId() and, unless the
 * activity is already finishing, runs onInitView and then onInitViewData.
 */
package com.fenretix.sdk.wepay.platform.app;

import android.os.Bundle;

import androidx.annotation.Nullable;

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
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxNotifyActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxNotifyActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxSupportBarActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxSupportBarActivityDelegateImpl;
import com.fenretix.sdk.wepay.utils.PLogUtil;

@WbxMixinActivityDelegate(
        {
                WbxFailureHandlerActivityDelegateImpl.class,
                WbxBundleActivityDelegateImpl.class,
                WbxSupportBarActivityDelegateImpl.class,

                WbxBizActivityDelegateImpl.class,
                WbxControllerActivityDelegateImpl.class,
                WbxNotifyActivityDelegateImpl.class
        }
)
public abstract class WbxBizBaseAppCompatActivity extends WbxBaseAppCompatActivity implements WbxMixinDelegate {

    // These fields are never assigned in this class; they hold whatever injection fills in, and
    // each getter returns its field as is.
    @InjectDelegate(WbxBizActivityDelegateImpl.class)
    private WbxBizActivityDelegate mWbxBizActivityDelegate;
    @InjectDelegate(WbxBundleActivityDelegateImpl.class)
    private WbxBundleActivityDelegate mWbxBundleActivityDelegate;
    @InjectDelegate(WbxControllerActivityDelegateImpl.class)
    private WbxControllerActivityDelegate mWbxControllerActivityDelegate;
    @InjectDelegate(WbxFailureHandlerActivityDelegateImpl.class)
    private WbxFailureHandlerActivityDelegate mWbxFailureHandlerActivityDelegate;
    @InjectDelegate(WbxSupportBarActivityDelegateImpl.class)
    private WbxSupportBarActivityDelegate mWbxSupportBarActivityDelegate;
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
        // No invisible delegate is mixed in here, so this logs an error and returns null; callers
        // must handle null.
        PLogUtil.e("", new NotFoundDelegateException("You need to implement 'WbxInvisibleActivityDelegate'"));
        return null;
    }

    @Override
    public WbxNotifyActivityDelegate getWbxNotify() {
        return mWbxNotifyActivityDelegate;
    }

    @Override
    public WbxSupportBarActivityDelegate getWbxSupportBar() {
        return mWbxSupportBarActivityDelegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutResourcesId = getLayoutResourcesId();
        // A layout id of 0 means no content view is set, for subclasses that build their views
        // another way.
        if (layoutResourcesId != 0) {
            setContentView(layoutResourcesId);
        }

        // If anything during super.onCreate, such as a delegate, already called finish(), view
        // setup is skipped.
        if (!isFinishing()) {
            // Runs after setContentView so views exist, and view initialization always precedes
            // data initialization.
            onInitView();
            onInitViewData(savedInstanceState);
        }
    }

}
