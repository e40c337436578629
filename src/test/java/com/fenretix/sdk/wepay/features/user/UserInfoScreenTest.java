package com.fenretix.sdk.wepay.features.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenretix.sdk.wepay.features.ScreenFlow;
import com.fenretix.sdk.wepay.features.auth.AuthenticationActivity;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.welmebex.server.ScreenWallets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The real-name info centre (USER_INFO) shows the server's data of the wallet; verifying the user
 * (AUTH_USER) checks the ID number and SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoScreenTest {

    @Test
    public void showsTheWalletsRealNameInfo() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-user");
        try {
            flow.wallet.open(true).password("135790");
            flow.withCertificate();
            flow.evoke(flow.wallet.order("USER_INFO"), AuthType.USER_INFO);

            UserInfoActivity screen = flow.awaitScreen(UserInfoActivity.class);
            flow.until(() -> screen.nameView.getText().length() > 0);
            assertEquals("*三", screen.nameView.getText().toString());
            assertEquals("1101**********0011", screen.idCardNameView.getText().toString());
            assertEquals("上传身份证照片", screen.idCardPhotoView.getText().toString());
        } finally {
            flow.stop();
        }
    }

    @Test
    public void backFromTheInfoCentreEvokedOnItsOwnEndsItsChainAndLeavesTheSdkUsable() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-user-back");
        try {
            flow.wallet.open(true).password("135790");
            flow.withCertificate();
            flow.evoke(flow.wallet.order("USER_INFO"), AuthType.USER_INFO);
            UserInfoActivity screen = flow.awaitScreen(UserInfoActivity.class);
            screen.onBackPressed();
            flow.settle(500);
            assertTrue(screen.isFinishing());

            // the chain's business thread still runs the next evoke, from a fresh host screen
            Robolectric.buildActivity(Activity.class).setup();
            flow.evoke(flow.wallet.order("USER_INFO"), AuthType.USER_INFO);
            flow.awaitScreen(UserInfoActivity.class);
        } finally {
            flow.stop();
        }
    }

    @Test
    public void authUserEvokedOnItsOwnRefusesAWrongIdNumberThenReportsTheVerifiedUser() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-auth-user");
        try {
            flow.wallet.open(true).password("135790");
            flow.withCertificate();
            flow.evoke(flow.wallet.order("AUTH_USER"), AuthType.AUTH_USER);
            AuthenticationActivity auth = flow.awaitScreen(AuthenticationActivity.class);
            flow.click(auth.sendSmsButton);
            flow.until(() -> flow.server.lastSmsCode(ScreenFlow.MERCHANT, "w-auth-user") != null);
            auth.smsCodeEdit.setText(flow.server.lastSmsCode(ScreenFlow.MERCHANT, "w-auth-user"));
            auth.idNumberEdit.setText("110101199003070029");
            flow.click(auth.installButton);
            flow.until(() -> "证件号码与实名信息不符".equals(ScreenFlow.tip()));
            assertTrue(flow.statuses.isEmpty());

            auth.idNumberEdit.setText(ScreenWallets.ID_CARD_NO);
            Thread.sleep(500);
            flow.click(auth.installButton);
            flow.until(() -> !flow.statuses.isEmpty());
            assertEquals(Collections.singletonList(Status.SUCCESS), flow.statuses);
            assertTrue(auth.isFinishing());
        } finally {
            flow.stop();
        }
    }
}
