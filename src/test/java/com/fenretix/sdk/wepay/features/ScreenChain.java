package com.fenretix.sdk.wepay.features;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.fenretix.sdk.tracker.kernel.TrackInstaller;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.fenretix.sdk.wepay.kernel.biz.BusinessNode;
import com.fenretix.sdk.wepay.kernel.biz.Chains;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.installer.WbxInstaller;
import com.fenretix.utils.EhkInstaller;
import com.welmebex.server.WalletServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The SDK as the app starts it, against the wallet server stand-in, for a wallet the merchant has
 * opened and a device that holds its certificate: starts a business chain as BusinessObserver does
 * once a token is checked, and brings up each screen the chain opens.
 */
public final class ScreenChain {
    public static final String MERCHANT = "M-screens";
    public static final String WALLET = "W-screens";
    public static final String ANDROID_ID = "0123456789abcdef";

    public final WalletServer server;
    public final Application app = RuntimeEnvironment.getApplication();

    /**
     * @param wallet the wallet's real-name fields as the merchant opens it (name, idCardNo, mobile ...)
     */
    public ScreenChain(JSONObject wallet) throws Exception {
        server = WalletServer.start().useForSdk();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        EhkInstaller.install(app);
        Robolectric.setupContentProvider(WbxInstaller.class);
        Robolectric.setupContentProvider(TrackInstaller.class);
        post("/merchant/wallet/open", wallet.put("merchantId", MERCHANT).put("walletId", WALLET));
        String token = post("/merchant/order/create", new JSONObject().put("merchantId", MERCHANT)
                .put("walletId", WALLET).put("businessType", "APP_PAY")).getString("token");
        WalletPay.setWallet(MERCHANT, WALLET);
        JSONObject cert = post("/wallet/generate/certBySecretKey", new JSONObject().put("token", token)
                .put("deviceName", "robolectric").put("osVersion", "15"));
        KeyStorage.getInstance().savePfx(cert.getString("pfx"));
        KeyStorage.getInstance().setEnableCert(true);
    }

    public void stop() {
        server.stop();
    }

    /**
     * A plain call to the server, as the merchant's back end or an unsigned device call makes it.
     */
    public JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("merchantId", MERCHANT);
        connection.setRequestProperty("walletId", WALLET);
        connection.setRequestProperty("deviceNo", ANDROID_ID);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * The chain of the given codes, all on the same data, as a flow of the first code.
     */
    public void start(EvokeData data, EvokeCode... codes) {
        List<BusinessNode> nodes = new ArrayList<>();
        for (EvokeCode code : codes) {
            nodes.add(new BusinessNode(code, data));
        }
        Chains.start(nodes);
        idle();
    }

    public EvokeData data() {
        return new EvokeData("", KeyStorage.getRandomRequestId());
    }

    /**
     * The screen the chain started last, created and resumed from the intent that started it.
     */
    public <T extends Activity> T screen(Class<T> screenClass) {
        Intent started = nextStarted(screenClass);
        return Robolectric.buildActivity(screenClass, started).setup().get();
    }

    /**
     * The next started intent for the given screen, waiting while the SDK works in the background.
     */
    public Intent nextStarted(Class<? extends Activity> screenClass) {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screenClass.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        if (found[0] == null) {
            throw new AssertionError(screenClass.getSimpleName() + " was not started");
        }
        return found[0];
    }

    /**
     * Runs the main looper (and lets the SDK's threads and the server work) until the condition
     * holds or 20 s have passed.
     */
    public boolean await(BooleanSupplier condition) {
        long until = System.currentTimeMillis() + 20_000;
        do {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < until);
        return false;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
    }
}
