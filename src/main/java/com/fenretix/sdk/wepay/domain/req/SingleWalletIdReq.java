/*
 * Wraps one wallet id in a final field on top of EncryptionReq and copies itself through
 * CopyUtils. The one-argument constructor forwards with isEncrypt true. copy() runs through
 * copy(me), which turns this into a property map, and then copy(map), which hands that map to
 * CopyUtils.copy.
 */
package com.fenretix.sdk.wepay.domain.req;

import com.fenretix.utils.clone.Copy;
import com.fenretix.utils.clone.CopyField;
import com.fenretix.utils.clone.CopyUniqueConstructor;
import com.fenretix.utils.clone.CopyUtils;

import java.util.Map;

/**
 * <p>SingleWalletIdReq class.</p>
 */
public class SingleWalletIdReq extends EncryptionReq implements Copy<SingleWalletIdReq> {
    @CopyUniqueConstructor
    public SingleWalletIdReq(@CopyField(0) String walletId) {
        this(true, walletId);
    }

    @CopyField(0)
    private final String walletId;

    public SingleWalletIdReq(boolean isEncrypt, String walletId) {
        super(isEncrypt);
        this.walletId = walletId;
    }

    @Override
    public SingleWalletIdReq copy() {
        return copy(this);
    }

    @Override
    public SingleWalletIdReq copy(SingleWalletIdReq me) {
        try {
            return copy(CopyUtils.toProps(me));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public SingleWalletIdReq copy(Map<String, ?> properties) {
        try {
            return CopyUtils.copy(this, properties);

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from CopyUtils yields null after the stack trace is printed.
            return null;
        }
    }
}
