package com.fenretix.sdk.wepay.features;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.fenretix.sdk.tracker.kernel.TrackInstaller;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.OnEvokeResultListener;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.installer.WbxInstaller;
import com.fenretix.sdk.wepay.network.WbxNetworkImpl;
import com.fenretix.sdk.wepay.widget.WbxNumberKeyboard;
import com.fenretix.utils.EhkInstaller;
import com.welmebex.server.ScreenWallets;
import com.welmebex.server.WalletServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the SDK's screens as the business chain opens them: the app's installers, the wallet
 * server stand-in, a host screen on top, WalletPay.evoke as the wbxsdk plugin calls it, and each
 * screen the chain starts launched in turn.
 */
public final class ScreenFlow {
    public static final String MERCHANT = "m-screens";
    public static final String DEVICE_NO = "0123456789abcdef";

    /**
     * One server for all the tests of a run: the SDK's network layer keeps the address it first
     * got, so the server outlives each test (the wallets differ per test).
     */
    private static WalletServer sServer;

    public final WalletServer server;
    public final ScreenWallets wallet;
    public final String walletId;
    public final List<Status> statuses = new ArrayList<>();
    public final List<String> messages = new ArrayList<>();
    private final OnEvokeResultListener listener = (source, status, message) -> {
        statuses.add(status);
        messages.add(message);
    };
    private boolean listening;

    public ScreenFlow(String walletId) throws Exception {
        this.walletId = walletId;
        if (sServer == null) {
            sServer = WalletServer.start();
        }
        server = sServer.useForSdk();
        wallet = new ScreenWallets(server, MERCHANT, walletId);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.CAMERA);
        startApp();
        // the SDK's network on this server, whatever an earlier test of the run pointed it at
        WalletPay.setEnvironment("DEV");
        ((WbxNetworkImpl) WbxNetworkImpl.getInstance()).initEnvironment(WbxSdkConstants.Environment.DEV);
        // the host app's screen that the chain starts from
        Robolectric.buildActivity(Activity.class).setup();
    }

    /**
     * As at the app's start: the manifest's installers, on a device with an Android id.
     */
    public static void startApp() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_NO);
        EhkInstaller.install(app);
        Robolectric.setupContentProvider(WbxInstaller.class);
        Robolectric.setupContentProvider(TrackInstaller.class);
    }

    /**
     * Saves a certificate the server issued to this device, as an earlier install left it.
     */
    public ScreenFlow withCertificate() throws Exception {
        WalletPay.setWallet(MERCHANT, walletId);
        KeyStorage.getInstance().savePfx(wallet.certificate(DEVICE_NO, "robolectric"));
        KeyStorage.getInstance().setEnableCert(true);
        return this;
    }

    public void evoke(String token, AuthType source) {
        // the listener joins the monitor once, as the host's does: a second evoke adds none
        WalletPay.evoke(MERCHANT, walletId, token, source, listening ? null : listener);
        listening = true;
        idle();
    }

    /**
     * Launches the screens the chain starts until one of the type comes up.
     */
    public <T extends Activity> T awaitScreen(Class<T> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long until = System.currentTimeMillis() + 20_000;
        List<String> opened = new ArrayList<>();
        while (System.currentTimeMillis() < until) {
            idle();
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(screen, started).setup().get();
                opened.add(screen.getSimpleName());
                idle();
                if (type.isInstance(activity)) {
                    return type.cast(activity);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the chain opened no " + type.getSimpleName() + " but " + opened
                + "; the listener got " + statuses + " " + messages);
    }

    /**
     * Lets the main looper and the network run until the condition holds.
     */
    public void until(BooleanSupplier condition) throws InterruptedException {
        long until = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > until) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(10);
        }
    }

    /**
     * Lets the main looper and the network run for a while.
     */
    public void settle(long millis) throws InterruptedException {
        long until = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < until) {
            idle();
            Thread.sleep(10);
        }
    }

    /**
     * A tap, once the screen's posted listeners are in place.
     */
    public void click(View view) {
        idle();
        view.performClick();
        idle();
    }

    /**
     * Types the digits on the password view's own keyboard.
     */
    public void type(View passwordInput, String digits) {
        idle();
        WbxNumberKeyboard keyboard = passwordInput.findViewById(R.id.layout_password_keyboard);
        for (char digit : digits.toCharArray()) {
            keyboard.onKey(String.valueOf(digit));
        }
        idle();
    }

    /**
     * The error line of a password view.
     */
    public static String passwordError(View passwordInput) {
        return ((TextView) passwordInput.findViewById(R.id.layout_password_label_error)).getText().toString();
    }

    /**
     * The message of the tip dialog on top, or null while none shows.
     */
    public static String tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.webox_dialog_tv_content) : null;
        return content != null ? content.getText().toString() : null;
    }

    /**
     * The end of a test: the server stays up for the next one.
     */
    public void stop() {
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
}
