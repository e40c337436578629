package com.fenretix.sdk.wepay.features.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenretix.sdk.wepay.features.ScreenFlow;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Person auth by face (AUTH_PERSON): the face capture is asked for with the server's token; once
 * the capture passes, the server records the auth and the listener gets SUCCESS.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthPersonPortraitScreenTest {

    @Test
    public void passedFaceCaptureAuthenticatesThePerson() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-person");
        try {
            flow.wallet.open(false).password("135790");
            flow.withCertificate();
            flow.evoke(flow.wallet.order("AUTH_PERSON"), AuthType.AUTH_PERSON);

            AuthPersonPortraitActivity screen = flow.awaitScreen(AuthPersonPortraitActivity.class);
            flow.click(screen.submitBtn);
            // the face capture sheet the screen opens with the token, passing
            flow.awaitScreen(com.fenretix.sdk.wepay.features.sensetime.WbxFaceLiveAuthBottomSheetActivity.class);
            screen.onWbxLiveAuthSuccess(null);
            flow.until(() -> !flow.statuses.isEmpty());

            assertEquals(Status.SUCCESS, flow.statuses.get(0));
            assertTrue(flow.wallet.personAuthed());
        } finally {
            flow.stop();
        }
    }
}
