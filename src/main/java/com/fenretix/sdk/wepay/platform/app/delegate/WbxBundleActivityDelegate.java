package com.fenretix.sdk.wepay.platform.app.delegate;

import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.function.Consumer1;

/**
 * The business data a screen was opened with (extras EVOKE, EVOKE_CODE, ORIGIN_EVOKE_CODE,
 * HAS_AUTH_ITEM) and its updates. The business controller binds the update listeners.
 */
public interface WbxBundleActivityDelegate {
    EvokeData getEvoke();

    EvokeCode getEvokeCode();

    EvokeCode getOriginEvokeCode();

    boolean isAuthItem();

    void updateAllEvokeData(EvokeData evokeData);

    void updateBranchEvokeData(EvokeCode evokeCode, EvokeData evokeData);

    void updateBranchEvokeData(EvokeData evokeData);

    void updateEvokeData(EvokeData evokeData);

    void updateEvokeDataOnEvokeCode(EvokeCode evokeCode, EvokeData evokeData);

    void updateEvokeDataOnEvokeCode(EvokeCode[] evokeCodes, EvokeData evokeData);

    void updateEvokeDataWithEvokeCode(EvokeCode evokeCode, EvokeData evokeData);

    default void allowNullEvoke() {
    }

    default void bindUpdateAllEvokeData(Consumer<EvokeData> listener) {
    }

    default void bindUpdateBranchEvokeData(Consumer1<EvokeCode, EvokeData> listener) {
    }

    default void bindUpdateEvokeDataOnEvokeCode(Consumer1<EvokeCode, EvokeData> listener) {
    }

    default void bindUpdateEvokeDataWithEvokeCode(Consumer1<EvokeCode, EvokeData> listener) {
    }
}
