/*
 * Presenter behind the own-card list. It creates the image loader and adapter in onCreate, fetches
 * every card through WePayApi and passes the result to the adapter and the view. The adapter's
 * item callback opens a delete prompt. Confirming the prompt pushes a password-check business,
 * with the card id and the unbind password type written into a copy of the evoke data. A failed
 * fetch is tracked, passed to the shared failure handler and offered a retry dialog that repeats
 * the same fetch.
 */
package com.fenretix.sdk.wepay.features.bank;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.domain.bean.PaymentModeListBean;
import com.fenretix.sdk.wepay.domain.req.EncryptionReq;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.biz.bo.CurrentPaymentData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokePlusData;
import com.fenretix.sdk.wepay.network.WbxImageLoader;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.widget.Alert2ChooseDialog;
import com.fenretix.sdk.wepay.widget.TipDialog;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;

import java.util.List;

public class OwnerBankCardListPresenterImpl extends AbstractWbxMixinDelegatePresenter<OwnerBankCardListView> implements OwnerBankCardListPresenter {

    public OwnerBankCardListAdapter adapter;
    public WbxImageLoader imageLoader;

    private void showDeleteConfirm(int pos, CardBean obj) {
        // Delete prompt with cancel and confirm labels. The last argument receives the dialog so
        // the confirm handler can be attached to it.
        postShowAlertDialog(
                getContext().getString(R.string.wbx_sdk_delete_card),
                getContext().getString(R.string.wbx_sdk_cancel),
                getContext().getString(R.string.wbx_sdk_confirm),
                (ad) -> bindConfirmListener(obj, ad)
        );
    }

    @Override
    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new WbxImageLoader(getContext());
        adapter = new OwnerBankCardListAdapter(imageLoader);
        // The adapter's item callback opens the delete prompt for the chosen position and card.
        adapter.setItemClickListener(this::showDeleteConfirm);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // safeRun cancels the loader's pending image loads.
        ObjectX.safeRun(imageLoader, WbxImageLoader::cancel);
    }

    @Override
    public void onHttpFetchAllCardList() {
        handlerLoading(true);
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "准备发起获取银行卡列表请求");
        // Sends an encrypted request. Success goes to showCardList and failure goes to
        // handleCardListFailure.
        getWePayApi().getAllBankCards(
                EncryptionReq.enable(),
                this::showCardList,
                this::handleCardListFailure
        );
    }

    private void bindConfirmListener(CardBean obj, Alert2ChooseDialog ad) {
        ad.setOnConfirmClickListener(hint -> unbindCard(obj, hint));
    }

    private void unbindCard(CardBean obj, String hint) {
        // A card without an id is ignored, with no loading indicator or message.
        if (!TextUtils.isEmpty(obj.getId())) {
            handlerLoading(true);
            // Rebuilds the evoke data from the inside out. The payment data takes the card id, the
            // plus data takes that payment data, and the evoke copy takes the plus data and
            // UNBIND_BANK_CARD.
            final EvokeData oe = bundleDelegateForwarder.getEvoke();
            final CurrentPaymentData cpd = oe.getPlus().getCurrentPaymentData().copy(
                    MapX.toMap(new Pair<>("bindCardId", obj.getId()))
            );
            final EvokePlusData oep = oe.getPlus().copy(
                    MapX.toMap(new Pair<>("currentPaymentData", cpd))
            );
            final EvokeData ne = oe.copy(
                    MapX.toMap(new Pair[]{
                            new Pair<>("checkPwdType", CheckPasswordType.UNBIND_BANK_CARD),
                            new Pair<>("plus", oep)
                    })
            );
            // Only the password check is pushed, and nextBusiness starts it at once.
            controllerDelegateForwarder
                    .pushBusiness(EvokeCode.CHECK_PASSWORD, ne)
                    .nextBusiness();
        }
    }

    private void showCardList(PaymentModeListBean bean) {
        final List<CardBean> cardBeans = bean.getPaymentModeList();
        UserBehaviorTrackService.point(
                bundleDelegateForwarder.getEvokeCode().name(),
                "获取银行卡列表请求成功",
                MapX.toMap(new Pair<>("dataSize", cardBeans.size()))
        );
        // Loading ends before the view switches between the list and the placeholder.
        handlerLoading(false);
        final boolean placeholder = cardBeans.isEmpty();
        // An empty result leaves the adapter's previous data in place but hides the list behind
        // the placeholder.
        if (!placeholder)
            adapter.setData(cardBeans);
        viewApi.onShowPlaceholderView(placeholder);
    }

    private void handleCardListFailure(Failure failure) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                "获取银行卡列表请求失败", null, null, MapX.toMap(
                        new Pair<>("cause", failure.getCause())
                ));
        // Shared failure handling runs before the retry prompt is posted.
        handleFailure(failure);
        postShowWithConsumerAlertDialog(
                R.string.wbx_sdk_network_abnormal,
                R.string.wbx_sdk_retry_hint,
                this::setupRetryDialog
        );
    }

    private void setupRetryDialog(TipDialog ad) {
        ad.setSubmitListener(v -> retryFetch(ad, v));
    }

    private void retryFetch(TipDialog ad, View v) {
        // Dismisses the prompt first, then repeats the fetch, which shows loading again.
        ad.dismiss();
        onHttpFetchAllCardList();
    }

}
