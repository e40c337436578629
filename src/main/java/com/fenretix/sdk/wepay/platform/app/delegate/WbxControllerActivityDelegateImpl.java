/*
 * Routes business-flow navigation requests from an activity to handlers that another component
 * registers through the bind methods. Each request method forwards its arguments to the matching
 * handler. Overloads fill in defaults first: the current evoke code from the injected bundle
 * delegate as the push origin, fromThis = true for prevBusiness, and null for the code to finish.
 * Push and remove methods return this so calls can be chained. onActivityDestroyed drops most of
 * the handlers.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.function.Consumer1;
import com.fenretix.utils.function.Consumer3;
import com.fenretix.utils.function.Supplier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class WbxControllerActivityDelegateImpl extends WbxActivityLifecycleDelegateAdapter implements WbxControllerActivityDelegate {

    /**
     * Resolved from WbxBundleActivityDelegateImpl and read only through getEvokeCode(), which
     * supplies the default origin of a push.
     */
    @InjectDelegate(WbxBundleActivityDelegateImpl.class)
    private WbxBundleActivityDelegate mWbxBundle;

    private Consumer1<EvokeCode, List<EvokeCode>> onRemoveLeftLinkedQueueWithBusinessListener;
    private Consumer<EvokeCode> onRemoveBusinessListener;
    private Consumer1<Boolean, EvokeCode> onPrevBusinessListener;
    private Consumer<EvokeCode> onNextBusinessListener;
    /**
     * Receives, in order, the codes to push, the evoke data, the origin code and the force flag.
     */
    private Consumer3<Collection<EvokeCode>, EvokeData, EvokeCode, Boolean> onPushBusinessListener;
    private Supplier<Boolean> onHasPrevBusinessListener, onHasNextBusinessListener;
    private Blocker onDisposeBusinessControllerListener;

    @Override
    public void bindDisposeBusinessController(Blocker onDisposeBusinessListener) {
        this.onDisposeBusinessControllerListener = onDisposeBusinessListener;
    }

    @Override
    public void bindHasNextBusiness(Supplier<Boolean> onHasNextBusinessListener) {
        this.onHasNextBusinessListener = onHasNextBusinessListener;
    }

    @Override
    public void bindHasPrevBusiness(Supplier<Boolean> onHasPrevBusinessListener) {
        this.onHasPrevBusinessListener = onHasPrevBusinessListener;
    }

    @Override
    public void bindNextBusiness(Consumer<EvokeCode> onNextBusinessListener) {
        this.onNextBusinessListener = onNextBusinessListener;
    }

    @Override
    public void bindPrevBusiness(Consumer1<Boolean, EvokeCode> onPrevBusinessListener) {
        this.onPrevBusinessListener = onPrevBusinessListener;
    }

    @Override
    public void bindPushBusiness(Consumer3<Collection<EvokeCode>, EvokeData, EvokeCode, Boolean> onPushBusinessListener) {
        this.onPushBusinessListener = onPushBusinessListener;
    }

    @Override
    public void bindRemoveBusiness(Consumer<EvokeCode> onRemoveBusinessListener) {
        this.onRemoveBusinessListener = onRemoveBusinessListener;
    }

    @Override
    public void bindRemoveLeftLinkedQueueWithBusiness(Consumer1<EvokeCode, List<EvokeCode>> onRemoveLeftLinkedQueueWithBusinessListener) {
        this.onRemoveLeftLinkedQueueWithBusinessListener = onRemoveLeftLinkedQueueWithBusinessListener;
    }

    @Override
    public void disposeBusinessController() {
        // Blocker::block runs the handler registered by bindDisposeBusinessController, with no
        // arguments.
        ObjectX.safeRun(onDisposeBusinessControllerListener, Blocker::block);
    }

    @Override
    public boolean hasNextBusiness() {
        // Boolean.FALSE is handed to safeRun as the fallback result, and the Boolean is unboxed
        // into the primitive return.
        return ObjectX.safeRun(onHasNextBusinessListener, Supplier::get, Boolean.FALSE);
    }

    @Override
    public boolean hasPrevBusiness() {
        return ObjectX.safeRun(onHasPrevBusinessListener, Supplier::get, Boolean.FALSE);
    }

    @Override
    public void nextBusiness() {
        // Passes a null code to the handler, which this class forwards unchanged.
        nextBusiness(null);
    }

    @Override
    public void nextBusiness(EvokeCode finishBusinessWithCode) {
        ObjectX.safeRun(onNextBusinessListener, it -> it.accept(finishBusinessWithCode));
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        super.onActivityDestroyed(activity);
        // Six handlers are cleared; the has-prev and has-next suppliers stay bound.
        onPushBusinessListener = null;
        onNextBusinessListener = null;
        onPrevBusinessListener = null;
        onRemoveBusinessListener = null;
        onRemoveLeftLinkedQueueWithBusinessListener = null;
        onDisposeBusinessControllerListener = null;
    }

    @Override
    public void prevBusiness() {
        // Defaults to fromThis = true with no code to finish.
        prevBusiness(true, null);
    }

    @Override
    public void prevBusiness(boolean fromThis) {
        prevBusiness(fromThis, null);
    }

    @Override
    public void prevBusiness(EvokeCode finishBusinessWithCode) {
        prevBusiness(true, finishBusinessWithCode);
    }

    @Override
    public void prevBusiness(boolean fromThis, EvokeCode finishBusinessWithCode) {
        // Every prevBusiness overload ends here, forwarding fromThis and the code to finish to the
        // handler bound by bindPrevBusiness.
        ObjectX.safeRun(onPrevBusinessListener, it -> it.accept(fromThis, finishBusinessWithCode));
    }

    @Override
    public WbxControllerActivityDelegate pushBusiness(Collection<EvokeCode> codes, EvokeData evokeData) {
        // Uses the bundle delegate's current evoke code as the origin and force = false. For
        // example, while the page runs with code A, pushBusiness(codes, data) calls the handler
        // with (codes, data, A, false).
        return pushBusiness(codes, evokeData, mWbxBundle.getEvokeCode(), false);
    }

    @Override
    public WbxControllerActivityDelegate pushBusiness(Collection<EvokeCode> codes, EvokeData evokeData, EvokeCode from) {
        return pushBusiness(codes, evokeData, from, false);
    }

    @Override
    public WbxControllerActivityDelegate pushBusiness(Collection<EvokeCode> codes, EvokeData evokeData, EvokeCode from, boolean force) {
        // An explicit null check rather than safeRun: with no handler the push is dropped, but
        // this is still returned for chaining.
        if (onPushBusinessListener != null) {
            onPushBusinessListener.accept(codes, evokeData, from, force);
        }
        return this;
    }

    @Override
    public WbxControllerActivityDelegate pushBusiness(Collection<EvokeCode> codes, EvokeData evokeData, boolean force) {
        return pushBusiness(codes, evokeData, mWbxBundle.getEvokeCode(), force);
    }

    @Override
    public WbxControllerActivityDelegate pushBusiness(EvokeCode code, EvokeData evokeData) {
        // Wraps the single code in a new LinkedList, so the handler gets a mutable one-element
        // collection instead of the immutable singleton list.
        return pushBusiness(new LinkedList<>(Collections.singletonList(code)), evokeData, mWbxBundle.getEvokeCode());
    }

    @Override
    public WbxControllerActivityDelegate pushBusiness(EvokeCode code, EvokeData evokeData, EvokeCode from) {
        return pushBusiness(new LinkedList<>(Collections.singletonList(code)), evokeData, from);
    }


    @Override
    public WbxControllerActivityDelegate removeBusiness(EvokeCode code) {
        ObjectX.safeRun(onRemoveBusinessListener, it -> it.accept(code));
        return this;
    }

    @Override
    public WbxControllerActivityDelegate removeLeftLinkedQueueWithBusiness(EvokeCode initCode) {
        // Passes a fresh empty ArrayList as the direct list, so each call gives the handler its
        // own mutable list.
        ObjectX.safeRun(onRemoveLeftLinkedQueueWithBusinessListener, it -> it.accept(initCode, new ArrayList<>()));
        return this;
    }

    @Override
    public WbxControllerActivityDelegate removeLeftLinkedQueueWithBusiness(EvokeCode initCode, List<EvokeCode> direct) {
        // The caller's list is forwarded as-is, not copied, so the handler works on the same list
        // object.
        ObjectX.safeRun(onRemoveLeftLinkedQueueWithBusinessListener, it -> it.accept(initCode, direct));
        return this;
    }
}
