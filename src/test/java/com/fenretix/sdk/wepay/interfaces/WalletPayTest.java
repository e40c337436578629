package com.fenretix.sdk.wepay.interfaces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.fenretix.sdk.wepay.features.ScreenFlow;
import com.fenretix.sdk.tracker.NetworkBehaviorTrackService;
import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.tracker.kernel.db.TrackSQLite;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.WalletData;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * WalletPay as the wbxsdk plugin calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletPayTest {

    static final String ANDROID_ID = "0123456789abcdef";

    /**
     * As at the app's start: the manifest's installers, on a device with an Android id.
     */
    @Before
    public void install() {
        ScreenFlow.startApp();
    }

    private final List<Object[]> results = new ArrayList<>();
    private final OnEvokeResultListener listener = (source, status, errMsg) -> results.add(new Object[]{source, status, errMsg});

    private Map<String, Object> evokeAndSettle(String merchantId, String walletId, String token, AuthType source) {
        Map<String, Object> result = WalletPay.evoke(merchantId, walletId, token, source, listener, "");
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void versionDeviceNumberAndResultObject() {
        assertEquals("2.2.1", WalletPay.getSdkVersion());
        assertEquals(ANDROID_ID, WalletPay.getDeviceNumber());
        WbxContext.getInstance().setResultObject("token-1");
        assertEquals("token-1", WalletPay.getResultObject());
    }

    @Test
    public void deleteCertRemovesTheSavedCertificate() {
        WalletPay.setWallet("m-cert", "w-cert");
        assertTrue(KeyStorage.getInstance().savePfx(Base64.encodeToString(new byte[]{1, 2, 3}, Base64.DEFAULT)).isRight());
        assertTrue(WalletPay.existsPrivateKeyCerFile("m-cert", "w-cert"));
        assertTrue(WalletPay.existsPrivateKeyCerFile());

        Map<String, Object> deleted = WalletPay.deleteCert("m-cert", "w-cert");
        assertEquals(true, deleted.get("delResult"));
        assertEquals(false, deleted.get("existCer"));
        assertFalse(WalletPay.existsPrivateKeyCerFile("m-cert", "w-cert"));
    }

    @Test
    public void switchingBackToACachedWalletStripsThatWalletsOwnNoiseFromItsCertificate() {
        byte[] pfxA = {1, 2, 3, 4, 5};
        byte[] pfxB = {6, 7, 8};
        // the noise length is random, so a few rounds make different lengths for A and B
        for (int round = 0; round < 8; round++) {
            WalletPay.setWallet("m-cert", "w-a");
            assertTrue(KeyStorage.getInstance().savePfx(Base64.encodeToString(pfxA, Base64.DEFAULT)).isRight());
            WalletPay.setWallet("m-cert", "w-b");
            assertTrue(KeyStorage.getInstance().savePfx(Base64.encodeToString(pfxB, Base64.DEFAULT)).isRight());
            WalletPay.setWallet("m-cert", "w-a");
            byte[] padded = KeyStorage.getInstance().getPfxBytes();
            assertArrayEquals(pfxA, Arrays.copyOf(padded, padded.length - KeyStorage.getInstance().getKey()));
        }
    }

    @Test
    public void clearWalletCacheForgetsTheWallet() {
        WalletPay.setWallet("m-1", "w-1");
        WalletPay.clearWalletCache();
        assertSame(WalletData.NULLABLE, KeyStorage.getInstance().getWallet());
    }

    @Test
    public void clearTrackPointRecordDeletesBothTrackers() throws Exception {
        UserBehaviorTrackService.point("SRC", "event", Collections.singletonMap("k", "v"));
        NetworkBehaviorTrackService.point("network event", Collections.singletonMap("k", "v"));
        assertEquals(1L, (long) TrackSQLite.INSTANCE.getNotUploadCount(NetworkBehaviorTrackService.CATE).get());
        assertTrue(TrackSQLite.INSTANCE.getNotUploadCount(UserBehaviorTrackService.CATE).get() > 0);

        WalletPay.clearTrackPointRecord();
        assertEquals(0L, (long) TrackSQLite.INSTANCE.getNotUploadCount(UserBehaviorTrackService.CATE).get());
        assertEquals(0L, (long) TrackSQLite.INSTANCE.getNotUploadCount(NetworkBehaviorTrackService.CATE).get());
    }

    @Test
    public void evokeRefusesEmptyIdsAndTokenWithTheirCause() {
        Map<String, Object> noMerchant = evokeAndSettle("", "w-1", "token", AuthType.APP_PAY);
        assertEquals(EvokeResultStatus.FAILED, noMerchant.get("result"));
        assertEquals("钱包初始化失败,商户编号不能为空", noMerchant.get("cause"));

        Map<String, Object> noWallet = evokeAndSettle("m-1", "", "token", AuthType.APP_PAY);
        assertEquals("钱包初始化失败,钱包id不能为空", noWallet.get("cause"));

        Map<String, Object> noToken = evokeAndSettle("m-1", "w-1", "", AuthType.APP_PAY);
        assertEquals("钱包初始化失败,token不能为空", noToken.get("cause"));

        Map<String, Object> noSource = evokeAndSettle("m-1", "w-1", "token", AuthType.toEnum("NO_SUCH_CODE"));
        assertEquals("钱包初始化失败,检查你设置的参数是否正确", noSource.get("cause"));

        assertEquals(4, results.size());
        assertEquals(AuthType.APP_PAY, results.get(0)[0]);
        for (Object[] result : results) {
            assertEquals(Status.FAIL, result[1]);
        }
        assertEquals("钱包初始化失败,token不能为空", results.get(2)[2]);
    }

    @Test
    public void aTokenTheServerRefusesIsReportedAsOneFailure() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-refused-token");
        try {
            flow.wallet.open(true).password("135790");
            flow.withCertificate();
            flow.evoke("no-such-token", AuthType.APP_PAY);
            flow.until(() -> !flow.statuses.isEmpty());
            flow.settle(1000);
            assertEquals(Collections.singletonList(Status.FAIL), flow.statuses);
        } finally {
            // the refused request's network event stays out of the other tests' tracker counts
            WalletPay.clearTrackPointRecord();
            flow.stop();
        }
    }

    @Test
    public void evokeLetsCertificateInstallRunWithoutToken() {
        Map<String, Object> result = evokeAndSettle("m-1", "w-1", "", AuthType.INSTALL_CERT);
        assertEquals(EvokeResultStatus.SUCCESS, result.get("result"));
        assertTrue(results.isEmpty());
    }
}
