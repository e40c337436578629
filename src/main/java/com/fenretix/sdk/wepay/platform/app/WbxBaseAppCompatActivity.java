/*
 * Base activity that relays each lifecycle callback to three helpers: a mixin delegate helper, a
 * saved-state helper and an MVP helper. attachBaseContext attaches the delegate helper and then
 * the MVP helper. onCreate notifies delegates, then sets up saved state from saveInstancePool(),
 * then creates presenters. Teardown of all three helpers runs in onStop only when the activity is
 * finishing, not in onDestroy. Subclasses must supply getLayoutResourcesId() and may override
 * saveInstancePool() to register values to keep across recreation.
 */
package com.fenretix.sdk.wepay.platform.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.platform.app.delegate.MixinActivityDelegateHelper;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxSupportBarActivityDelegate;
import com.fenretix.sdk.wepay.platform.bundle.BundleSaveInstance;
import com.fenretix.sdk.wepay.platform.mvp.MVPHelper;
import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Supplier;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.actionbar.overlay.BaseSupportActivity;

public abstract class WbxBaseAppCompatActivity extends BaseSupportActivity {

    /**
     * Bound to this activity; fed the pool from saveInstancePool() in onCreate, written in
     * onSaveInstanceState, read back in onRestoreInstanceState and disposed at the finishing
     * onStop.
     */
    private final BundleSaveInstance bundleSaveInstance = new BundleSaveInstance(this);
    private final MVPHelper mMvpHelper = new MVPHelper();
    private final MixinActivityDelegateHelper mMixinActivityDelegateHelper = new MixinActivityDelegateHelper();

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        mMixinActivityDelegateHelper.attach(this);
        mMvpHelper.attach(this);
    }

    @Override
    public void finish() {
        super.finish();
        mMixinActivityDelegateHelper.onActivityFinish(this);
    }

    /**
     * Looks up a mixed-in delegate by type; the result can be null, so callers check it, as
     * onSupportNavigateUp does.
     */
    public <T> T getDelegate(Class<T> tClass) {
        return mMixinActivityDelegateHelper.getDelegate(tClass);
    }

    public <T> T getPresenterAPI(final Class<T> tClass) {
        return mMvpHelper.getPresenterAPI(tClass);
    }

    /**
     * Returns true when the delegate helper consumed the back press; onBackPressed then skips the
     * default handling.
     */
    public boolean handleBackPressed() {
        return mMixinActivityDelegateHelper.handleActivityBackPressed(
                this, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent is logged as the text "null" rather than formatted through toString().
        DebugLogUtils.i("WEBOX", String.format(Locale.CHINA, "%s#onActivityResult >>> requestCode=%d, resultCode=%d, data=%s", getClass().getSimpleName(), requestCode, resultCode, data != null ? data.toString() : null), null);
        mMixinActivityDelegateHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A consumed press returns early, so neither super.onBackPressed() nor
        // onActivityBackPressed runs.
        if (handleBackPressed()) {
            return;
        }
        super.onBackPressed();
        // Delegates hear of the back press only after the default handling, which may already have
        // finished the activity.
        mMixinActivityDelegateHelper.onActivityBackPressed(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMixinActivityDelegateHelper.onActivityCreated(this, savedInstanceState);
        // saveInstancePool() runs inside this base onCreate, so an override cannot see state the
        // subclass's own onCreate sets after calling super.
        bundleSaveInstance.onCreate(savedInstanceState, saveInstancePool());
        mMvpHelper.onCreate(savedInstanceState);

        // Records a user-behavior tracking point naming the concrete class each time an instance
        // is created.
        UserBehaviorTrackService.point(null, String.format(Locale.CHINA,
                "%s, 页面创建", getClass().getCanonicalName()));
    }

    public void onInitView() {
        mMixinActivityDelegateHelper.onActivityInitView(this);
    }

    public void onInitViewData(Bundle savedInstanceState) {
        mMixinActivityDelegateHelper.onActivityInitViewData(this, savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLogUtils.d("WEBOX-ACTIVITY", String.format(Locale.CHINA, "%s#onNewIntent", getClass().getSimpleName()), null);
        // Delegates get the new intent as an argument while getIntent() still returns the previous
        // one, because setIntent runs after them.
        mMixinActivityDelegateHelper.onActivityNewIntent(this, intent);
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMixinActivityDelegateHelper.onActivityPaused(this);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mMixinActivityDelegateHelper.onActivityRestoreInstanceState(this, savedInstanceState);
        bundleSaveInstance.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMixinActivityDelegateHelper.onActivityResumed(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Delegates and the saved-state helper write into outState before super, so their entries
        // are in the bundle the framework keeps.
        mMixinActivityDelegateHelper.onActivitySaveInstanceState(this, outState);
        bundleSaveInstance.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mMixinActivityDelegateHelper.onActivityStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        mMixinActivityDelegateHelper.onActivityStopped(this);
        // Release saved state, delegates and presenters once the activity is really finishing
        if (isFinishing()) {
            bundleSaveInstance.dispose();
            mMixinActivityDelegateHelper.onActivityDestroyed(this);
            mMvpHelper.detach();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Not every subclass mixes in a support-bar delegate, so a null result falls back to the
        // default navigate-up.
        WbxSupportBarActivityDelegate d = getDelegate(WbxSupportBarActivityDelegate.class);
        if (d != null) {
            // super::onSupportNavigateUp is passed so the delegate can invoke the default behavior
            // itself.
            return d.onSupportNavigateUp(this, super::onSupportNavigateUp);
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
        mMixinActivityDelegateHelper
                .onActivityOverridePendingTransition(this, enterAnim, exitAnim);
    }

    public abstract int getLayoutResourcesId();

    /**
     * Default pool is empty, so nothing extra is saved; overrides map each key to a supplier of
     * the value to store, and a new map is built on every call.
     */
    public Map<String, Supplier<?>> saveInstancePool() {
        return new HashMap<>();
    }
}
