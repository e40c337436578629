package com.fenretix.sdk.wepay.features.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.WbxWebActivity;
import com.fenretix.sdk.wepay.features.ScreenFlow;
import com.fenretix.sdk.wepay.features.auth.AuthPhoneNumberActivity;
import com.fenretix.sdk.wepay.features.bank.BindNewBankCardQueryView.Status;
import com.fenretix.sdk.wepay.features.password.CheckPwdActivity;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.welmebex.server.BankWallets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

/**
 * My bank cards (ACCESS_CARDlIST) and the flows it starts: adding a card by its number
 * (CHECK_PASSWORD, ADD_BANK_CARD, CHECK_SMS, BIND_BANK_CARD_QUERY) or through the page of a bank
 * that needs none (NONE_NUMBER_ADD_BANK_CARD), and unbinding one; ADD_BANK_CARD evoked on its own
 * runs the same SMS check and bind query.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardScreensTest {
    /** An ICBC debit card number that passes the Luhn check. */
    static final String CARD = "6222021001045678908";
    static final String PASSWORD = "135790";

    private static OwnerBankCardListActivity cardList(ScreenFlow flow) throws Exception {
        flow.evoke(flow.wallet.order("ACCESS_CARDlIST"), AuthType.ACCESS_CARDlIST);
        return flow.awaitScreen(OwnerBankCardListActivity.class);
    }

    private static AddBankCardActivity addBankCard(ScreenFlow flow, String cardNumber) throws Exception {
        flow.wallet.open(true).password(PASSWORD);
        flow.withCertificate();
        flow.click(cardList(flow).addCardButton);
        CheckPwdActivity check = flow.awaitScreen(CheckPwdActivity.class);
        flow.type(check.passwordInputView, PASSWORD);
        AddBankCardActivity add = flow.awaitScreen(AddBankCardActivity.class);
        ((EditText) add.findViewById(R.id.webox_edit_add_bank_card_number)).setText(cardNumber);
        ((EditText) add.findViewById(R.id.webox_edit_add_bank_phone)).setText("13800000000");
        return add;
    }

    @Test
    public void typedCardNumberIsLookedUpBoundAndListed() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-add-card");
        try {
            AddBankCardActivity add = addBankCard(flow, CARD);
            TextView bankName = add.findViewById(R.id.webox_edit_add_bank_name);
            flow.until(() -> "工商银行".contentEquals(bankName.getText()));
            flow.click(add.findViewById(R.id.webox_btn_add_bank_next));

            AuthPhoneNumberActivity sms = flow.awaitScreen(AuthPhoneNumberActivity.class);
            sms.smsCodeInput.setText(String.format("%06d", Math.abs(CARD.hashCode()) % 1000000));
            flow.click(sms.nextButton);
            BindNewBankCardQueryActivity query = flow.awaitScreen(BindNewBankCardQueryActivity.class);
            flow.until(() -> query.mBindNewBankCardQueryPresenter.getStatus() == Status.SUCCESS);
            // the result label joins the hint, the bank's name and the card type into one phrase
            assertEquals("您已添加工商银行储蓄卡", query.getWbxBundle().getEvoke().getCashCounterResultLabel());
            assertEquals(Collections.singletonList("工商银行"), BankWallets.boundCards(flow.server, ScreenFlow.MERCHANT, "w-add-card"));
        } finally {
            flow.stop();
        }
    }

    @Test
    public void addBankCardEvokedOnItsOwnChecksTheSmsCodeAndReportsTheBind() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-add-alone");
        try {
            flow.wallet.open(true).password(PASSWORD);
            flow.withCertificate();
            flow.evoke(flow.wallet.order("ADD_BANK_CARD"), AuthType.ADD_BANK_CARD);
            AddBankCardActivity add = flow.awaitScreen(AddBankCardActivity.class);
            ((EditText) add.findViewById(R.id.webox_edit_add_bank_card_number)).setText(CARD);
            ((EditText) add.findViewById(R.id.webox_edit_add_bank_phone)).setText("13800000000");
            flow.until(() -> "工商银行".contentEquals(((TextView) add.findViewById(R.id.webox_edit_add_bank_name)).getText()));
            flow.click(add.findViewById(R.id.webox_btn_add_bank_next));

            AuthPhoneNumberActivity sms = flow.awaitScreen(AuthPhoneNumberActivity.class);
            String code = String.format("%06d", Math.abs(CARD.hashCode()) % 1000000);
            sms.smsCodeInput.setText(code.equals("000000") ? "111111" : "000000");
            flow.click(sms.nextButton);
            flow.until(() -> "短信验证码错误".equals(ScreenFlow.tip()));
            sms.smsCodeInput.setText(code);
            Thread.sleep(500);
            flow.click(sms.nextButton);
            BindNewBankCardQueryActivity query = flow.awaitScreen(BindNewBankCardQueryActivity.class);
            flow.until(() -> query.mBindNewBankCardQueryPresenter.getStatus() == Status.SUCCESS);
            assertTrue(flow.statuses.isEmpty());
            flow.click(query.finishButton);
            flow.until(() -> !flow.statuses.isEmpty());
            assertEquals(Collections.singletonList(com.fenretix.sdk.wepay.interfaces.Status.SUCCESS), flow.statuses);
            assertEquals(Collections.singletonList("工商银行"), BankWallets.boundCards(flow.server, ScreenFlow.MERCHANT, "w-add-alone"));
        } finally {
            flow.stop();
        }
    }

    @Test
    public void cardOfABankThatNeedsNoNumberIsBoundThroughTheBanksPage() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-none-number");
        try {
            AddBankCardActivity add = addBankCard(flow, "");
            RecyclerView banks = add.findViewById(R.id.webox_none_card_number_bank_rv);
            flow.until(() -> banks.getChildCount() > 0);
            flow.click(banks.getChildAt(0));

            AddBankCardNoneCardNumberBottomPopupActivity sheet = flow.awaitScreen(AddBankCardNoneCardNumberBottomPopupActivity.class);
            flow.click(sheet.nextButton);
            WbxWebActivity bankPage = flow.awaitScreen(WbxWebActivity.class);
            // the bank's page binds the card and sends the user back to the callback
            HttpURLConnection page = (HttpURLConnection) new URL(bankPage.getIntent().getStringExtra("URL")).openConnection();
            page.setInstanceFollowRedirects(false);
            assertEquals(302, page.getResponseCode());
            Intent result = new Intent().putExtras(bankPage.getIntent());
            shadowOf(sheet).receiveResult(bankPage.getIntent(), Activity.RESULT_OK, result);

            BindNewBankCardQueryActivity query = flow.awaitScreen(BindNewBankCardQueryActivity.class);
            flow.until(() -> query.mBindNewBankCardQueryPresenter.getStatus() == Status.SUCCESS);
            assertEquals(Collections.singletonList("工商银行"), BankWallets.boundCards(flow.server, ScreenFlow.MERCHANT, "w-none-number"));
        } finally {
            flow.stop();
        }
    }

    @Test
    public void tooShortCardNumberIsRefusedWithTheScreensMessage() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-short-card");
        try {
            AddBankCardActivity add = addBankCard(flow, "622202");
            flow.click(add.findViewById(R.id.webox_btn_add_bank_next));

            Object toast = ShadowToast.getLatestToast().getView().getTag(com.fenretix.utils.R.id.ehk_utils_tag_toast_content);
            assertEquals(add.getString(R.string.wbx_sdk_hint_input_card_name), String.valueOf(toast));
            assertFalse(add.isFinishing());
        } finally {
            flow.stop();
        }
    }

    @Test
    public void cardNumberCutBelowTenDigitsAfterItsBankWasFoundIsRefusedNotSubmittedInFull() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-cut-card");
        try {
            AddBankCardActivity add = addBankCard(flow, CARD);
            TextView bankName = add.findViewById(R.id.webox_edit_add_bank_name);
            flow.until(() -> "工商银行".contentEquals(bankName.getText()));
            ((EditText) add.findViewById(R.id.webox_edit_add_bank_card_number)).setText("622202");
            flow.click(add.findViewById(R.id.webox_btn_add_bank_next));
            flow.settle(500);

            assertNotNull("the cut number is refused with a message", ShadowToast.getLatestToast());
            Object toast = ShadowToast.getLatestToast().getView().getTag(com.fenretix.utils.R.id.ehk_utils_tag_toast_content);
            assertEquals(add.getString(R.string.wbx_sdk_hint_input_card_name), String.valueOf(toast));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            assertTrue(next == null || !AuthPhoneNumberActivity.class.getName().equals(next.getComponent().getClassName()));
        } finally {
            flow.stop();
        }
    }

    @Test
    public void cardListShowsTheCardsAndUnbindingOneAfterThePasswordRemovesIt() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-unbind");
        try {
            flow.wallet.open(true, CARD).password(PASSWORD);
            flow.withCertificate();
            OwnerBankCardListActivity list = cardList(flow);
            flow.until(() -> list.recyclerView.getChildCount() == 1);
            assertEquals("工商银行", ((TextView) list.recyclerView.getChildAt(0).findViewById(R.id.name)).getText().toString());
            assertEquals("储蓄卡", ((TextView) list.recyclerView.getChildAt(0).findViewById(R.id.type)).getText().toString());

            list.recyclerView.getChildAt(0).performLongClick();
            flow.settle(100);
            flow.click(ShadowDialog.getLatestDialog().findViewById(R.id.wbx_sdk_alert_positive_btn));
            CheckPwdActivity check = flow.awaitScreen(CheckPwdActivity.class);
            flow.type(check.passwordInputView, PASSWORD);

            flow.until(() -> BankWallets.boundCards(flow.server, ScreenFlow.MERCHANT, "w-unbind").isEmpty());
            assertTrue(flow.statuses.contains(com.fenretix.sdk.wepay.interfaces.Status.SUCCESS));
        } finally {
            flow.stop();
        }
    }
}
