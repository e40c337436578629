package com.fenretix.sdk.wepay.features.bank;

import com.fenretix.sdk.wepay.domain.bean.BankCardInfoResultBean;
import com.fenretix.sdk.wepay.domain.bean.NoneCardNumberBankListBean;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.platform.mvp.annotations.PresenterAPI;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.function.Consumer;

/**
 * Actions the add-card screen and its two delegates call on their shared presenter.
 */
@PresenterAPI
public interface AddBankCardPresenter {

    boolean allowCredit();

    String getDefaultPhoneNumber();

    void onHttpListBanks(Consumer<NoneCardNumberBankListBean> onSuccess, Blocker onError);

    void onHttpQueryBankCard(String bankCardNumber, Consumer<BankCardInfoResultBean> onSuccess, Consumer<Failure> onFailure);

    void onHttpSubmitBindCardData();

    void setAddBankCardNumber(CharSequence charSequence);

    void setAddBankPhoneNumber(CharSequence charSequence);
}
