/*
 * Holds one business step: its EvokeCode, the EvokeData passed to it, a skip flag the controller
 * checks while walking the tree, and a lazily created RegisterService. Data set through setEvoke
 * changes only when the node was built as mutable.
 */
package com.fenretix.sdk.wepay.kernel.biz;

import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;

public class BusinessNode extends BusinessBinaryTree.Node {
    public final EvokeCode evokeCode;
    public final boolean authItem;
    public final boolean evokeMutable;
    public boolean skipNode;

    public EvokeData evoke;
    public RegisterService bizService;

    public BusinessNode(EvokeCode evokeCode, EvokeData evoke) {
        this.evokeCode = evokeCode;
        this.evoke = evoke;
        this.evokeMutable = true;
        this.authItem = false;
    }

    public BusinessNode(EvokeCode evokeCode, EvokeData evoke, boolean canMutate, boolean item) {
        this.evokeCode = evokeCode;
        this.evoke = evoke;
        this.evokeMutable = canMutate;
        this.authItem = item;
    }

    public synchronized RegisterService getBizService() {
        // If serviceClass is null or its no-argument instantiation throws, null is returned and
        // the field stays unset, so a later call tries again.
        if (this.bizService == null) {
            Class<? extends RegisterService> serviceClass = this.evokeCode.getServiceClass();
            if (null != serviceClass) {
                try {
                    this.bizService = serviceClass.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return this.bizService;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isAuthItem() {
        return authItem;
    }

    public EvokeData getEvoke() {
        return evoke;
    }

    public EvokeCode getEvokeCode() {
        return evokeCode;
    }

    public void setEvoke(EvokeData evoke) {
        // Nodes built with canMutate false keep their constructor data, so controller-wide updates
        // skip them.
        if (this.evokeMutable) this.evoke = evoke;
    }

    public boolean isSkipNode() {
        return skipNode;
    }

    public void setSkipNode(boolean skipNode) {
        this.skipNode = skipNode;
    }
}
