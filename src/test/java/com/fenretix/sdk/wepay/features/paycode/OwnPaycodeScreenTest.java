package com.fenretix.sdk.wepay.features.paycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.features.ScreenFlow;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.utils.function.Supplier;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.welmebex.server.WalletFixture;
import com.welmebex.server.WalletServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The own pay code as ACCESS_OWN_PAYCODE opens it against the wallet server: the code shown is
 * one the server issued, it moves on to the next, it still comes from the stored batch offline,
 * another card can be chosen, the code is shown enlarged, and the menu closes the pay code.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnPaycodeScreenTest {

    static final String MERCHANT = "m-paycode";
    /**
     * A wallet of its own per test: the pay code store and the preferences outlive a test.
     */
    private final String wallet = "w-" + Long.toHexString(System.nanoTime());

    private WalletServer server;
    private Activity host;
    private final List<Status> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        ScreenFlow.startApp();
        server = WalletFixture.sharedServer().useForSdk();
        // The SDK's network is built per environment: switching makes it take this server's address.
        WalletPay.setEnvironment("qa");
        WalletPay.setEnvironment("dev");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The pay code screens a test opened are left with back, which ends their business.
     */
    private final List<ActivityController<OwnPaycodeActivity>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<OwnPaycodeActivity> screen : opened) {
            if (!screen.get().isDestroyed()) {
                screen.get().onBackPressed();
                screen.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void ready(boolean paycodeOpen) throws Exception {
        String pfx = WalletFixture.readyWallet(server, MERCHANT, wallet, WalletPay.getDeviceNumber(), paycodeOpen);
        WalletFixture.bindCard(server, MERCHANT, wallet, "C1", "First Bank", "1111");
        WalletFixture.bindCard(server, MERCHANT, wallet, "C2", "Second Bank", "2222");
        WalletPay.setWallet(MERCHANT, wallet);
        assertTrue(KeyStorage.getInstance().savePfx(pfx).isRight());
    }

    private static void waitUntil(Supplier<Boolean> condition) throws InterruptedException {
        long until = System.nanoTime() + 20_000_000_000L;
        while (!Boolean.TRUE.equals(condition.get())) {
            assertTrue("timed out", System.nanoTime() < until);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next screen started by any activity, as a started activity of its class.
     */
    private Intent nextStarted(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && screen.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private ActivityController<OwnPaycodeActivity> evokeOwnPaycode() throws InterruptedException {
        WalletPay.evoke(MERCHANT, wallet, "", AuthType.ACCESS_OWN_PAYCODE,
                (source, status, errMsg) -> results.add(status), "");
        ActivityController<OwnPaycodeActivity> screen = Robolectric.buildActivity(OwnPaycodeActivity.class, nextStarted(OwnPaycodeActivity.class)).setup();
        opened.add(screen);
        return screen;
    }

    private static Fragment shown(OwnPaycodeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_paycode);
    }

    /**
     * The text of the code image, or null while there is none.
     */
    static String decode(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int scale = Math.max(1, 300 / Math.max(1, Math.min(w, h)));
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] scaled = new int[w * scale * h * scale];
        for (int y = 0; y < h * scale; y++) {
            for (int x = 0; x < w * scale; x++) {
                scaled[y * w * scale + x] = pixels[(y / scale) * w + x / scale];
            }
        }
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w * scale, h * scale, scaled)))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Which of the issued codes the QR image shows (with the card's suffix), or -1.
     */
    private static int indexOfShown(List<String> issued, OwnPaycodeDisplayFragment display) {
        String text = decode(display.qrcodeImageView);
        for (int i = 0; text != null && i < issued.size(); i++) {
            if (text.startsWith(issued.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private OwnPaycodeDisplayFragment displayedCode(OwnPaycodeActivity activity, String prefix) throws InterruptedException {
        waitUntil(() -> shown(activity) instanceof OwnPaycodeDisplayFragment
                && ((OwnPaycodeDisplayFragment) shown(activity)).qrcodeImageView != null
                && String.valueOf(decode(((OwnPaycodeDisplayFragment) shown(activity)).qrcodeImageView)).startsWith(prefix));
        return (OwnPaycodeDisplayFragment) shown(activity);
    }

    @Test
    public void showsTheIssuedCodeRefreshesToTheNextAndWorksOfflineFromTheStore() throws Exception {
        ready(true);
        ActivityController<OwnPaycodeActivity> online = evokeOwnPaycode();
        OwnPaycodeActivity activity = online.get();
        waitUntil(() -> !WalletFixture.issuedCodes(server, MERCHANT, wallet).isEmpty());
        List<String> issued = WalletFixture.issuedCodes(server, MERCHANT, wallet);

        // The code is shown for the card the server lists first (the card takes a new code).
        OwnPaycodeDisplayFragment display = displayedCode(activity, "28");
        waitUntil(() -> display.cardBeanDelegate.get() != null);
        int shown = indexOfShown(issued, display);
        // the card's suffix joins the code once the card reaches the display
        waitUntil(() -> String.valueOf(decode(display.qrcodeImageView)).length() == issued.get(shown).length() + 2);
        waitUntil(() -> results.contains(Status.SUCCESS));
        assertEquals(View.VISIBLE, activity.moreButton.getVisibility());

        // The code's display time (60 s) passes: the next code of the batch is shown.
        waitUntil(() -> indexOfShown(issued, display) >= 0);
        int before = indexOfShown(issued, display);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        displayedCode(activity, issued.get(before + 1));

        // Offline, the stored batch still yields a code of it, and the stored cards the card.
        online.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        OwnPaycodeDisplayFragment offline = displayedCode(evokeOwnPaycode().get(), "28");
        String offlineCode = decode(offline.qrcodeImageView);
        assertTrue(issued.stream().anyMatch(offlineCode::startsWith));
        waitUntil(() -> offline.cardBeanDelegate.get() != null);
        assertTrue(Arrays.asList("C1", "C2").contains(offline.cardBeanDelegate.get().getId()));
        assertEquals(issued.size(), WalletFixture.issuedCodes(server, MERCHANT, wallet).size());
    }

    @Test
    public void choosingAnotherCardChangesTheCardShown() throws Exception {
        ready(true);
        OwnPaycodeActivity activity = evokeOwnPaycode().get();
        waitUntil(() -> !WalletFixture.issuedCodes(server, MERCHANT, wallet).isEmpty());
        OwnPaycodeDisplayFragment display = displayedCode(activity, "28");
        waitUntil(() -> display.cardBeanDelegate.get() != null);
        assertEquals("C1", display.cardBeanDelegate.get().getId());

        click(display.payOrderLayout);
        Intent picker = nextStarted(PayCardListDialogActivity.class);
        PayCardListDialogActivity cardList = Robolectric.buildActivity(PayCardListDialogActivity.class, picker).setup().get();
        waitUntil(() -> cardList.cardAdapter.getItemCount() == 3);
        RecyclerView recyclerView = cardList.findViewById(R.id.recycler_view);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        click(recyclerView.findViewHolderForAdapterPosition(1).itemView);
        click(cardList.submitButton);
        assertTrue(cardList.isFinishing());
        CardBean chosen = shadowOf(cardList).getResultIntent().getParcelableExtra("KEY_DEF_CARDBEAN");
        assertEquals("C2", chosen.getId());

        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, shadowOf(cardList).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C2", display.cardBeanDelegate.get().getId());
        assertEquals(chosen.getLabelName(activity, false), display.bankCardLabel.getText().toString());
    }

    @Test
    public void enlargedCodesDecodeBackToTheCode() throws Exception {
        String code = "28123456789012345604";
        PayQrcodeActivity qr = Robolectric.buildActivity(PayQrcodeActivity.class, new Intent().putExtra("CODE", code)).setup().get();
        waitUntil(() -> code.equals(decode(qr.qrcodeImage)));

        PayBarcodeLandActivity bar = Robolectric.buildActivity(PayBarcodeLandActivity.class, new Intent().putExtra("CODE", code)).setup().get();
        waitUntil(() -> code.equals(decode(bar.barcodeImage)));
        assertEquals("2812\t\t\t3456\t\t\t7890\t\t\t1234\t\t\t5604", bar.barcodeText.getText().toString());

        bar.setCode("28999999999999999901");
        waitUntil(() -> "28999999999999999901".equals(decode(bar.barcodeImage)));
    }

    @Test
    public void menuClosesThePaycodeAndTheOpenPageComesBack() throws Exception {
        ready(true);
        OwnPaycodeActivity activity = evokeOwnPaycode().get();
        displayedCode(activity, "28");

        click(activity.moreButton);
        Intent menuIntent = nextStarted(OwnPaycodeBottomDialogActivity.class);
        OwnPaycodeBottomDialogActivity menu = Robolectric.buildActivity(OwnPaycodeBottomDialogActivity.class, menuIntent).setup().get();
        click(menu.closeButton);
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());

        shadowOf(activity).receiveResult(menuIntent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        click(dialog.findViewById(R.id.iosNegativeBtn));
        waitUntil(() -> shown(activity) instanceof OwnPaycodeAuthFragment);
    }

    @Test
    public void unopenedPaycodeShowsTheOpenPageWhichAsksForTheAgreementFirst() throws Exception {
        ready(false);
        OwnPaycodeActivity activity = evokeOwnPaycode().get();
        waitUntil(() -> shown(activity) instanceof OwnPaycodeAuthFragment && shown(activity).getView() != null);
        OwnPaycodeAuthFragment auth = (OwnPaycodeAuthFragment) shown(activity);
        assertFalse(auth.protocolCheckBox.isChecked());

        click(auth.paycodeButton);
        assertNotNull(auth.shakeAnimator);
    }
}
