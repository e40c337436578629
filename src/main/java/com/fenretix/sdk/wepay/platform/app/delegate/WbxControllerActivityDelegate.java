package com.fenretix.sdk.wepay.platform.app.delegate;

import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.function.Consumer1;
import com.fenretix.utils.function.Consumer3;
import com.fenretix.utils.function.Supplier;

import java.util.Collection;
import java.util.List;

/**
 * A screen's handle on the business controller: move to the next or previous node, push or
 * remove nodes, end the business. The business controller binds the listeners.
 */
public interface WbxControllerActivityDelegate {
    void disposeBusinessController();

    boolean hasNextBusiness();

    boolean hasPrevBusiness();

    void nextBusiness();

    void nextBusiness(EvokeCode finishBusinessWithCode);

    void prevBusiness();

    void prevBusiness(boolean fromThis);

    void prevBusiness(EvokeCode finishBusinessWithCode);

    void prevBusiness(boolean fromThis, EvokeCode finishBusinessWithCode);

    WbxControllerActivityDelegate pushBusiness(EvokeCode code, EvokeData evokeData);

    WbxControllerActivityDelegate pushBusiness(EvokeCode code, EvokeData evokeData, EvokeCode from);

    WbxControllerActivityDelegate pushBusiness(Collection<EvokeCode> codes, EvokeData evokeData);

    WbxControllerActivityDelegate pushBusiness(Collection<EvokeCode> codes, EvokeData evokeData, EvokeCode from);

    WbxControllerActivityDelegate pushBusiness(Collection<EvokeCode> codes, EvokeData evokeData, EvokeCode from, boolean force);

    WbxControllerActivityDelegate pushBusiness(Collection<EvokeCode> codes, EvokeData evokeData, boolean force);

    WbxControllerActivityDelegate removeBusiness(EvokeCode code);

    WbxControllerActivityDelegate removeLeftLinkedQueueWithBusiness(EvokeCode initCode);

    WbxControllerActivityDelegate removeLeftLinkedQueueWithBusiness(EvokeCode initCode, List<EvokeCode> direct);

    default void bindDisposeBusinessController(Blocker listener) {
    }

    default void bindHasNextBusiness(Supplier<Boolean> listener) {
    }

    default void bindHasPrevBusiness(Supplier<Boolean> listener) {
    }

    default void bindNextBusiness(Consumer<EvokeCode> listener) {
    }

    default void bindPrevBusiness(Consumer1<Boolean, EvokeCode> listener) {
    }

    default void bindPushBusiness(Consumer3<Collection<EvokeCode>, EvokeData, EvokeCode, Boolean> listener) {
    }

    default void bindRemoveBusiness(Consumer<EvokeCode> listener) {
    }

    default void bindRemoveLeftLinkedQueueWithBusiness(Consumer1<EvokeCode, List<EvokeCode>> listener) {
    }
}
