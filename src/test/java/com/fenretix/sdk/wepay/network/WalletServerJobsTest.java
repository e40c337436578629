package com.fenretix.sdk.wepay.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenretix.sdk.wepay.features.ScreenFlow;
import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.tracker.kernel.db.TrackSQLite;
import com.fenretix.sdk.tracker.kernel.user.UserBehaviorTrackUploader;
import com.fenretix.sdk.wepay.domain.bean.GenerateCertResultBean;
import com.fenretix.sdk.wepay.domain.req.AutoGenerateCertBySecretKeyReq;
import com.fenretix.sdk.wepay.features.auth.AuthPersonPortraitActivity;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.google.gson.JsonParser;
import com.welmebex.server.WalletServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The jobs that reach the wallet server, each through WalletPay (or the tracker) and the real
 * network layer: request envelopes encrypted and signed with the device certificate, answers
 * sealed for the device and opened by the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletServerJobsTest {
    /** One server for the class: the SDK keeps its network per base URL for the process. */
    private static WalletServer server;
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ScreenFlow.startApp();
        if (server == null) {
            server = WalletServer.start().useForSdk();
        }
        WalletPay.setEnvironment("DEV");
        merchant("/merchant/wallet/open", "{\"merchantId\":\"M1\",\"walletId\":\"W1\",\"name\":\"张三\",\"idCardNo\":\"110101199001011234\",\"mobile\":\"13800138000\",\"balance\":\"100000\"}");
        Robolectric.buildActivity(Activity.class).setup();
        WalletPay.setWallet("M1", "W1");
        boolean[] cert = {false};
        KeyStorage.getInstance().checkX509(KeyStorage.getInstance().getWallet(), () -> cert[0] = true, () -> { });
        await(() -> cert[0]);
    }

    /** The merchant's own back end, which opens wallets and places orders. */
    private String merchant(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private String order() throws Exception {
        return JsonParser.parseString(merchant("/merchant/order/create",
                "{\"merchantId\":\"M1\",\"walletId\":\"W1\",\"businessType\":\"APP_PAY\",\"amount\":\"1250\"}"))
                .getAsJsonObject().get("token").getAsString();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long until = System.currentTimeMillis() + 30_000;
        while (!done.call() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /** The device certificate the server issues for an order token, saved as the SDK saves it. */
    private void installCertificate() throws Exception {
        GenerateCertResultBean[] issued = {null};
        new WePayApi(null).generateCertBySecretKey(new AutoGenerateCertBySecretKeyReq(order(), "phone", "android-35"),
                bean -> issued[0] = bean, failure -> { });
        await(() -> issued[0] != null);
        assertNotNull(issued[0]);
        assertTrue(KeyStorage.getInstance().savePfx(issued[0].getPfx()).isRight());
    }

    @Test
    public void evokeBuildsTheBusinessTreeTheServerAnswers() throws Exception {
        installCertificate();
        WalletPay.evoke("M1", "W1", order(), AuthType.APP_PAY, (source, status, cause) -> results.add(new Object[]{source, status, cause}), "");
        Intent[] started = {null};
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null || !results.isEmpty());

        // the wallet owner is not yet authenticated: the chain starts at AUTH_PERSON, for APP_PAY
        assertNotNull(started[0]);
        assertEquals(AuthPersonPortraitActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(EvokeCode.AUTH_PERSON, started[0].getSerializableExtra("EVOKE_CODE"));
        assertEquals(EvokeCode.APP_PAY, started[0].getSerializableExtra("ORIGIN_EVOKE_CODE"));
    }

    @Test
    public void evokeWithAnUnknownTokenReportsTheServersRefusal() throws Exception {
        installCertificate();
        WalletPay.evoke("M1", "W1", "no-such-token", AuthType.APP_PAY, (source, status, cause) -> results.add(new Object[]{source, status, cause}), "");
        await(() -> !results.isEmpty());
        assertEquals(AuthType.APP_PAY, results.get(0)[0]);
        assertEquals(Status.FAIL, results.get(0)[1]);
        assertEquals("token无效或已过期", results.get(0)[2]);
    }

    @Test
    public void trackerUploadsStoredPointsAndMarksThemUploaded() throws Exception {
        UserBehaviorTrackService.point("SRC", "pressed", Collections.singletonMap("k", "v"));
        await(() -> TrackSQLite.INSTANCE.getNotUploadCount(UserBehaviorTrackService.CATE).get() > 0);
        long stored = TrackSQLite.INSTANCE.getNotUploadCount(UserBehaviorTrackService.CATE).get();
        int received = server.trackedLogCount("M1", "W1");

        UserBehaviorTrackUploader.INSTANCE.notifyLooper();
        await(() -> TrackSQLite.INSTANCE.getNotUploadCount(UserBehaviorTrackService.CATE).get() == 0);

        assertEquals(stored, server.trackedLogCount("M1", "W1") - received);
        assertEquals(0L, (long) TrackSQLite.INSTANCE.getNotUploadCount(UserBehaviorTrackService.CATE).get());
    }
}
