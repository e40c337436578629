package com.fenretix.sdk.wepay.features.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenretix.sdk.wepay.features.ScreenFlow;
import com.fenretix.sdk.wepay.features.password.CheckPwdActivity;
import com.fenretix.sdk.wepay.features.password.RetrievePayPwdActivity;
import com.fenretix.sdk.wepay.features.password.SetupPwdActivity;
import com.fenretix.sdk.wepay.features.result.WbxResultActivity;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The security settings (ACCESS_SAFETY) and the flows its rows start: modifying the pay password
 * (CHECK_PASSWORD, SETUP_PAY_PASSWORD, ACCESS_EVOKE_RESULT) and retrieving it by ID number
 * (FIND_PAY_PASSWORD).
 */
@RunWith(RobolectricTestRunner.class)
public class SecuritySettingsScreenTest {

    @Test
    public void modifyPasswordChecksTheOldOneThenSetsTheNewOne() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-modify");
        try {
            flow.wallet.open(true).password("135790");
            flow.withCertificate();
            flow.evoke(flow.wallet.order("ACCESS_SAFETY"), AuthType.ACCESS_SAFETY);
            SecuritySettingsActivity settings = flow.awaitScreen(SecuritySettingsActivity.class);
            flow.until(() -> !flow.statuses.isEmpty());
            assertEquals(Status.SUCCESS, flow.statuses.get(0));

            flow.click(settings.modifyPasswordLayout);
            CheckPwdActivity check = flow.awaitScreen(CheckPwdActivity.class);
            flow.type(check.passwordInputView, "246802");
            flow.until(() -> flow.wallet.wrongPasswords() == 1);

            flow.type(check.passwordInputView, "135790");
            SetupPwdActivity setup = flow.awaitScreen(SetupPwdActivity.class);
            String before = flow.wallet.passwordHash();
            flow.type(setup.passwordInput, "975310");
            String confirm = setup.getString(com.fenretix.sdk.wepay.R.string.wbx_sdk_confirm_the_new_password_again_hint);
            flow.until(() -> confirm.equals(setup.passwordInput.getMessageText()));
            flow.type(setup.passwordInput, "975310");
            flow.until(() -> !before.equals(flow.wallet.passwordHash()));
            assertTrue(flow.wallet.isPassword("975310"));
            flow.awaitScreen(WbxResultActivity.class);
        } finally {
            flow.stop();
        }
    }

    @Test
    public void findPasswordChecksTheIdNumber() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-find");
        try {
            flow.wallet.open(true).password("135790");
            flow.withCertificate();
            flow.evoke(flow.wallet.order("ACCESS_SAFETY"), AuthType.ACCESS_SAFETY);
            SecuritySettingsActivity settings = flow.awaitScreen(SecuritySettingsActivity.class);

            flow.click(settings.findPasswordLayout);
            RetrievePayPwdActivity find = flow.awaitScreen(RetrievePayPwdActivity.class);
            find.identificationInput.setText("11010119900307");
            flow.click(find.verifyButton);
            assertEquals(find.getString(com.fenretix.sdk.wepay.R.string.wbx_sdk_hint_id_number_length_error),
                    ShadowToast.getLatestToast().getView().getTag(com.fenretix.utils.R.id.ehk_utils_tag_toast_content));

            find.identificationInput.setText(com.welmebex.server.ScreenWallets.ID_CARD_NO);
            Thread.sleep(500);
            flow.click(find.verifyButton);
            // the ID number passed: the flow goes on to the card that proves the owner
            flow.awaitScreen(com.fenretix.sdk.wepay.features.bank.AddBankCardActivity.class);
        } finally {
            flow.stop();
        }
    }
}
