/*
 * Implements the public business API. It keeps the default password type and the random-keyboard
 * flag in its own Delegates fields. Wallet, certificate, debug and permission calls go to
 * KeyStorage and the global config, and evoke calls go to the hidden API service from
 * ServiceManager. The activity set used for screen adaptation is computed lazily by scanning the
 * app's own manifest. notRequiredScreenAdaptList joins that scanned set with the globally
 * configured list.
 */
package com.fenretix.sdk.wepay.kernel.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.PayAuthType;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.WalletData;
import com.fenretix.sdk.wepay.kernel.installer.WbxInstaller;
import com.fenretix.utils.property.Delegates;
import com.fenretix.utils.property.Lazy;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 公开的业务api接口的实现类
 */
final class BizApiServiceImpl implements BizApiService {

    /**
     * Starts as PAY_PASSWORD; the predicate given with it is true only when the new value differs
     * from the current one and is not UNKNOWN.
     */
    public final Delegates<PayAuthType> defaultValidatePasswordType = new Delegates<>(PayAuthType.PAY_PASSWORD, (oldValue, newValue) -> oldValue != newValue && newValue != PayAuthType.UNKNOWN);
    public final Delegates<Boolean> randomKeyboard                  = new Delegates<>(false, (oldValue, newValue) -> oldValue != newValue);

    /**
     * Built on first use through Lazy, from the application context held by WbxInstaller, with the
     * three package substrings as filters.
     */
    public final Lazy<Set<Class<? extends Activity>>> activityList = new Lazy<>(() -> getActivityList(WbxInstaller.getApplicationContext(), "com.fenretix", "p.a.y.e.a.s.e", "com.welmebex.sdk"));

    public BizApiServiceImpl() {}

    /**
     * Reads the activities declared in the manifest of the context's own package, loads each class
     * by name and keeps those whose canonical name contains any of the packages. The set drops
     * duplicates, so an activity matching two substrings appears once. A class that cannot be
     * loaded is logged and skipped, and a failed package lookup leaves the set empty.
     */
    public static Set<Class<? extends Activity>> getActivityList(Context context, String... packages) {
        Set<Class<? extends Activity>> activities = new HashSet<>();
        PackageManager pm = context.getPackageManager();
        try {
            ActivityInfo[] ai = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo info : ai) {
                String activityName = info.name;
                try {
                    Class<?> activityClass = Class.forName(activityName);
                    // getCanonicalName is null for local and anonymous classes, and the isEmpty
                    // check below filters those out.
                    String canonicalName = activityClass.getCanonicalName();
                    for (String i : packages) {
                        if (!TextUtils.isEmpty(canonicalName) && canonicalName.contains(i)) {
                            //noinspection unchecked
                            activities.add((Class<? extends Activity>) activityClass);
                        }
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return activities;
    }

    @Override
    public void clearWalletCache() {
        KeyStorage.getInstance().clearCache();
    }

    @NonNull
    @Override
    public Map<String, Object> deleteCer(@NonNull WalletData walletData) {
        return KeyStorage.getInstance().deleteCer(walletData);
    }

    @Override
    public void setRandomKeyboard(boolean enable) {
        randomKeyboard.set(enable);
    }

    @Override
    public Boolean isRandomKeyboard() {
        return randomKeyboard.get();
    }


    @Override
    public void setDebug(boolean debug) {
        WbxSdkConstants.GlobalConfig.setDebug(debug);
    }

    @Override
    public void setDisableSensitivePermissions(boolean isDisable) {
        WbxSdkConstants.GlobalConfig.setDisableSensitivePermissions(isDisable);
    }

    @Override
    public PayAuthType getDefaultValidatePasswordType() {
        return defaultValidatePasswordType.get();
    }

    @Override
    public void setDefaultValidatePasswordType(PayAuthType defaultValidatePasswordType) {
        this.defaultValidatePasswordType.set(defaultValidatePasswordType);
    }

    @Override
    public void setWallet(WalletData walletData) {
        // A null wallet is ignored, leaving the stored one unchanged.
        if (walletData != null) {
            KeyStorage.getInstance().setWallet(walletData);
        }
    }

    @Override
    public WalletData getWallet() {
        return KeyStorage.getInstance().getWallet();
    }

    @NonNull
    @Override
    public String getSdkVersion() {
        return "2.2.1";
    }

    @Override
    public void evoke(String appId, AuthType authType, Map<String, String> extraData) {
        // The public AuthType is mapped to the internal EvokeCode before the call is forwarded to
        // the hidden API.
        HideApiService hideApiService = ServiceManager.getHideApi();
        EvokeCode     evokeCode       = EvokeCode.toEvokeCode(authType);
        hideApiService.evoke(appId, evokeCode, extraData);
    }

    @Override
    public void setNeedDisplayAppPayPaymentResultPage(boolean needDisplayAppPayPaymentResultPage) {
        ServiceManager.getHideApi().setNeedDisplayAppPayPaymentResultPage(needDisplayAppPayPaymentResultPage);
    }

    @NonNull
    @Override
    public Collection<Class<? extends Activity>> notRequiredScreenAdaptList() {
        // A fresh set is built on every call, so a caller can change the result without touching
        // the cached scan or the global list.
        Set<Class<? extends Activity>> activities = new HashSet<>();
        activities.addAll(activityList.get());
        activities.addAll(WbxSdkConstants.GlobalConfig.getNotRequiredScreenAdaptList());
        return activities;
    }
}
