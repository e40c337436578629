package com.fenretix.utils.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.util.Pair;

import com.fenretix.sdk.wepay.kernel.biz.bo.WalletData;
import com.fenretix.utils.extentions.MapX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CopyUtilsTest {

    @Test
    public void copyRebuildsTheBeanWithTheNamedPropertiesReplaced() {
        WalletData wallet = new WalletData("merchant-1", "wallet-1");

        WalletData copy = wallet.copy();
        assertNotSame(wallet, copy);
        assertEquals(wallet, copy);

        // as the callers do: data.copy(MapX.toMap(Pair.create(name, value)))
        WalletData moved = wallet.copy(MapX.toMap(Pair.create("walletId", "wallet-2")));
        assertEquals("merchant-1", moved.getMerchantId());
        assertEquals("wallet-2", moved.getWalletId());
        assertEquals("wallet-1", wallet.getWalletId());
    }
}
