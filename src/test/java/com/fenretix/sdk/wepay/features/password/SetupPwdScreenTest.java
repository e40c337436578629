package com.fenretix.sdk.wepay.features.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.fenretix.sdk.wepay.features.ScreenFlow;
import com.fenretix.sdk.wepay.features.result.WbxResultActivity;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A wallet without a pay password sets one before its business (SETUP_PAY_PASSWORD): a weak one
 * is refused with the server's message, a strong one typed twice is set on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupPwdScreenTest {

    @Test
    public void passwordTypedTwiceIsSetOnTheServer() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-setup");
        try {
            flow.wallet.open(true);
            flow.withCertificate();
            flow.evoke(flow.wallet.order("USER_INFO"), AuthType.USER_INFO);
            SetupPwdActivity screen = flow.awaitScreen(SetupPwdActivity.class);

            flow.type(screen.passwordInput, "111111");
            flow.until(() -> !ScreenFlow.passwordError(screen.passwordInput).isEmpty());
            assertEquals("密码过于简单，请重新设置", ScreenFlow.passwordError(screen.passwordInput));
            assertNull(flow.wallet.passwordHash());

            flow.type(screen.passwordInput, "135790");
            String confirm = screen.getString(com.fenretix.sdk.wepay.R.string.wbx_sdk_confirm_the_new_password_again_hint);
            flow.until(() -> confirm.equals(screen.passwordInput.getMessageText()));
            flow.type(screen.passwordInput, "135790");
            flow.until(() -> flow.wallet.passwordHash() != null);
        } finally {
            flow.stop();
        }
    }

    @Test
    public void setupPayPasswordEndsWithItsResult() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-setup-root");
        try {
            flow.wallet.open(true);
            flow.withCertificate();
            flow.evoke(flow.wallet.order("SETUP_PAY_PASSWORD"), AuthType.SETUP_PAY_PASSWORD);
            SetupPwdActivity screen = flow.awaitScreen(SetupPwdActivity.class);
            flow.type(screen.passwordInput, "135790");
            String confirm = screen.getString(com.fenretix.sdk.wepay.R.string.wbx_sdk_confirm_the_new_password_again_hint);
            flow.until(() -> confirm.equals(screen.passwordInput.getMessageText()));
            flow.type(screen.passwordInput, "135790");

            flow.click(flow.awaitScreen(WbxResultActivity.class).submitButton);
            flow.until(() -> flow.statuses.contains(Status.SUCCESS));
            flow.settle(500);
            assertNull("no second screen", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            flow.stop();
        }
    }
}
