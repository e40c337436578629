package com.fenretix.sdk.wepay.features.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.TextView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.ScreenFlow;
import com.fenretix.sdk.wepay.features.auth.AuthPhoneNumberActivity;
import com.fenretix.sdk.wepay.features.bank.AddBankCardActivity;
import com.fenretix.sdk.wepay.features.bank.BindNewBankCardQueryActivity;
import com.fenretix.sdk.wepay.features.bank.BindNewBankCardQueryView;
import com.fenretix.sdk.wepay.features.password.CheckPwdActivity;
import com.fenretix.sdk.wepay.features.password.RetrievePayPwdActivity;
import com.fenretix.sdk.wepay.features.password.SetupPwdActivity;
import com.fenretix.sdk.wepay.features.result.WbxResultActivity;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.fenretix.sdk.wepay.platform.decoration.WidgetCate;
import com.fenretix.sdk.wepay.platform.decoration.impl.WidgetDecorationImpl;
import com.welmebex.server.ScreenWallets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/**
 * The security settings (ACCESS_SAFETY) and the flows its rows start: modifying the pay password
 * (CHECK_PASSWORD, SETUP_PAY_PASSWORD, ACCESS_EVOKE_RESULT) and retrieving it by ID number
 * (FIND_PAY_PASSWORD), also evoked on its own.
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
            String confirm = setup.getString(R.string.wbx_sdk_confirm_the_new_password_again_hint);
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
    public void settingsShowUnderATitleBarBitmapShorterThanTheToolbar() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-short-bar");
        try {
            flow.wallet.open(true).password("135790");
            flow.withCertificate();
            WalletPay.setWidgetDecoration(Collections.singletonList(new WidgetDecorationImpl(WidgetCate.TITLE_BAR,
                    new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                            Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888)), "#000000")));
            flow.evoke(flow.wallet.order("ACCESS_SAFETY"), AuthType.ACCESS_SAFETY);
            flow.awaitScreen(SecuritySettingsActivity.class);
            flow.until(() -> !flow.statuses.isEmpty());
            assertEquals(Status.SUCCESS, flow.statuses.get(0));
        } finally {
            WalletPay.setWidgetDecoration(Collections.singletonList(new WidgetDecorationImpl(WidgetCate.TITLE_BAR)));
            flow.stop();
        }
    }

    @Test
    public void findPasswordChecksTheIdNumberThenSetsANewOneAfterANewCard() throws Exception {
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
            assertEquals(find.getString(R.string.wbx_sdk_hint_id_number_length_error),
                    ShadowToast.getLatestToast().getView().getTag(com.fenretix.utils.R.id.ehk_utils_tag_toast_content));

            String before = flow.wallet.passwordHash();
            setNewPasswordAfterANewCard(flow, find, "975310");
            flow.until(() -> !before.equals(flow.wallet.passwordHash()));
            assertTrue(flow.wallet.isPassword("975310"));
        } finally {
            flow.stop();
        }
    }

    @Test
    public void findPasswordEvokedOnItsOwnRefusesAWrongIdNumberThenSetsANewPasswordEachTime() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-find-alone");
        try {
            flow.wallet.open(true).password("135790");
            flow.withCertificate();
            flow.evoke(flow.wallet.order("FIND_PAY_PASSWORD"), AuthType.FIND_PAY_PASSWORD);
            RetrievePayPwdActivity find = flow.awaitScreen(RetrievePayPwdActivity.class);
            find.identificationInput.setText("110101199003070029");
            flow.click(find.verifyButton);
            flow.until(() -> "证件号码与实名信息不符".equals(ScreenFlow.tip()));

            setNewPasswordAfterANewCard(flow, find, "975310");
            flow.click(flow.awaitScreen(WbxResultActivity.class).submitButton);
            flow.until(() -> !flow.statuses.isEmpty());
            assertEquals(Collections.singletonList(Status.SUCCESS), flow.statuses);
            assertTrue(flow.wallet.isPassword("975310"));

            // again in the same process, then from the settings: each run sets its new password
            flow.evoke(flow.wallet.order("FIND_PAY_PASSWORD"), AuthType.FIND_PAY_PASSWORD);
            setNewPasswordAfterANewCard(flow, flow.awaitScreen(RetrievePayPwdActivity.class), "864209");
            flow.click(flow.awaitScreen(WbxResultActivity.class).submitButton);
            flow.until(() -> flow.statuses.size() == 2);
            assertEquals(Arrays.asList(Status.SUCCESS, Status.SUCCESS), flow.statuses);
            assertTrue(flow.wallet.isPassword("864209"));
            String second = flow.wallet.passwordHash();
            flow.evoke(flow.wallet.order("ACCESS_SAFETY"), AuthType.ACCESS_SAFETY);
            flow.click(flow.awaitScreen(SecuritySettingsActivity.class).findPasswordLayout);
            setNewPasswordAfterANewCard(flow, flow.awaitScreen(RetrievePayPwdActivity.class), "753190");
            flow.until(() -> !second.equals(flow.wallet.passwordHash()));
            assertTrue(flow.wallet.isPassword("753190"));
        } finally {
            flow.stop();
        }
    }

    /**
     * The right ID number, then a new card proves the owner (its SMS code, the bind query) and the
     * new password is typed twice.
     */
    private static void setNewPasswordAfterANewCard(ScreenFlow flow, RetrievePayPwdActivity find, String password) throws Exception {
        find.identificationInput.setText(ScreenWallets.ID_CARD_NO);
        Thread.sleep(500);
        flow.click(find.verifyButton);
        AddBankCardActivity add = flow.awaitScreen(AddBankCardActivity.class);
        String card = "6222021001045678908";
        ((EditText) add.findViewById(R.id.webox_edit_add_bank_card_number)).setText(card);
        ((EditText) add.findViewById(R.id.webox_edit_add_bank_phone)).setText(ScreenWallets.MOBILE);
        flow.until(() -> "工商银行".contentEquals(((TextView) add.findViewById(R.id.webox_edit_add_bank_name)).getText()));
        flow.click(add.findViewById(R.id.webox_btn_add_bank_next));
        AuthPhoneNumberActivity sms = flow.awaitScreen(AuthPhoneNumberActivity.class);
        sms.smsCodeInput.setText(String.format("%06d", Math.abs(card.hashCode()) % 1000000));
        flow.click(sms.nextButton);
        BindNewBankCardQueryActivity query = flow.awaitScreen(BindNewBankCardQueryActivity.class);
        flow.until(() -> query.mBindNewBankCardQueryPresenter.getStatus() == BindNewBankCardQueryView.Status.SUCCESS);
        flow.click(query.finishButton);
        SetupPwdActivity setup = flow.awaitScreen(SetupPwdActivity.class);
        flow.type(setup.passwordInput, password);
        flow.until(() -> setup.getString(R.string.wbx_sdk_confirm_the_new_password_again_hint).equals(setup.passwordInput.getMessageText()));
        flow.type(setup.passwordInput, password);
    }
}
