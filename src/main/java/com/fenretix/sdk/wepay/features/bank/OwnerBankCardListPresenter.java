/*
 * Contract the card list screen uses to get its adapter and trigger a fetch of all cards.
 */
package com.fenretix.sdk.wepay.features.bank;

import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.platform.mvp.annotations.PresenterAPI;

@PresenterAPI
public interface OwnerBankCardListPresenter {

    RecyclerView.Adapter<?> getAdapter();

    void onHttpFetchAllCardList();

}
