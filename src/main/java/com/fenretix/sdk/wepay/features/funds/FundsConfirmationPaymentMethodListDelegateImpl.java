/*
 * Fills the payment card panel: a RecyclerView of CardBean items, a title chosen by the evoke
 * code, and an add-card button. The presenter pushes new lists through onPaymentMethodListChanged,
 * where each card equal to the presenter's first payment method is marked checked. A tap on a
 * usable card moves the check mark to it and reports the card through setFirstPaymentMethod. The
 * presenter must be set before a list arrives or a card is tapped, and the adapter exists only
 * after onActivityInitViewData.
 */
package com.fenretix.sdk.wepay.features.funds;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.domain.bean.CardType;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.network.WbxImageLoader;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxActivityLifecycleDelegateAdapter;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegateImpl;
import com.fenretix.sdk.wepay.widget.BaseRecyclerViewAdapter;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;

import java.util.List;

public class FundsConfirmationPaymentMethodListDelegateImpl extends WbxActivityLifecycleDelegateAdapter
        implements FundsConfirmationPaymentMethodListDelegate, BaseRecyclerViewAdapter.OnItemClickListener<CardBean>,
        ViewX.OnClickRestrictedListener {
    /**
     * Supplies the evoke code that picks the list title.
     */
    @InjectDelegate(WbxBundleActivityDelegateImpl.class)
    private WbxBundleActivityDelegate mWbxBundle;
    @InjectDelegate(WbxBizActivityDelegateImpl.class)
    private WbxBizActivityDelegate mWbxBizActivityDelegate;

    public TextView listTitleView;
    public RecyclerView recyclerView;
    public ViewGroup addCardView;

    public PaymentMethodListAdapter paymentMethodAdapter;

    public FundsConfirmationPresenter presenter;

    public WbxImageLoader imageLoader;

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {

        // The loader is created here so the adapter built later can use it; onActivityDestroyed
        // cancels its work.
        imageLoader = new WbxImageLoader(activity);
    }

    @Override
    public void onActivityInitView(@NonNull Activity activity) {

        listTitleView = activity.findViewById(R.id.listTitle);
        recyclerView = activity.findViewById(R.id.paymentCardRecyclerView);
        addCardView = activity.findViewById(R.id.addCardBtn);
    }

    @Override
    public void onActivityInitViewData(@NonNull Activity activity, @Nullable Bundle bundle) {

        AndroidX.getScreenSize();
        // WITHHOLDING uses the receiving bank card title, and every other code uses the pay type
        // title.
        listTitleView.setText(activity.getString(mWbxBundle.getEvokeCode() == EvokeCode.WITHHOLDING ? R.string.wbx_sdk_receiving_bank_card : R.string.wbx_sdk_pay_type));

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        final PaymentMethodListAdapter adapter = paymentMethodAdapter = new PaymentMethodListAdapter(imageLoader);
        recyclerView.setAdapter(adapter);
        // The delegate itself receives item clicks, which MyHolder has already limited to usable
        // cards.
        paymentMethodAdapter.setItemClickListener(this);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

        // The add-card listener is attached only while resumed and is removed in onActivityPaused.
        ViewX.setOnClickRestrictedListener(this, addCardView);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

        ViewX.setOnClickRestrictedListener(null, addCardView);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        ObjectX.safeRun(imageLoader, WbxImageLoader::cancel);
    }

    @Override
    public void onItemClick(int position, CardBean item) {

        // The check mark is moved locally before the presenter learns the new choice.
        paymentMethodAdapter.notifyItemChangeWithCheckedState(position);

        presenter.setFirstPaymentMethod(item);
    }

    @Override
    public void setFundsConfirmationPresenter(FundsConfirmationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPaymentMethodListChanged(List<CardBean> paymentMethodCardList) {
        CardBean firstPaymentMethod = presenter.getFirstPaymentMethod();
        // The beans themselves are changed: setChecked runs on each one and the same object is
        // returned. Only cards equal to the first payment method end up checked, and if none
        // match, no card is checked.
        List<CardBean> newList = ListX.map(paymentMethodCardList, cardBean -> {
            // 判断是否是选中的
            cardBean.setChecked(cardBean.equals(firstPaymentMethod));
            return cardBean;
        });
        paymentMethodAdapter.setData(newList);
    }

    @Override
    public void onClickRestricted(View v) {
        if (addCardView == v) {
            presenter.toBindNewBankCard();
        }
    }

    public static class PaymentMethodListAdapter extends BaseRecyclerViewAdapter<CardBean, PaymentMethodListAdapter.MyHolder> {
        public final WbxImageLoader imageLoader;

        public PaymentMethodListAdapter(WbxImageLoader imageLoader) {
            this.imageLoader = imageLoader;
        }

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyHolder(parent);
        }

        /**
         * Walks the whole list, checks only position, and notifies just the rows whose state
         * flipped. For example, with three cards, index 0 checked and a tap on index 2, rows 0 and
         * 2 are notified and row 1 is not redrawn. A position outside the list unchecks every
         * card.
         */
        public void notifyItemChangeWithCheckedState(int position) {
            final List<CardBean> cardList = getData();
            for (int index = 0; index < cardList.size(); index++) {
                CardBean cardBean = cardList.get(index);
                final boolean checked = cardBean.isChecked();
                final boolean currentChecked = index == position;
                cardBean.setChecked(currentChecked);
                if (currentChecked != checked) {
                    // 通知下位置更改了
                    notifyItemChanged(index);
                }
            }
        }

        public class MyHolder extends BaseRecyclerViewAdapter.BaseViewHolder<CardBean> {
            /**
             * The parent from onCreateViewHolder arrives as itemView and supplies only the context
             * and layout params for the row. The row is inflated without being attached to it.
             */
            public MyHolder(@NonNull View itemView) {
                super(LayoutInflater.from(itemView.getContext())
                        .inflate(R.layout.wbx_sdk_item_choose_card_rl, (ViewGroup) itemView, false));
            }

            private void handleItemClick(OnItemClickListener<CardBean> listener, View v) {
                // NO_POSITION occurs when the row was removed or the data changed before layout,
                // and the click is then ignored. Unusable or null cards never reach the listener.
                final int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                final CardBean item = PaymentMethodListAdapter.this.getData().get(position);
                if (item != null && item.isUsable()) {
                    listener.onItemClick(position, item);
                }
            }

            @Override
            public void bind(@NonNull CardBean item, @NonNull OnItemClickListener<CardBean> listener, int position) {
                final ViewGroup itemTopLayout = itemView.findViewById(R.id.choose_card_top_rl);
                final ImageView headImg = itemView.findViewById(R.id.head);
                final TextView nameText = itemView.findViewById(R.id.name);
                final ImageView rightImg = itemView.findViewById(R.id.rightImg);

                imageLoader.load(headImg, item.getBankLogoUrl(),
                        R.drawable.wbx_sdk_icon_def_bank_card,
                        R.drawable.wbx_sdk_icon_placeholder_bank_card);
                // A card is clickable when it is usable or is not a credit card. An unusable
                // non-credit card therefore stays clickable, but handleItemClick still drops its
                // click.
                itemTopLayout.setClickable(item.isUsable() || CardType.CREDIT_CARD != item.getBankCardType());
                nameText.setTextColor(Color.parseColor(item.isUsable() ? "#333333" : "#c3c3c3"));
                rightImg.setImageResource(
                        item.isChecked() ? R.drawable.wbx_sdk_icon_checkbox_selected : R.drawable.wbx_sdk_icon_checkbox_unselected
                );
                nameText.setText(item.getLabelName(getContext()));

                // Holders are recycled across positions, so the listener is set again on every
                // bind. The position is read at click time, not taken from bind's argument.
                ViewX.setOnClickRestrictedListener(v -> handleItemClick(listener, v), itemTopLayout);
            }
        }
    }
}
