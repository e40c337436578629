package com.fenretix.sdk.wepay.kernel.biz;

import android.os.Handler;

import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;

import java.util.Collection;
import java.util.List;

/**
 * Drives a chain of business nodes: moves between them, edits the chain and updates their data.
 */
public interface BusinessController {

    void push(Collection<EvokeCode> pushed, EvokeData data, EvokeCode root, boolean replaceAll);

    BusinessBinaryTree.NextPrevIterator<BusinessNode> getBusinessIterator();

    void dispose();

    Handler getHandler();

    void updateBranchEvokeData(EvokeCode code, EvokeData data);

    void updateEvokeDataOnEvokeCode(EvokeCode code, EvokeData data);

    void updateEvokeDataWithEvokeCode(EvokeCode code, EvokeData data);

    void updateAllEvokeData(EvokeData evoke);

    void removeLeftBranchBusiness(EvokeCode leftRoot, List<EvokeCode> keepCodes);

    void removeBusiness(EvokeCode code);

    void nextBusiness();

    void nextBusiness(EvokeCode code);

    void prevBusiness(boolean registry, EvokeCode code);

    void setSkipNode(EvokeCode code);

    EvokeData getOriginEvoke();

    EvokeCode getOriginEvokeCode();

    boolean hasNextBusiness();

    boolean hasPrevBusiness();
}
