/*
 * Base class for business services that a BusinessController registers for one BusinessNode.
 * register stores the controller, node and evoke codes, and subscribes the service to activity
 * lifecycle callbacks when the node's evoke code lists activity classes. When a listed activity is
 * created, the service finds the activity's bundle and controller delegates by reflection and
 * wires their hooks to private methods that forward to the controller. It also sets itself as the
 * activity's evoke callback. When a listed activity resumes, the service unsubscribes, and
 * onCallback posts reported results to EvokeResultMonitor on the controller's handler.
 */
package com.fenretix.sdk.wepay.kernel.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokePlusData;
import com.fenretix.sdk.wepay.kernel.installer.ActivityCompatLifecycleCallbacks;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.network.WePayApi;
import com.fenretix.sdk.wepay.platform.app.WbxMixinDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxActivityLifecycleDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxControllerActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxControllerActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.utils.extentions.ClassX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.property.Lazy;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class RegisterBaseService implements RegisterService, ActivityCompatLifecycleCallbacks, OnEvokeCallback {
    /**
     * Shared by all instances and keyed "activity canonical name:return type canonical name"; the
     * value is an index into clazz.getDeclaredMethods() of the getter found last time.
     */
    public static final Map<String, Integer> methodIndexCache = new HashMap<>();
    /**
     * Keyed "class canonical name:delegate canonical name"; only true is ever stored, so a class
     * that does not support a delegate is re-examined on every call.
     */
    public static final Map<String, Boolean> annotationCache = new HashMap<>();
    public BusinessController businessController;
    public EvokeCode evokeCode;
    public BusinessNode businessNode;
    public EvokeCode originEvokeCode;
    /**
     * Built on first get() by createWePayApi, so the API receives the concrete subclass, not this
     * base class.
     */
    public final Lazy<WePayApi> wePayApi = new Lazy<>(this::createWePayApi);

    public EvokeCode getEvokeCode() {
        return evokeCode;
    }

    @Override
    public RegisterBaseService register(BusinessController businessController, BusinessNode businessNode) {
        this.businessController = businessController;
        this.businessNode = businessNode;
        // businessNode must be non-null here; evokeCode comes from the node, while originEvokeCode
        // comes from the controller and is what onCallback and navigation report against.
        this.evokeCode = businessNode.getEvokeCode();
        this.originEvokeCode = businessController.getOriginEvokeCode();
        UserBehaviorTrackService.point(evokeCode.name(), getClass().getCanonicalName() + ":预注册业务处理服务");
        DebugLogUtils.d(String.format(Locale.CHINA, "pre-register, %s, bizCode = %s, bizCode.clazz = %s", getClass(), evokeCode, Arrays.toString(evokeCode.getClasses())));
        // An evoke code with no activity classes gets no lifecycle callbacks, so onActivityCreated
        // and onActivityResumed never run for it.
        if (evokeCode.getClasses().length != 0) {
            DebugLogUtils.d("register = " + this);
            WbxContext.getInstance().registerActivityCompatLifecycleCallbacks(this);
            UserBehaviorTrackService.point(evokeCode.name(), getClass().getCanonicalName() + ":业务处理服务注册成功");
        }
        return this;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        // Finishing activities are skipped so that no delegate hooks are bound to a screen that is
        // going away.
        if (activity == null || activity.isFinishing()) return;

        // Acceptance uses the evoke code mapped from this service's class rather than the
        // evokeCode field; the match is by exact class, so a subclass of a listed activity is
        // refused.
        boolean accept = Arrays.asList(EvokeCode.toEvokeCodeByService(this.getClass()).getClasses()).contains(activity.getClass());
        if (!accept) return;

        // Each bind does nothing unless supportsDelegate finds the matching
        // @WbxMixinActivityDelegate entry on the activity or an appending superclass.
        this.bindBundleActivity(activity);
        this.bindControllerActivity(activity);

        if (activity instanceof WbxMixinDelegate) {
            ((WbxMixinDelegate) activity).getWbxBizActivityDelegate().setEvokeCallback(this);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        DebugLogUtils.d("onTopActivity = " + activity);
        // Exact class equality, as in onActivityCreated; resuming any other activity keeps the
        // subscription alive.
        boolean any = ListX.any(Arrays.asList(evokeCode.getClasses()), clazz -> clazz == activity.getClass());
        if (!any) return;

        DebugLogUtils.d("unregister = " + this);
        // Binding already happened at creation, so leaving here only stops later screens from
        // being bound to this service.
        WbxContext.getInstance().unregisterActivityCompatLifecycleCallbacks(this);
    }

    @Override
    public void onCallback(Status status, String message) {
        // Nothing is reported without an original evoke code, a non-null auth type for it, and a
        // controller; posting to the controller's handler makes the monitor run on that handler's
        // thread.
        if (this.originEvokeCode == null) return;
        AuthType authType = this.originEvokeCode.toAuthType();
        if (authType == null || this.businessController == null) return;

        this.businessController.getHandler().post(() ->
                EvokeResultMonitor.getInstance().triggerOnEvokeResult(authType, status, message)
        );
    }

    @Override
    public void onActivityDestroyed(Activity p) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    public Context getContext() {
        // Prefers the top activity so that started screens get an activity context, and falls back
        // to the application context when none is tracked.
        Context context = WbxContext.getInstance().peekActivity();
        return context == null ? WbxContext.getInstance().getApplicationContext() : context;
    }

    public Intent getLaunchIntent() {
        // Any null along node, evoke, plus or extras yields a new empty Intent, so callers can
        // always call putExtra on the result.
        return businessNode != null && businessNode.getEvoke() != null && businessNode.getEvoke().getPlus() != null && businessNode.getEvoke().getPlus().getExtras() != null ?
                businessNode.getEvoke().getPlus().getExtras() : new Intent();
    }

    public final void bindBundleActivity(Activity activity) {
        // The cheap annotation check runs before the reflective method scan.
        if (supportsDelegate(activity.getClass(), WbxBundleActivityDelegateImpl.class)) {
            bindDelegateMethod(activity, activity.getClass(), WbxBundleActivityDelegate.class, this::bindBundleDelegate);
        }
    }

    public final void bindControllerActivity(Activity activity) {
        if (supportsDelegate(activity.getClass(), WbxControllerActivityDelegateImpl.class)) {
            bindDelegateMethod(activity, activity.getClass(), WbxControllerActivityDelegate.class, this::bindControllerDelegate);
        }
    }

    // Looks up a no-arg method returning retClass along the class hierarchy and hands its result to methodHandle.
    public final void bindDelegateMethod(Activity activity, Class<?> clazz, Class<?> retClass, Consumer<Object> methodHandle) {
        // The walk ends at Activity, so framework methods are never scanned; when no delegate
        // getter is found below it, methodHandle is simply not called.
        if (clazz == Activity.class) return;

        Consumer<Method> bindMethod = (Method method) -> {
            try {
                // Reflection failures are printed and swallowed, leaving the delegate unbound
                // without any error reaching the caller.
                Object returnValue = ClassX.method(clazz, activity, method.getName(), new Class[0], new Object[0]);
                methodHandle.accept(returnValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        // The key always uses the activity's runtime class, even when clazz is a superclass being
        // scanned; the cached index is therefore rechecked against return type and parameter count
        // before use.
        String key = activity.getClass().getCanonicalName() + ":" + retClass.getCanonicalName();
        Integer index = methodIndexCache.get(key);

        Method[] methods = clazz.getDeclaredMethods();
        // Java gives no fixed order for getDeclaredMethods, so a cached index is trusted only when
        // it is in range and still points at a no-arg method with the wanted return type.
        if (index != null && index < methods.length) {
            Method method = clazz.getDeclaredMethods()[index];
            if (method != null && method.getReturnType() == retClass && method.getParameterTypes().length == 0) {
                bindMethod.accept(method);
                return;
            }
        }

        // The first no-arg method in declared order whose return type equals retClass exactly
        // wins; for example, a match at position 3 stores 3 under the key.
        for (int i = 0, len = clazz.getDeclaredMethods().length; i < len; ++i) {
            Method method = clazz.getDeclaredMethods()[i];
            if (method.getReturnType() != retClass) continue;
            if (method.getParameterTypes().length == 0) {
                methodIndexCache.put(key, i);
                bindMethod.accept(method);
                return;
            }
        }

        // Nothing matched in this class, so the scan moves one level up the hierarchy.
        bindDelegateMethod(activity, clazz.getSuperclass(), retClass, methodHandle);
    }

    private void bindBundleDelegate(Object o) {
        // A null or differently typed getter result is ignored, leaving the activity's bundle
        // hooks unset.
        if (!(o instanceof WbxBundleActivityDelegate)) return;

        WbxBundleActivityDelegate delegate = (WbxBundleActivityDelegate) o;
        // Each hook forwards one-to-one to the controller's matching update method, so the
        // activity edits evoke data without holding the controller.
        delegate.bindUpdateBranchEvokeData(this::applyBranchEvokeData);
        delegate.bindUpdateEvokeDataWithEvokeCode(this::updateEvokeDataWithCode);
        delegate.bindUpdateAllEvokeData(this::applyAllEvokeData);
        delegate.bindUpdateEvokeDataOnEvokeCode(this::updateEvokeDataOnCode);
    }

    private void bindControllerDelegate(Object o) {
        if (!(o instanceof WbxControllerActivityDelegate)) return;

        WbxControllerActivityDelegate delegate = (WbxControllerActivityDelegate) o;
        // Navigation hooks: each forwards directly to the corresponding BusinessController call.
        delegate.bindPushBusiness(this::pushBusiness);
        delegate.bindRemoveBusiness(this::removeCurrentBusiness);
        delegate.bindRemoveLeftLinkedQueueWithBusiness(this::removeLeftBranch);
        delegate.bindNextBusiness(this::proceedNextBusiness);
        delegate.bindPrevBusiness(this::prevBusiness);
        delegate.bindDisposeBusinessController(this::disposeController);
        delegate.bindHasNextBusiness(this::hasNextBusiness);
        delegate.bindHasPrevBusiness(this::hasPrevBusiness);
    }

    private void disposeController() {
        // Disposes without leaving the lifecycle callbacks, unlike unregisterAndDispose.
        this.businessController.dispose();
    }

    /**
     * Ends the chain where no screen of this service resumes to unregister it: the service leaves
     * the lifecycle callbacks, then the controller is disposed.
     */
    protected void unregisterAndDispose() {
        WbxContext.getInstance().unregisterActivityCompatLifecycleCallbacks(this);
        this.businessController.dispose();
    }

    private Boolean hasPrevBusiness() {
        return this.businessController.hasPrevBusiness();
    }

    private Boolean hasNextBusiness(){
        return this.businessController.hasNextBusiness();
    }

    private void prevBusiness(Boolean isResetIndex, EvokeCode evokeCode) {
        this.businessController.prevBusiness(isResetIndex, evokeCode);
    }

    private void proceedNextBusiness(EvokeCode evokeCode) {
        this.businessController.nextBusiness(evokeCode);
    }

    private void removeCurrentBusiness(EvokeCode evokeCode) {
        this.businessController.removeBusiness(evokeCode);
    }

    private void removeLeftBranch(EvokeCode evokeCode, List<EvokeCode> fixed) {
        this.businessController.removeLeftBranchBusiness(evokeCode, fixed);
    }

    private void updateEvokeDataWithCode(EvokeCode evokeCode, EvokeData evokeData) {
        this.businessController.updateEvokeDataWithEvokeCode(evokeCode, evokeData);
    }

    private void updateEvokeDataOnCode(EvokeCode evokeCode, EvokeData evokeData) {
        this.businessController.updateEvokeDataOnEvokeCode(evokeCode, evokeData);
    }

    private void applyBranchEvokeData(EvokeCode evokeCode, EvokeData evokeData) {
        this.businessController.updateBranchEvokeData(evokeCode, evokeData);
    }

    private void applyAllEvokeData(EvokeData evokeData) {
        this.businessController.updateAllEvokeData(evokeData);
    }

    private void pushBusiness(Collection<EvokeCode> evokeCodes, EvokeData evokeData, EvokeCode depForEvokeCode, Boolean asPeer) {
        this.businessController.push(evokeCodes, evokeData, depForEvokeCode, asPeer);
    }

    @Override
    public void handleBusiness() {
    }


    private WePayApi createWePayApi() {
        // Passing the concrete class lets each service get its own API instance.
        return new WePayApi(getClass());
    }


    // Checks @WbxMixinActivityDelegate on the class and, where it appends, its superclasses; positive results are cached.
    public final boolean supportsDelegate(Class<?> clazz, Class<? extends WbxActivityLifecycleDelegate> delegateClass) {
        // Activity or null marks the top of the walk, where no annotation has granted the
        // delegate.
        if (clazz == Activity.class) return false;
        if (clazz == null) return false;

        String key = clazz.getCanonicalName() + ":" + delegateClass.getCanonicalName();
        Boolean cache = annotationCache.get(key);
        // A missing or false cache entry falls through to the annotation check.
        if (Boolean.TRUE.equals(cache)) return true;

        WbxMixinActivityDelegate bind = clazz.getAnnotation(WbxMixinActivityDelegate.class);
        if (bind != null) {
            Class<?>[] classes = bind.value();
            for (Class<?> delegate : classes) {
                if (delegate == delegateClass) {
                    annotationCache.put(key, true);
                    return true;
                }
            }

            // An annotation that omits the delegate and has append false ends the search;
            // superclasses are not consulted, so a subclass can narrow what it inherits.
            if (!bind.append()) return false;
        }

        // With no annotation, or append true, the decision passes to the superclass.
        return supportsDelegate(clazz.getSuperclass(), delegateClass);
    }
}
