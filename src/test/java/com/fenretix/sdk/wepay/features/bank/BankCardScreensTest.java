package com.fenretix.sdk.wepay.features.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Pair;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.BindCardBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.req.BindCardConfirmReq;
import com.fenretix.sdk.wepay.domain.req.BindCardSubmitReq;
import com.fenretix.sdk.wepay.features.ScreenChain;
import com.fenretix.sdk.wepay.features.auth.AuthPhoneNumberActivity;
import com.fenretix.sdk.wepay.features.bank.BindNewBankCardQueryView.Status;
import com.fenretix.sdk.wepay.features.password.CheckPwdActivity;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.network.WePayApi;
import com.fenretix.utils.extentions.MapX;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The bank card jobs as the business chain opens their screens, against the wallet server.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardScreensTest {
    /** An ICBC debit card number that passes the Luhn check. */
    static final String CARD = "6222021001045678908";

    private ScreenChain chain;

    @Before
    public void setUp() throws Exception {
        chain = new ScreenChain(new JSONObject().put("name", "张三").put("idCardNo", "110101199001011234").put("mobile", "13800000000"));
    }

    @After
    public void tearDown() {
        chain.stop();
    }

    private EvokeData bindCardData() {
        return chain.data().copy(MapX.toMap(new Pair<>("checkPwdType", CheckPasswordType.BIND_BANK_CARD)));
    }

    private AddBankCardActivity addBankCard(String cardNumber) {
        chain.start(bindCardData(), EvokeCode.ADD_BANK_CARD, EvokeCode.CHECK_SMS, EvokeCode.BIND_BANK_CARD_QUERY);
        AddBankCardActivity screen = chain.screen(AddBankCardActivity.class);
        ((EditText) screen.findViewById(R.id.webox_edit_add_bank_phone)).setText("138 0000 0000");
        ((EditText) screen.findViewById(R.id.webox_edit_add_bank_card_number)).setText(cardNumber);
        chain.idle();
        return screen;
    }

    @Test
    public void typedCardNumberIsLookedUpAndSubmittedForBinding() {
        AddBankCardActivity screen = addBankCard(CARD);
        TextView bankName = screen.findViewById(R.id.webox_edit_add_bank_name);
        assertTrue(chain.await(() -> "工商银行".contentEquals(bankName.getText())));

        screen.findViewById(R.id.webox_btn_add_bank_next).performClick();

        // the server takes the card and the chain moves on to the SMS check of that card
        Intent sms = chain.nextStarted(AuthPhoneNumberActivity.class);
        EvokeData evoke = sms.getParcelableExtra("EVOKE");
        assertEquals(CARD, evoke.getPlus().getCurrentPaymentData().getBindCardBankNumber());
        assertTrue(evoke.getPlus().getCurrentPaymentData().getBindCardId().startsWith("C"));
    }

    @Test
    public void tooShortCardNumberIsRefusedWithTheScreensMessage() {
        AddBankCardActivity screen = addBankCard("622202");

        screen.findViewById(R.id.webox_btn_add_bank_next).performClick();
        chain.idle();

        Object toast = ShadowToast.getLatestToast().getView().getTag(com.fenretix.utils.R.id.ehk_utils_tag_toast_content);
        assertEquals(screen.getString(R.string.wbx_sdk_hint_input_card_name), String.valueOf(toast));
        assertNull(shadowOf(chain.app).getNextStartedActivity());
    }

    /** A card bound at the server through the SDK's own calls, as the SMS check binds it. */
    private String bindCard() {
        WePayApi api = new WePayApi(this);
        String[] id = new String[1];
        api.bindCardSubmit(new BindCardSubmitReq("13800000000", CARD, KeyStorage.getRandomRequestId(),
                KeyStorage.getInstance().getDeviceNumber(), false), bean -> id[0] = bean.getBindCardId(), failure -> { });
        assertTrue(chain.await(() -> id[0] != null));
        BindCardBean[] confirmed = new BindCardBean[1];
        String smsCode = String.format("%06d", Math.abs(CARD.hashCode()) % 1000000);
        api.bindCardConfirm(new BindCardConfirmReq(id[0], smsCode, null, null, null, "BIND_BANK_CARD"),
                bean -> confirmed[0] = bean, failure -> { });
        assertTrue(chain.await(() -> confirmed[0] != null));
        assertEquals(NetworkApiStatus.SUCCESS, confirmed[0].getBindStatus());
        return id[0];
    }

    @Test
    public void bindQueryReportsTheBoundCard() {
        String cardId = bindCard();
        EvokeData data = bindCardData();
        data = data.copy(MapX.toMap(new Pair<>("plus", data.getPlus().copy(MapX.toMap(new Pair<>("currentPaymentData",
                data.getPlus().getCurrentPaymentData().copy(MapX.toMap(new Pair<>("bindCardId", cardId)))))))));
        chain.start(data, EvokeCode.BIND_BANK_CARD_QUERY);
        BindNewBankCardQueryActivity screen = chain.screen(BindNewBankCardQueryActivity.class);

        assertTrue(chain.await(() -> screen.mBindNewBankCardQueryPresenter.getStatus() == Status.SUCCESS));
    }

    @Test
    public void cardListShowsTheBoundCardAndUnbindingAsksForThePasswordOfThatCard() {
        String cardId = bindCard();
        chain.start(chain.data(), EvokeCode.ACCESS_CARDlIST);
        OwnerBankCardListActivity screen = chain.screen(OwnerBankCardListActivity.class);
        RecyclerView list = screen.findViewById(R.id.webx_sdk_rl);
        assertTrue(chain.await(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1));
        assertEquals("工商银行", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

        list.getChildAt(0).performLongClick();
        chain.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.wbx_sdk_alert_positive_btn).performClick();

        EvokeData evoke = chain.nextStarted(CheckPwdActivity.class).getParcelableExtra("EVOKE");
        assertEquals(CheckPasswordType.UNBIND_BANK_CARD, evoke.getCheckPwdType());
        assertEquals(cardId, evoke.getPlus().getCurrentPaymentData().getBindCardId());
        assertFalse(screen.isFinishing());
    }
}
