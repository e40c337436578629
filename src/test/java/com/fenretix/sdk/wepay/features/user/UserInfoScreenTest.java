package com.fenretix.sdk.wepay.features.user;

import static org.junit.Assert.assertEquals;

import com.fenretix.sdk.wepay.features.ScreenFlow;
import com.fenretix.sdk.wepay.interfaces.AuthType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The real-name info centre (USER_INFO) shows the server's data of the wallet.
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
}
