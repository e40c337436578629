/*
 * Holds the evoke data, evoke code, original evoke code and auth flag for one activity, and
 * carries them across activity recreation. On create, these values go to a BundleSaveInstance
 * along with suppliers that read the same keys from the launching Intent. On a new Intent, they
 * are read straight from it. Both paths finish the activity when no evoke data arrived, unless
 * allowNullEvoke was called earlier. The update methods replace the stored evoke data and then
 * pass the change to whichever listener the matching bind method registered.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.platform.bundle.BundleSaveInstance;
import com.fenretix.sdk.wepay.platform.bundle.SaveInstance;
import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.sdk.wepay.utils.PLogUtil;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.function.Consumer1;
import com.fenretix.utils.function.Supplier;

import java.util.Locale;

public class WbxBundleActivityDelegateImpl extends WbxActivityLifecycleDelegateAdapter implements WbxBundleActivityDelegate {
    private final BundleSaveInstance bundleSaveInstance = new BundleSaveInstance(this);

    //region saveInstance field
    @Nullable
    @SaveInstance("EVOKE")
    private EvokeData mEvoke;
    /**
     * 请求码
     */
    @Nullable
    @SaveInstance("EVOKE_CODE")
    private EvokeCode evokeCode;
    /**
     * 原始请求码
     */
    @Nullable
    @SaveInstance("ORIGIN_EVOKE_CODE")
    private EvokeCode originEvokeCode;
    /**
     * 是否权限项
     */
    @SaveInstance("HAS_AUTH_ITEM")
    private boolean isAuthItem;
    //endregion

    /**
     * 是否允许 mEvoke == null;
     */
    private boolean isAllowNullEvoke;

    /**
     * 更新mEvoke 句柄
     */
    private Consumer<EvokeData> bindUpdateAllEvokeListener;
    /**
     * 只更新 主 mEvoke 句柄;
     */
    private Consumer1<EvokeCode, EvokeData> bindUpdateEvokeFromCodeListener, bindUpdateSingleEvokeListener;

    /**
     * 只更新 非主 mEvoke 句柄;
     */
    private Consumer1<EvokeCode, EvokeData> bindUpdateBranchEvokeListener;

    @Override
    public void allowNullEvoke() {
        // Must run before onActivityCreated or onActivityNewIntent, or those methods will finish
        // the activity when no evoke data was supplied; nothing here resets the flag.
        isAllowNullEvoke = true;
    }

    @Override
    public void bindUpdateAllEvokeData(Consumer<EvokeData> bindUpdateAllEvokeListener) {
        this.bindUpdateAllEvokeListener = bindUpdateAllEvokeListener;
    }

    @Override
    public void bindUpdateBranchEvokeData(Consumer1<EvokeCode, EvokeData> bindUpdateBranchEvokeListener) {
        this.bindUpdateBranchEvokeListener = bindUpdateBranchEvokeListener;
    }

    @Override
    public void bindUpdateEvokeDataOnEvokeCode(Consumer1<EvokeCode, EvokeData> bindUpdateSingleEvokeListener) {
        this.bindUpdateSingleEvokeListener = bindUpdateSingleEvokeListener;
    }

    @Override
    public void bindUpdateEvokeDataWithEvokeCode(Consumer1<EvokeCode, EvokeData> bindUpdateEvokeFromCodeListener) {
        this.bindUpdateEvokeFromCodeListener = bindUpdateEvokeFromCodeListener;
    }

    @Nullable
    @Override
    public EvokeData getEvoke() {
        return mEvoke;
    }

    @Nullable
    @Override
    public EvokeCode getEvokeCode() {
        return evokeCode;
    }

    @Nullable
    @Override
    public EvokeCode getOriginEvokeCode() {
        return originEvokeCode;
    }

    @Override
    public boolean isAuthItem() {
        return isAuthItem;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Read once here; the suppliers below capture it, so they read the Intent the activity was
        // started with.
        Intent intent = activity.getIntent();
        if (savedInstanceState != null) {
            // A non-null bundle means the system recreated the activity, so saved values exist;
            // this branch only logs.
            DebugLogUtils.e(String.format(Locale.CHINA, "%s, 意外关闭,重新创建", activity.getClass().getCanonicalName()));
        }

        // Each key is paired with a supplier that reads the matching extra, and HAS_AUTH_ITEM
        // defaults to false when the extra is absent; a supplier reads the Intent only when its
        // get() is called.
        bundleSaveInstance.onCreate(savedInstanceState,
                MapX.toMap(new Pair[]{new Pair<>("EVOKE", (Supplier<Object>) () -> intent.getParcelableExtra("EVOKE")),
                        new Pair<>("EVOKE_CODE", (Supplier<Object>) () -> intent.getParcelableExtra("EVOKE_CODE")),
                        new Pair<>("ORIGIN_EVOKE_CODE", (Supplier<Object>) () -> intent.getParcelableExtra("ORIGIN_EVOKE_CODE")),
                        new Pair<>("HAS_AUTH_ITEM", (Supplier<Object>) () -> intent.getBooleanExtra("HAS_AUTH_ITEM", false))}));

        // Runs after onCreate, so it sees whatever evoke data that call left in mEvoke; a page
        // launched without EVOKE is closed at once.
        if (!isAllowNullEvoke && mEvoke == null) {
            PLogUtil.e(String.format(Locale.CHINA, "%s#onActivityCreated, 该页面属于业务保护页面，不允许'Null-Evoke'的情况启动该页面", activity.getClass().getCanonicalName()));
            activity.finish();
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        super.onActivityDestroyed(activity);
        // Only bindUpdateBranchEvokeListener is dropped here; the other bound listeners keep their
        // references.
        bundleSaveInstance.dispose();
        bindUpdateBranchEvokeListener = null;
    }

    @Override
    public void onActivityNewIntent(@NonNull Activity activity, Intent intent) {
        super.onActivityNewIntent(activity, intent);
        // Unlike onActivityCreated, all four values are overwritten from the new Intent with no
        // saved-state fallback, so a missing extra becomes null or false.
        this.mEvoke = intent.getParcelableExtra("EVOKE");
        this.evokeCode = intent.getParcelableExtra("EVOKE_CODE");
        this.originEvokeCode = intent.getParcelableExtra("ORIGIN_EVOKE_CODE");
        this.isAuthItem = intent.getBooleanExtra("HAS_AUTH_ITEM", false);

        if (!isAllowNullEvoke && mEvoke == null) {
            PLogUtil.e(String.format(Locale.CHINA, "%s#onNewIntent, 该页面属于业务保护页面，不允许'Null-Evoke'的情况启动该页面", activity.getClass().getCanonicalName()));
            activity.finish();
        }
    }

    @Override
    public void onActivityRestoreInstanceState(@NonNull Activity activity, @NonNull Bundle savedInstanceState) {
        bundleSaveInstance.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @Nullable Bundle outState) {
        // A null bundle is skipped rather than passed to the helper.
        if (outState != null) {
            bundleSaveInstance.onSaveInstanceState(outState);
        }
    }

    @Override
    public void updateAllEvokeData(EvokeData newEvoke) {
        this.mEvoke = newEvoke;
        // The stored data is replaced first, so a listener calling getEvoke() already gets
        // newEvoke.
        ObjectX.safeRun(bindUpdateAllEvokeListener, it -> it.accept(newEvoke));
    }

    @Override
    public void updateBranchEvokeData(EvokeCode code, EvokeData evoke) {
        // Codes are compared by reference, so mEvoke changes only when code is the very instance
        // held in evokeCode; the listener is called either way. For example, a call for another
        // code leaves mEvoke untouched but still notifies.
        if (evokeCode == code) {
            mEvoke = evoke;
        }
        ObjectX.safeRun(bindUpdateBranchEvokeListener, it -> it.accept(code, evoke));
    }

    @Override
    public void updateEvokeData(EvokeData newEvoke) {
        this.mEvoke = newEvoke;
        // Notifies the listener set by bindUpdateEvokeDataWithEvokeCode, the same one
        // updateEvokeDataWithEvokeCode uses, with the current evokeCode as the code.
        ObjectX.safeRun(bindUpdateEvokeFromCodeListener, it -> it.accept(evokeCode, newEvoke));
    }

    @Override
    public void updateEvokeDataOnEvokeCode(EvokeCode code, EvokeData evoke) {
        if (evokeCode == code) {
            this.mEvoke = evoke;
        }
        ObjectX.safeRun(bindUpdateSingleEvokeListener, it -> it.accept(code, evoke));
    }

    @Override
    public void updateEvokeDataWithEvokeCode(EvokeCode code, EvokeData evoke) {
        if (evokeCode == code) {
            this.mEvoke = evoke;
        }
        ObjectX.safeRun(bindUpdateEvokeFromCodeListener, it -> it.accept(code, evoke));
    }

    @Override
    public void updateBranchEvokeData(EvokeData newEvoke) {
        this.mEvoke = newEvoke;
        // Sets mEvoke unconditionally, unlike the two-argument overload, and reports it under the
        // current evokeCode.
        ObjectX.safeRun(bindUpdateBranchEvokeListener, it -> it.accept(evokeCode, newEvoke));
    }

    @Override
    public void updateEvokeDataOnEvokeCode(EvokeCode[] codes, EvokeData evoke) {
        // Each code goes through the single-code overload, so the listener fires once per code and
        // mEvoke is replaced only for an element identical to evokeCode; an empty array does
        // nothing.
        for (EvokeCode code : codes) {
            updateEvokeDataOnEvokeCode(code, evoke);
        }
    }
}
