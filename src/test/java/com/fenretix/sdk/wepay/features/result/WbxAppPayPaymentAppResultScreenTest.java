package com.fenretix.sdk.wepay.features.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.ScreenFlow;
import com.fenretix.sdk.wepay.features.funds.FundsConfirmationActivity;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.fenretix.sdk.wepay.widget.WbxNumberKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The app-pay payment result page (ACCESS_APP_PAY_PAYMENT_RESULT) shows the server's result of
 * the order; finishing it reports SUCCESS. The result page (ACCESS_EVOKE_RESULT) evoked on its own
 * reports SUCCESS when it is done.
 */
@RunWith(RobolectricTestRunner.class)
public class WbxAppPayPaymentAppResultScreenTest {

    @Test
    public void showsThePaidOrdersResult() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-result");
        try {
            flow.wallet.open(true).password("135790");
            flow.withCertificate();
            String token = flow.wallet.order("ACCESS_APP_PAY_PAYMENT_RESULT");
            flow.wallet.paid(token);
            flow.evoke(token, AuthType.ACCESS_APP_PAY_PAYMENT_RESULT);

            WbxAppPayPaymentAppResultActivity screen = flow.awaitScreen(WbxAppPayPaymentAppResultActivity.class);
            String paid = screen.getString(com.fenretix.sdk.wepay.R.string.wbx_sdk_text_payment_successful);
            flow.until(() -> paid.equals(screen.titleView.getText().toString()));

            flow.click(screen.submitButton);
            flow.until(() -> flow.statuses.contains(Status.SUCCESS));
            assertEquals(true, screen.isFinishing());
        } finally {
            flow.stop();
        }
    }

    @Test
    public void aPaidAppPayGoesOnToTheResultPageWhenTheAppAsksForIt() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-result-pay");
        WalletPay.setNeedDisplayAppPayPaymentResultPage(true);
        try {
            flow.wallet.open(true).password("135790");
            flow.withCertificate();
            flow.evoke(flow.wallet.order("APP_PAY"), AuthType.APP_PAY);
            FundsConfirmationActivity funds = flow.awaitScreen(FundsConfirmationActivity.class);
            WbxNumberKeyboard keyboard = funds.findViewById(R.id.keyboardView);
            flow.until(keyboard::isShown);
            for (char digit : "135790".toCharArray()) {
                keyboard.onKey(String.valueOf(digit));
            }
            flow.awaitScreen(WbxAppPayPaymentAppResultActivity.class);
        } finally {
            WalletPay.setNeedDisplayAppPayPaymentResultPage(false);
            flow.stop();
        }
    }

    @Test
    public void theResultPageEvokedOnItsOwnReportsAndOpensNoSecondPage() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-result-alone");
        try {
            flow.wallet.open(true).password("135790");
            flow.withCertificate();
            for (int runs : new int[]{1, 2}) {
                flow.evoke(flow.wallet.order("ACCESS_EVOKE_RESULT"), AuthType.ACCESS_EVOKE_RESULT);
                flow.click(flow.awaitScreen(WbxResultActivity.class).submitButton);
                flow.until(() -> flow.statuses.size() == runs);
                flow.settle(500);
                assertEquals(Collections.nCopies(runs, Status.SUCCESS), flow.statuses);
                assertNull("no second page", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            }
        } finally {
            flow.stop();
        }
    }
}
