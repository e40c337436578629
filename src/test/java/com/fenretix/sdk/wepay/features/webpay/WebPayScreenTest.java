package com.fenretix.sdk.wepay.features.webpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.fenretix.sdk.wepay.features.ScreenFlow;
import com.fenretix.sdk.wepay.interfaces.AuthType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Web pay (WEB_PAY): the cashier URL that the server's URL check gives opens in the web screen,
 * with the wallet's id in the header.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPayScreenTest {

    @Test
    public void checkedUrlOpensInTheWebScreen() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-webpay");
        try {
            flow.wallet.open(true).password("135790");
            flow.withCertificate();
            String token = flow.wallet.order("WEB_PAY");
            flow.evoke(token, AuthType.WEB_PAY);

            WebPayActivity screen = flow.awaitScreen(WebPayActivity.class);
            String url = flow.server.getBaseUrl() + "/cashier/" + token;
            assertEquals(url, screen.getIntent().getStringExtra("WEB_PAY_URL"));
            assertEquals(url, shadowOf(screen.webView).getLastLoadedUrl());
            assertEquals("w-webpay", shadowOf(screen.webView).getLastAdditionalHttpHeaders().get("wallet-id"));
        } finally {
            flow.stop();
        }
    }
}
