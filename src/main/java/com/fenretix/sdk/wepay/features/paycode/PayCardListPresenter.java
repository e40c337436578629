/*
 * Loads the card list for the card picker and hands it to the view through onInjectAdapterData.
 * With no connected network it reads cards cached in a per-wallet database. Otherwise it queries
 * the server and, on success, clears the cache and inserts the returned cards. The database is
 * opened lazily and disposed in onDestroy, and a late server reply checks that before touching it.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.app.Activity;
import android.net.NetworkInfo;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.bean.PaycodePayListResultBean;
import com.fenretix.sdk.wepay.domain.req.EncryptionReq;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.paycode.PaycodeSQLite;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.network.WbxNetwork;
import com.fenretix.sdk.wepay.widget.LoadingTip;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.property.Lazy;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class PayCardListPresenter extends AbstractWbxMixinDelegatePresenter<PayCardListApi> implements PayCardListPresenterApi {

    /**
     * Opened on the first get with the current wallet id; disposing it in onDestroy lets
     * handleQueryResult stop early.
     */
    public final Lazy<PaycodeSQLite> cardDatabase = new Lazy<>(() -> PaycodeSQLite.getInstance(KeyStorage.getInstance().getWallet().getWalletId()));

    @Override
    public void httpRequestPaycodeQueryPaymentModelList() {
        // Loading starts here; the online path turns it off in handleQueryResult, and the offline
        // path hides LoadingTip in handleCachedCards.
        handlerLoading(true);

        final NetworkInfo networkInfo = WbxNetwork.getInstance().getConnectivityManager().getActiveNetworkInfo();
        // A null network info means there is no active network.
        if (null == networkInfo || !networkInfo.isConnected()) {
            // offline: fall back to the locally cached cards
            final Future<List<CardBean>> cachedCards = cardDatabase.get().getCardList();
            WbxContext.getInstance()
                      .getEhkTaskLoaderHandler()
                      .post(() -> handleCachedCards(cachedCards));
            return;
        }

        // Encrypted request; success goes to handleQueryResult and failure to handleFailure.
        getWePayApi()
                .paycodeQueryPaymentModelList(
                        EncryptionReq.enable(),
                        this::handleQueryResult,
                        this::handleFailure
                );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cardDatabase.dispose();
    }

    private void handleCachedCards(final Future<List<CardBean>> cachedCards) {
        // Waits at most 200 ms with an empty list as the default, then updates the view on the UI
        // thread; getContext must be an Activity for the cast.
        final List<CardBean> cards = ObjectX.get(cachedCards, Collections.emptyList(), 200L, TimeUnit.MILLISECONDS);
        final Activity activity = (Activity) getContext();
        activity.runOnUiThread(() -> {
            viewApi.onInjectAdapterData(cards);
            LoadingTip.getInstance().hide(activity);
        });
    }

    private void handleQueryResult(final PaycodePayListResultBean res) {
        handlerLoading(false);
        if (cardDatabase.isDispose()) {
            return;
        }

        if (NetworkApiStatus.SUCCESS == res.getStatus()) {
            final List<CardBean> cards = res.getBindCards();
            // Both tasks are created here and awaited on the loader handler, each for up to 200
            // ms, while the view gets the cards without waiting.
            final FutureTask<Integer> clearTask = cardDatabase.get().cardClearRecord();
            final FutureTask<Void> insertTask = cardDatabase.get().cardInsert(cards, null);
            WbxContext.getInstance()
                      .getEhkTaskLoaderHandler()
                      .post(() -> {
                          ObjectX.get(clearTask, 0, 200L, TimeUnit.MILLISECONDS);
                          ObjectX.get(insertTask, null, 200L, TimeUnit.MILLISECONDS);
                      });

            viewApi.onInjectAdapterData(cards);
        } else {
            // handle exception
            AndroidX.showToast(getContext(), res.getCause());
        }
    }
}
