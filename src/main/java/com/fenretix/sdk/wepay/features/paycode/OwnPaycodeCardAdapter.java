/*
 * Lists bank cards plus one add-new-card entry for the payment code, and tracks a single selected
 * card. Every row value is wrapped in an ItemEntity, and entities are compared by the value they
 * wrap. A CardBean gets view type 0 and a CardHolder; anything else, such as ADD_ITEM, gets type 1
 * and a UseNewCardHolder. selectedEntity is an observed property whose change callback rebinds the
 * whole list, so each card's check mark is redrawn. A card click selects that card and then
 * notifies the item click listener. A new-card click clears the selection and notifies the
 * listener, but only when the network is connected.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.graphics.Color;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.domain.bean.CardType;
import com.fenretix.sdk.wepay.network.WbxImageLoader;
import com.fenretix.sdk.wepay.network.WbxNetwork;
import com.fenretix.sdk.wepay.widget.BaseRecyclerViewAdapter;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.property.Delegates;

import java.util.Objects;

public class OwnPaycodeCardAdapter extends BaseRecyclerViewAdapter<OwnPaycodeCardAdapter.ItemEntity<?>, OwnPaycodeCardAdapter.BaseHolder<?>> {
    public final WbxImageLoader imageLoader;
    /**
     * Starts as null; each set runs onSelectionChanged, which calls notifyDataSetChanged so every
     * row recomputes its check mark.
     */
    public final Delegates<ItemEntity<?>> selectedEntity = new Delegates<>(null, this::onSelectionChanged);

    public OwnPaycodeCardAdapter(WbxImageLoader imageLoader, CardBean selectedItem) {
        this.imageLoader = imageLoader;
        // A null selectedItem is still wrapped, giving an entity with a null value.
        selectedEntity.set(ItemEntity.wrap(selectedItem));
    }

    private void onSelectionChanged(ItemEntity<?> oldValue, ItemEntity<?> newValue) {
        notifyDataSetChanged();
    }

    /**
     * Uses the same rule as getItemViewType, applied to a raw value: 0 for a CardBean, 1 for
     * anything else, including null.
     */
    public int getItemType(Object data) {
        return (data instanceof CardBean) ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        ItemEntity<?> entity = getData().get(position);
        // ADD_ITEM wraps the Integer 1, so it maps to type 1 and the new-card layout.
        return (entity.value instanceof CardBean) ? 0 : 1;
    }

    @NonNull
    @Override
    public BaseHolder<?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new CardHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wbx_sdk_item_card, parent, false));
        } else {
            return new UseNewCardHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wbx_sdk_item_use_new_card, parent, false));
        }
    }

    /**
     * Abstract with a private constructor, so instances come only from wrap, which builds an
     * anonymous subclass.
     */
    public static abstract class ItemEntity<T> {
        public final T value;

        /**
         * Shared entry for the add-new-card row; since equals compares values, any wrap(1) is
         * equal to it.
         */
        public static final ItemEntity<Integer> ADD_ITEM = ItemEntity.wrap(1);

        private ItemEntity(T value) {
            this.value = value;
        }

        public static <T> ItemEntity<T> wrap(T value) {
            return new ItemEntity<T>(value) {
            };
        }

        public T getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The instanceof test accepts every anonymous subclass. Two separate wrap calls with
            // equal values are therefore equal, which is how the selection matches rows.
            if (!(o instanceof OwnPaycodeCardAdapter.ItemEntity)) return false;
            ItemEntity<?> that = (ItemEntity<?>) o;
            return Objects.equals(value, that.value);
        }

        @Override
        public int hashCode() {
            // Hashes only the wrapped value, which keeps it consistent with equals.
            return Objects.hash(value);
        }
    }

    public static abstract class BaseHolder<T> extends BaseRecyclerViewAdapter.BaseViewHolder<ItemEntity<T>> {
        public BaseHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class CardHolder extends BaseHolder<CardBean> implements ViewX.OnClickRestrictedListener {
        public final ImageView logoImage;
        public final TextView labelText;
        public final ImageView checkImage;

        public CardHolder(@NonNull View itemView) {
            super(itemView);
            logoImage = itemView.findViewById(R.id.card_logo_img);
            labelText = itemView.findViewById(R.id.card_label_tv);
            checkImage = itemView.findViewById(R.id.card_check_img);
            // set item click listener.
            ViewX.setOnClickRestrictedListener(this, itemView);
        }

        @Override
        public void onClickRestricted(View v) {
            int index = getAdapterPosition();
            ItemEntity<?> item = getData().get(index);
            // The selection is updated before the listener runs, so the listener already sees the
            // new selectedEntity.
            selectedEntity.set(item);
            ObjectX.safeRun(getItemClickListener(), listener -> listener.onItemClick(index, item));
        }

        @Override
        public void bind(@NonNull ItemEntity<CardBean> data, @NonNull OnItemClickListener<ItemEntity<CardBean>> listener, int position) {
            // The row is made non-clickable only when the card is both unusable and a credit card.
            // For example, an unusable debit card can still be tapped, but an unusable credit card
            // cannot.
            CardBean item = data.getValue();
            // load bank image.
            imageLoader.load(logoImage, item.getBankLogoUrl(),
                    R.drawable.wbx_sdk_icon_def_bank_card, R.drawable.wbx_sdk_icon_placeholder_bank_card);
            // set clickable state.
            itemView.setClickable(item.isUsable() || CardType.CREDIT_CARD != item.getBankCardType());
            // set label color.
            labelText.setTextColor(Color.parseColor(item.isUsable() ? "#333333" : "#c3c3c3"));
            // set checked status.
            ViewX.visibleOrGone(checkImage, data.equals(selectedEntity.get()));
            // set label text.
            NetworkInfo activeNetworkInfo = WbxNetwork.getInstance().getConnectivityManager().getActiveNetworkInfo();
            // Connectivity is read at bind time, so the label reflects the network state as of the
            // last rebind, such as the one after a selection change.
            boolean isNetworkConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
            // Which label text the CardBean gives depends on this connected flag.
            labelText.setText(item.getLabelName(getContext(), isNetworkConnected));
        }
    }

    public class UseNewCardHolder extends BaseHolder<Integer> implements ViewX.OnClickRestrictedListener {

        public UseNewCardHolder(@NonNull View itemView) {
            super(itemView);
            // Registered once per holder, so it survives rebinding to other rows.
            ViewX.setOnClickRestrictedListener(this, itemView);
        }

        /**
         * Nothing to bind; the row's content comes entirely from its layout.
         */
        @Override
        public void bind(@NonNull ItemEntity<Integer> data,
                         @NonNull OnItemClickListener<ItemEntity<Integer>> listener, int pos) {
        }

        @Override
        public void onClickRestricted(View v) {
            NetworkInfo activeNetworkInfo = WbxNetwork.getInstance().getConnectivityManager().getActiveNetworkInfo();
            boolean isNetworkConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
            // When offline, the selection stays as it is, the listener is not called, and only a
            // toast is shown.
            if (isNetworkConnected) {
                int index = getAdapterPosition();
                ItemEntity<?> item = getData().get(index);
                // Clearing to null hides every check mark, because no entity equals null.
                selectedEntity.set(null);
                ObjectX.safeRun(getItemClickListener(), listener -> listener.onItemClick(index, item));
            } else {
                AndroidX.showToast(getContext(), R.string.wbx_sdk_network_abnormal, 1);
            }
        }
    }
}
