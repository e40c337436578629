package com.fenretix.sdk.wepay.features.result;

import static org.junit.Assert.assertEquals;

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

/**
 * The app-pay payment result page (ACCESS_APP_PAY_PAYMENT_RESULT) shows the server's result of
 * the order; finishing it reports SUCCESS.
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
}
