package com.fenretix.sdk.wepay.features.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.features.ScreenFlow;
import com.fenretix.location.LocationServiceImpl;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.domain.bean.CardType;
import com.fenretix.sdk.wepay.features.sensetime.WbxFaceLiveAuthBottomSheetActivity;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.PayAuthType;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.widget.BaseRecyclerViewAdapter;
import com.fenretix.sdk.wepay.widget.WbxNumberKeyboard;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welmebex.server.ScreenWallets;
import com.welmebex.server.WalletServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * The funds confirmation screen as WalletPay.evoke opens it for each business, against the wallet
 * server stand-in: a wallet the merchant opened verified, with the device certificate installed.
 */
@RunWith(RobolectricTestRunner.class)
public class FundsConfirmationActivityTest {
    private static final String MERCHANT = "m-funds";
    private static final String PASSWORD = "135790";
    private static WalletServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Object[]> results = new ArrayList<>();
    private String wallet;
    private boolean locationPerm;

    @BeforeClass
    public static void startServer() throws Exception {
        server = WalletServer.start().useForSdk();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void install() {
        // the screen asks for the phone state once it shows; granted, it starts no request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ScreenFlow.startApp();
        wallet = "w-" + System.nanoTime();
        // the host app's screen, from which the SDK opens its own
        Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void clearLens() {
        System.clearProperty(ProcessCameraProvider.LENS_IMAGE_PROPERTY);
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void eachCashierBusinessShowsTheOrderAndIsPaidByTheRightPassword() throws Exception {
        AuthType[] businesses = {AuthType.APP_PAY, AuthType.ONLINEPAY, AuthType.TRANSFER, AuthType.REDPACKET, AuthType.RECHARGE, AuthType.WITHHOLDING};
        for (AuthType business : businesses) {
            wallet = "w-" + business + System.nanoTime();
            openWallet(100_00, "6222020200112233445");
            String token = order(business, 12_34, "Coffee shop");
            FundsConfirmationActivity screen = evoke(token, business);

            assertEquals("¥ 12.34", text(screen, R.id.amountLabel));
            if (business == AuthType.APP_PAY || business == AuthType.ONLINEPAY) {
                assertEquals("Coffee shop", text(screen, R.id.paymentTypeLabel));
            }
            type(screen, PASSWORD);
            settle(screen::isFinishing);

            assertEquals(business + " paid", "PAID", server.orderStatusOf(token));
            assertEquals(Status.SUCCESS, results.get(results.size() - 1)[1]);
        }
    }

    @Test
    public void theBalanceShowsInYuanAndTheChosenBankCardIsTheOnePaidFrom() throws Exception {
        openWallet(100_00, "6222020200112233445");
        String token = order(AuthType.APP_PAY, 12_34, null);
        FundsConfirmationActivity screen = evoke(token, AuthType.APP_PAY);
        assertEquals("余额 (剩余 ¥100.00)", text(screen, R.id.paymentMethodLabel));

        screen.findViewById(R.id.switchPaymentMethodBtn).performClick();
        settle(() -> screen.findViewById(R.id.paymentCardListLayout).isShown());
        RecyclerView list = screen.findViewById(R.id.paymentCardRecyclerView);
        List<CardBean> cards = ((BaseRecyclerViewAdapter<CardBean, ?>) list.getAdapter()).getData();
        assertEquals("余额(¥100.00)", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.name));
        int card = cards.indexOf(cards.stream().filter(c -> c.getBankCardType() != CardType.BALANCE).findFirst().get());
        list.findViewHolderForAdapterPosition(card).itemView.findViewById(R.id.choose_card_top_rl).performClick();
        settle(() -> !screen.findViewById(R.id.paymentCardListLayout).isShown());
        type(screen, PASSWORD);
        settle(screen::isFinishing);

        assertEquals("PAID", server.orderStatusOf(token));
        assertEquals("the balance is untouched", 100_00, new ScreenWallets(server, MERCHANT, wallet).balance());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersCause() throws Exception {
        openWallet(100_00, null);
        String token = order(AuthType.APP_PAY, 5_00, "Book store");
        FundsConfirmationActivity screen = evoke(token, AuthType.APP_PAY);

        type(screen, "000000");
        settle(() -> alertMessage() != null);

        assertEquals("密码错误", alertMessage());
        assertEquals("WAIT_PAY", server.orderStatusOf(token));
        assertTrue(results.isEmpty());
    }

    @Test
    public void aCreditCardPaymentAsksForTheSmsCodeAndChecksIt() throws Exception {
        openWallet(0, "4111111111111111");
        String token = order(AuthType.TRANSFER, 8_00, null);
        FundsConfirmationActivity screen = evoke(token, AuthType.TRANSFER);

        submitUpToTheSmsStep(screen, token);
        assertEquals("WAIT_PAY", server.orderStatusOf(token));

        type(screen, server.smsCodeOf(token));
        settle(screen::isFinishing);

        assertEquals("PAID", server.orderStatusOf(token));
        assertEquals(Status.SUCCESS, results.get(0)[1]);
    }

    @Test
    public void aWrongSmsCodeEndsThePaymentAsFailed() throws Exception {
        openWallet(0, "4111111111111111");
        String token = order(AuthType.RECHARGE, 8_00, null);
        FundsConfirmationActivity screen = evoke(token, AuthType.RECHARGE);

        submitUpToTheSmsStep(screen, token);
        type(screen, "000000".equals(server.smsCodeOf(token)) ? "111111" : "000000");
        settle(screen::isFinishing);

        assertEquals("WAIT_PAY", server.orderStatusOf(token));
        assertEquals(Status.FAIL, results.get(0)[1]);
    }

    @Test
    public void aNewerSmsCodeReplacesTheTipOfTheEarlierOne() throws Exception {
        openWallet(0, "4111111111111111");
        String token = order(AuthType.TRANSFER, 8_00, null);
        FundsConfirmationActivity screen = evoke(token, AuthType.TRANSFER);
        submitUpToTheSmsStep(screen, token);
        FundsConfirmationOrderDetailSmsCaptchaObxDelegateImpl sms =
                (FundsConfirmationOrderDetailSmsCaptchaObxDelegateImpl) screen.mOrderDetailSmsCaptchaDelegate;

        sms.onSmsResult("111111");
        shadowOf(Looper.getMainLooper()).idle();
        FundsConfirmationOrderDetailSmsCaptchaObxDelegateImpl.SmsTipPopWindow first = sms.smsTipPopWindow;
        assertTrue(first.isShowing());
        sms.onSmsResult("222222");
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse("the earlier code's tip is gone", first.isShowing());
        assertTrue(sms.smsTipPopWindow.isShowing());
    }

    @Test
    public void anOnlinePaymentByCreditCardHasNoSmsStep() throws Exception {
        openWallet(0, "4111111111111111");
        String token = order(AuthType.ONLINEPAY, 8_00, null);
        FundsConfirmationActivity screen = evoke(token, AuthType.ONLINEPAY);

        type(screen, PASSWORD);
        settle(screen::isFinishing);

        assertEquals("PAID", server.orderStatusOf(token));
        assertEquals(Status.SUCCESS, results.get(0)[1]);
    }

    @Test
    public void aFacePaymentCompletesThroughTheFaceCaptureSheet() throws Exception {
        openWallet(100_00, null);
        String token = order(AuthType.APP_PAY, 3_00, null);
        FundsConfirmationActivity screen = evoke(token, AuthType.APP_PAY);

        screen.findViewById(R.id.switchPaymentModeBtn).performClick();
        settle(() -> screen.findViewById(R.id.submitBtn).isShown());
        captureFace(screen);

        assertEquals("PAID", server.orderStatusOf(token));
        assertEquals(Status.SUCCESS, results.get(0)[1]);
    }

    @Test
    public void validatePasswordConfirmsTheRightPassword() throws Exception {
        openWallet(0, null);
        String token = order(AuthType.VALIDATE_PASSWORD, 0, null);
        FundsConfirmationActivity screen = evoke(token, AuthType.VALIDATE_PASSWORD);

        type(screen, PASSWORD);
        settle(screen::isFinishing);

        assertEquals(Status.SUCCESS, results.get(0)[1]);
    }

    @Test
    public void validatePasswordStartsInTheFaceModeTheHostSet() throws Exception {
        openWallet(0, null);
        WalletPay.setDefaultValidatePasswordType(PayAuthType.FACE_SCAN);
        // refused by the setting, which keeps the face
        WalletPay.setDefaultValidatePasswordType(PayAuthType.UNKNOWN);
        try {
            String token = order(AuthType.VALIDATE_PASSWORD, 0, null);
            FundsConfirmationActivity screen = evoke(token, AuthType.VALIDATE_PASSWORD);

            settle(() -> screen.findViewById(R.id.submitBtn).isShown());
            assertFalse("no password entry", screen.findViewById(R.id.passwordEdit).isShown());
            captureFace(screen);
            assertEquals(Status.SUCCESS, results.get(0)[1]);
        } finally {
            WalletPay.setDefaultValidatePasswordType(PayAuthType.PAY_PASSWORD);
        }
    }

    @Test
    public void aSilentAccountIsWokenUpByFace() throws Exception {
        openWallet(0, null);
        String token = order(AuthType.SILENCE_RESCIND, 0, null);
        FundsConfirmationActivity screen = evoke(token, AuthType.SILENCE_RESCIND);

        settle(() -> screen.findViewById(R.id.submitBtn).isShown());
        captureFace(screen);

        assertEquals("PAID", server.orderStatusOf(token));
        assertEquals(Status.SUCCESS, results.get(0)[1]);
    }

    @Test
    public void aCashierThatNeedsTheLocationOpensOnceTheDeviceGivesIt() throws Exception {
        locationPerm = true;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationServiceImpl service = Robolectric.buildService(LocationServiceImpl.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationServiceImpl.class), service.onBind(new Intent()));
        ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        openWallet(100_00, null);
        String token = order(AuthType.APP_PAY, 2_00, null);

        start(token, AuthType.APP_PAY);
        settle(() -> !device.getLocationUpdatePendingIntents().isEmpty());
        assertNull("no screen before the device's location", shadowOf(app).peekNextStartedActivity());

        // the device's fix, as its pending intent hands it to the location service
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        device.simulateLocation(fix);
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(started, 0, 1);
        }
        FundsConfirmationActivity screen = screen(AuthType.APP_PAY);
        type(screen, PASSWORD);
        settle(screen::isFinishing);
        assertEquals("PAID", server.orderStatusOf(token));
    }

    // ------------------------------------------------------------ the user and the merchant

    private void captureFace(FundsConfirmationActivity screen) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        File lens = folder.newFile("face-" + System.nanoTime() + ".png");
        ImageIO.write(new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB), "png", lens);
        System.setProperty(ProcessCameraProvider.LENS_IMAGE_PROPERTY, lens.getPath());

        screen.findViewById(R.id.submitBtn).performClick();
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult[] face = new ShadowActivity.IntentForResult[1];
        settle(() -> {
            // the host's start of this screen is in the same list: skipped
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            if (next != null && WbxFaceLiveAuthBottomSheetActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                face[0] = next;
            }
            return face[0] != null;
        });
        assertNotNull("the face capture sheet opens", face[0]);
        ShadowActivity.IntentForResult started = face[0];

        ActivityController<WbxFaceLiveAuthBottomSheetActivity> sheet =
                Robolectric.buildActivity(WbxFaceLiveAuthBottomSheetActivity.class, started.intent).setup();
        settle(() -> sheet.get().isFinishing());
        shadow.receiveResult(started.intent, shadowOf(sheet.get()).getResultCode(), shadowOf(sheet.get()).getResultIntent());
        sheet.pause().stop().destroy();
        settle(screen::isFinishing);
    }

    private FundsConfirmationActivity evoke(String token, AuthType business) {
        start(token, business);
        return screen(business);
    }

    private void start(String token, AuthType business) {
        WalletPay.evoke(MERCHANT, wallet, token, business, (source, status, message) -> results.add(new Object[]{source, status, message}), "");
    }

    private FundsConfirmationActivity screen(AuthType business) {
        Intent started = nextStarted(FundsConfirmationActivity.class);
        assertNotNull(business + " opens the funds confirmation", started);
        FundsConfirmationActivity screen = Robolectric.buildActivity(FundsConfirmationActivity.class, started).setup().get();
        settle(() -> screen.findViewById(R.id.paymentAlertLayout).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** The next activity of this class that was started, skipping others (permission requests). */
    private static Intent nextStarted(Class<? extends Activity> screenClass) {
        Intent[] started = new Intent[1];
        settle(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && screenClass.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Types digits on the screen's own number keyboard. */
    /** Submits a credit card's payment, up to its SMS code step. */
    private void submitUpToTheSmsStep(FundsConfirmationActivity screen, String token) {
        settle(() -> screen.findViewById(R.id.submitBtn).isShown());
        screen.findViewById(R.id.submitBtn).performClick();
        settle(() -> server.smsCodeOf(token) != null && screen.findViewById(R.id.phoneSmsLayout).isShown());
    }

    private void type(FundsConfirmationActivity screen, String digits) {
        WbxNumberKeyboard keyboard = screen.findViewById(R.id.keyboardView);
        for (char digit : digits.toCharArray()) {
            keyboard.onKey(String.valueOf(digit));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The message of the alert dialog on screen, if one is. */
    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.wbx_sdk_alert_message) : null;
        return message != null ? message.getText().toString() : null;
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void settle(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Opens a verified wallet with the pay password, and installs its certificate on this device. */
    private void openWallet(long balance, String bankCardNumber) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("merchantId", MERCHANT);
        body.addProperty("walletId", wallet);
        body.addProperty("name", "张三");
        body.addProperty("idCardNo", "110101199003077777");
        body.addProperty("mobile", "13800138000");
        body.addProperty("balance", String.valueOf(balance));
        body.addProperty("verified", "true");
        body.addProperty("locationPerm", String.valueOf(locationPerm));
        body.addProperty("payPassWord", keyboardForm(PASSWORD));
        if (bankCardNumber != null) {
            body.addProperty("bankCardNumber", bankCardNumber);
            body.addProperty("bankName", "测试银行");
        }
        post("/merchant/wallet/open", body);

        WalletPay.setWallet(MERCHANT, wallet);
        JsonObject cert = new JsonObject();
        cert.addProperty("token", order(AuthType.INSTALL_CERT, 0, null));
        cert.addProperty("deviceName", "robolectric");
        String pfx = post("/wallet/generate/certBySecretKey", cert).get("pfx").getAsString();
        assertTrue(KeyStorage.getInstance().savePfx(pfx).isRight());
    }

    private String order(AuthType business, long amount, String remark) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("merchantId", MERCHANT);
        body.addProperty("walletId", wallet);
        body.addProperty("businessType", business.name());
        body.addProperty("amount", String.valueOf(amount));
        body.addProperty("remark", remark);
        return post("/merchant/order/create", body).get("token").getAsString();
    }

    /** The pay password as the SDK's keyboard sends it: each digit's HMAC under the wallet id. */
    private String keyboardForm(String digits) throws Exception {
        StringBuilder joined = new StringBuilder();
        for (char digit : digits.toCharArray()) {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(wallet.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            if (joined.length() > 0) {
                joined.append(';');
            }
            for (byte b : mac.doFinal(String.valueOf(digit).getBytes(StandardCharsets.UTF_8))) {
                joined.append(String.format(Locale.ROOT, "%02x", b));
            }
        }
        return joined.toString();
    }

    private JsonObject post(String path, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("merchantId", MERCHANT);
        connection.setRequestProperty("walletId", wallet);
        connection.setRequestProperty("deviceNo", WalletPay.getDeviceNumber());
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
