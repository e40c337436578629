/*
 * Asks for a set of Android permissions through PermissionSettings and hands the outcome to
 * callbacks supplied by the caller. toHere stores the three callbacks in static fields and starts
 * this activity with the permission names as an intent extra. saveInstancePool supplies that extra
 * under the key that mPermissionList's @SaveInstance annotation names. The same request with
 * mPermissionList is sent from onCreate, onNewIntent and onActivityResult, and each outcome goes
 * to its matching static callback if that callback is still set. The callbacks are shared by every
 * instance, so a second toHere before the first screen finishes replaces the first caller's
 * callbacks; finish clears them all.
 */
package com.fenretix.sdk.wepay.features.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.fenretix.permissions.PermissionGroup;
import com.fenretix.permissions.PermissionSettings;
import com.fenretix.sdk.wepay.platform.app.WbxBizDialogBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxInvisibleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.bundle.SaveInstance;
import com.fenretix.sdk.wepay.utils.ShadowColor;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.function.Consumer1;
import com.fenretix.utils.function.Supplier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 申请权限，并在授权完成后回调。
 */
@WbxMixinActivityDelegate(WbxInvisibleActivityDelegateImpl.class)
public class PermissionGrantDelegateActivity extends WbxBizDialogBaseAppCompatActivity {
    /**
     * One key serves as both the intent extra name written by toHere and the saved-instance entry
     * that is read back into mPermissionList.
     */
    private static final String KEY_PERMISSION_LIST = "KEY_PERMISSION_LIST";

    @SaveInstance(KEY_PERMISSION_LIST)
    private ArrayList<String> mPermissionList;

    /**
     * These are static, so they outlive any single instance. They are set only by toHere, read by
     * the invoke helpers and reset to null in finish.
     */
    public static Consumer<Activity> onFinishCallback;
    public static Consumer1<Activity, List<PermissionGroup>> onGrantedCallback;
    public static Consumer1<Activity, List<PermissionGroup>> onDeniedCallback;

    @Override
    public void finish() {
        super.finish();
        // Clearing after super.finish means a result that arrives later finds null and calls
        // nothing, and the caller's lambdas are no longer held once this screen is done.
        onFinishCallback = null;
        onGrantedCallback = null;
        onDeniedCallback = null;
    }

    @Override
    public int getLayoutResourcesId() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sends the same request again whenever a started activity returns, so the outcome is read
        // anew for the unchanged mPermissionList; requestCode and resultCode are not looked at.
        PermissionSettings.INSTANCE
                .requestPermission(this,
                        mPermissionList,
                        () -> invokeFinishCallback(),
                        grantedList -> invokeGrantedCallback(grantedList),
                        deniedList -> invokeDeniedCallback(deniedList));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        getWbxInvisibleActivityDelegate().setShadowColorBeginCreated(ShadowColor.P0);
        AndroidX.transparentStatusBarWithNavigationBar(getWindow());
        super.onCreate(savedInstanceState);
        // This is the first request of the instance and runs after super.onCreate. Each outcome
        // reaches the caller only through the null-checked helpers below.
        PermissionSettings.INSTANCE
                .requestPermission(this,
                        mPermissionList,
                        () -> invokeFinishCallbackOnCreate(),
                        grantedList -> invokeGrantedCallbackOnCreate(grantedList),
                        deniedList -> invokeDeniedCallbackOnCreate(deniedList));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Repeats the request with mPermissionList as already held; the extras of the new intent
        // are not read here.
        PermissionSettings.INSTANCE
                .requestPermission(this,
                        mPermissionList,
                        () -> invokeFinishCallbackOnNewIntent(),
                        grantedList -> invokeGrantedCallbackOnNewIntent(grantedList),
                        deniedList -> invokeDeniedCallbackOnNewIntent(deniedList));
    }

    @Override
    public Map<String, Supplier<?>> saveInstancePool() {
        // Holds one entry: KEY_PERMISSION_LIST mapped to a supplier that reads the list from the
        // intent that started this screen, which is the value toHere put there.
        return MapX.toMap(new Pair[]{
                new Pair<>(KEY_PERMISSION_LIST,
                        (Supplier<Object>) () -> getIntent().getStringArrayListExtra(KEY_PERMISSION_LIST))
        });
    }

    /**
     * Each invoke helper passes this activity and the list to its callback only when that callback
     * is set. The OnCreate and OnNewIntent variants do the same work and differ only in which
     * lifecycle path calls them.
     */
    private void invokeGrantedCallback(List<PermissionGroup> permissionGroupList) {
        if (null != onGrantedCallback) {
            onGrantedCallback.accept(this, permissionGroupList);
        }
    }

    private void invokeDeniedCallback(List<PermissionGroup> permissionGroupList) {
        if (null != onDeniedCallback) {
            onDeniedCallback.accept(this, permissionGroupList);
        }
    }

    private void invokeGrantedCallbackOnCreate(List<PermissionGroup> permissionGroupList) {
        if (null != onGrantedCallback) {
            onGrantedCallback.accept(this, permissionGroupList);
        }
    }

    private void invokeFinishCallback() {
        if (null != onFinishCallback) {
            onFinishCallback.accept(this);
        }
    }

    private void invokeFinishCallbackOnCreate() {
        if (null != onFinishCallback) {
            onFinishCallback.accept(this);
        }
    }

    private void invokeFinishCallbackOnNewIntent() {
        if (null != onFinishCallback) {
            onFinishCallback.accept(this);
        }
    }

    private void invokeDeniedCallbackOnCreate(List<PermissionGroup> permissionGroupList) {
        if (null != onDeniedCallback) {
            onDeniedCallback.accept(this, permissionGroupList);
        }
    }

    private void invokeGrantedCallbackOnNewIntent(List<PermissionGroup> permissionGroupList) {
        if (null != onGrantedCallback) {
            onGrantedCallback.accept(this, permissionGroupList);
        }
    }

    private void invokeDeniedCallbackOnNewIntent(List<PermissionGroup> permissionGroupList) {
        if (null != onDeniedCallback) {
            onDeniedCallback.accept(this, permissionGroupList);
        }
    }

    /**
     * The callbacks are stored before startActivity so they are already in place when onCreate
     * sends the request. Any of them may be null, and a null callback is simply skipped.
     */
    public static void toHere(Context context,
                              ArrayList<String> permissionList,
                              Consumer<Activity> onFinishCallback,
                              Consumer1<Activity, List<PermissionGroup>> onGrantedCallback,
                              Consumer1<Activity, List<PermissionGroup>> onDeniedCallback) {
        PermissionGrantDelegateActivity.onFinishCallback = onFinishCallback;
        PermissionGrantDelegateActivity.onGrantedCallback = onGrantedCallback;
        PermissionGrantDelegateActivity.onDeniedCallback = onDeniedCallback;

        context.startActivity(
                new Intent(context, PermissionGrantDelegateActivity.class)
                        .putStringArrayListExtra(KEY_PERMISSION_LIST, permissionList)
        );
    }
}
