/*
 * Hosts the add-bank-card screen. It mixes in two delegates, one for adding a card by entering its
 * number and one for adding a card without it, and gives both the same injected presenter.
 * Presenter error effects go only to the card-number delegate. The evoke's check-password type
 * decides two things: the page title, and whether back closes at once or first asks the user to
 * confirm giving up.
 */
package com.fenretix.sdk.wepay.features.bank;

import android.os.Bundle;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.sdk.wepay.widget.Alert2ChooseDialog;

@WbxMixinActivityDelegate(append = true, value = {
        AddBankCardNeedBankNumberDelegateImpl.class,
        AddBankCardNoneCardNumberDelegateImpl.class
})
@MixinPresenter(AddBankCardPresenterImpl.class)
public class AddBankCardActivity extends WbxBizBaseAppCompatActivity implements AddBankCardView {
    // 需要输入卡编号
    @InjectDelegate(AddBankCardNeedBankNumberDelegateImpl.class)
    private AddBankCardNeedBankNumberDelegate mAddBankCardNeedBankNumberDelegate;
    // 无需输入卡编号
    @InjectDelegate(AddBankCardNoneCardNumberDelegateImpl.class)
    private AddBankCardNoneCardNumberDelegate mAddBankCardNoneCardNumberDelegate;

    @InjectPresenter
    private AddBankCardPresenter mAddBankCardPresenter;

    // Confirm handler of the give-up dialog. It calls the base back handling directly so the
    // dialog is not shown again. It then drops the queued businesses left for the current evoke
    // code and moves the controller on to the next business.
    private void exitAndNextBusiness(String label) {
        super.onBackPressed();

        // 直接结束
        getWbxController()
                .removeLeftLinkedQueueWithBusiness(getWbxBundle().getEvokeCode())
                .nextBusiness();
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_add_bank;
    }

    @Override
    public void onBackPressed() {
        // Outside the forgotten-payment-password flow, back only shows the confirmation dialog and
        // returns. The screen stays open unless the user confirms, which runs exitAndNextBusiness.
        if (getWbxBundle().getEvoke().getCheckPwdType() != CheckPasswordType.FORGET_PAYMENT_PASSWORD) {
            Alert2ChooseDialog dialog = new Alert2ChooseDialog();
            dialog.showMessage(
                    this,
                    getString(R.string.wbx_sdk_biz_give_up_bind_card_hint),
                    getString(R.string.wbx_sdk_no),
                    getString(R.string.wbx_sdk_yes)
            );
            dialog.setOnConfirmClickListener(this::exitAndNextBusiness);
            return;
        }

        // In the forgotten-payment-password flow, back closes at once. The controller steps back
        // to the previous business instead of clearing the queue.
        super.onBackPressed();

        getWbxController().prevBusiness();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEffectErrorTipAddBankCardNumber() {
        mAddBankCardNeedBankNumberDelegate.onEffectErrorTipAddBankCardNumber();
    }

    @Override
    public void onEffectErrorTipAddBankPhoneNumber() {
        mAddBankCardNeedBankNumberDelegate.onEffectErrorTipAddBankPhoneNumber();
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        // Both delegates get the shared presenter before the base initialization runs.
        mAddBankCardNeedBankNumberDelegate.setPresenter(mAddBankCardPresenter);
        mAddBankCardNoneCardNumberDelegate.setPresenter(mAddBankCardPresenter);

        super.onInitViewData(savedInstanceState);

        EvokeData evokeData = getWbxBundle().getEvoke();
        // The forgot-password flow uses a fixed page title; any other flow shows the label of the
        // current evoke code.
        String content = evokeData.getCheckPwdType() == CheckPasswordType.FORGET_PAYMENT_PASSWORD
                ? getString(R.string.wbx_sdk_page_label_for_add_bank_card)
                : getWbxBundle().getEvokeCode().getLabel();

        getWbxSupportBar().getLabelTextView().setText(content);
    }
}
