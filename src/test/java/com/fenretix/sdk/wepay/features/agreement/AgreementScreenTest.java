package com.fenretix.sdk.wepay.features.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenretix.sdk.wepay.features.ScreenFlow;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * An unconfirmed agreement is an auth item of the business: the chain opens it
 * (AGREEMENT_CONFIRM) and confirming it confirms it on the server; AGREEMENT_CONFIRM evoked on its
 * own reports once each is confirmed, each time it is evoked.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementScreenTest {

    @Test
    public void confirmingTheAgreementConfirmsItOnTheServer() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-agreement");
        try {
            flow.wallet.open(true).password("135790");
            flow.wallet.agreements().put("PRIVACY", false);
            flow.withCertificate();
            flow.evoke(flow.wallet.order("USER_INFO"), AuthType.USER_INFO);

            AgreementActivity screen = flow.awaitScreen(AgreementActivity.class);
            flow.click(screen.confirmButton);
            flow.until(() -> flow.wallet.agreements().get("PRIVACY"));
            flow.until(screen::isFinishing);
            assertTrue(flow.wallet.agreements().get("SERVICE"));
            assertEquals(-1, org.robolectric.Shadows.shadowOf(screen).getResultCode());
        } finally {
            flow.stop();
        }
    }

    @Test
    public void agreementConfirmEvokedOnItsOwnReportsOnceEachAgreementIsConfirmedEachTime() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-agreement-alone");
        try {
            flow.wallet.open(true).password("135790");
            flow.withCertificate();
            // twice in the same process, each time with every agreement unconfirmed
            for (int runs : new int[]{1, 2}) {
                flow.wallet.agreements().replaceAll((id, confirmed) -> false);
                flow.evoke(flow.wallet.order("AGREEMENT_CONFIRM"), AuthType.AGREEMENT_CONFIRM);
                AgreementActivity last = flow.awaitScreen(AgreementActivity.class);
                AgreementActivity first = flow.awaitScreen(AgreementActivity.class);

                flow.click(first.confirmButton);
                flow.until(first::isFinishing);
                flow.settle(500);
                assertEquals(runs - 1, flow.statuses.size());
                flow.click(last.confirmButton);
                flow.until(() -> flow.statuses.size() == runs);
                assertEquals(Collections.nCopies(runs, Status.SUCCESS), flow.statuses);
                assertFalse(flow.wallet.agreements().containsValue(false));
            }
        } finally {
            flow.stop();
        }
    }
}
