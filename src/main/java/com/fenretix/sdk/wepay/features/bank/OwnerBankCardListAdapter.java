/*
 * RecyclerView adapter that draws each CardBean as a card with a bank logo, a background image, a
 * name, a type and a card number cut to fit. Binding sets text and starts the image loads at once.
 * It then defers two layout-dependent steps through post: first it caps the name and type widths
 * from the background's measured width, then it picks how much of the card number fits. Long
 * presses go to the item listener with the card at the holder's current position.
 */
package com.fenretix.sdk.wepay.features.bank;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.network.WbxImageLoader;
import com.fenretix.sdk.wepay.widget.BaseRecyclerViewAdapter;

public class OwnerBankCardListAdapter extends BaseRecyclerViewAdapter<CardBean, OwnerBankCardListAdapter.MyHolder> {

    public final WbxImageLoader imageLoader;

    public OwnerBankCardListAdapter(WbxImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyHolder(parent);
    }

    public final class MyHolder extends BaseViewHolder<CardBean> {

        public MyHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.wbx_sdk_item_card_rl, parent, false));
        }

        @Override
        public void bind(@NonNull CardBean object, @NonNull OnItemClickListener<CardBean> listener, int position) {
            final View background = itemView.findViewById(R.id.bg);
            final ImageView iv = itemView.findViewById(R.id.iv);
            final TextView label = itemView.findViewById(R.id.name);
            final TextView desc = itemView.findViewById(R.id.type);
            final TextView stars = itemView.findViewById(R.id.card_number);
            imageLoader.load(iv, object.getBankLogoUrl(),
                    R.drawable.wbx_sdk_icon_def_bank_card,
                    R.drawable.wbx_sdk_icon_placeholder_bank_card);
            imageLoader.load(background,
                    object.getBankLogoBackgroundUrl(), 0.0f,
                    R.drawable.wbx_sdk_shape_bg_def_bank_card,
                    R.drawable.wbx_sdk_icon_bank_card_placeholder_background);
            desc.setText(object.getBankCardTypeDesc());
            // Posted so it runs after layout, when the background has a measured width.
            background.post(() -> limitTextWidths(background, label, desc, stars, object));
            label.setText(object.getBankName());
            // Only long clicks reach the item listener.
            itemView.setOnLongClickListener((v) -> handleLongClick(listener, v));
        }

        private boolean handleLongClick(OnItemClickListener<CardBean> listener, View view) {
            final int adapterPosition = getAdapterPosition();
            // With NO_POSITION, such as while the holder is being removed, it returns false so the
            // long click is not consumed.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return false;
            }
            // Looks up the card by the current adapter position rather than the position given at
            // bind time.
            listener.onItemClick(adapterPosition, getData().get(adapterPosition));
            return true;
        }

        private void limitTextWidths(View v, TextView label, TextView desc, TextView stars, CardBean object) {
            // 40% of the background width. For example, 1000 px gives a 400 px cap for the name
            // and type.
            final int mw = (int) (v.getMeasuredWidth() * 0.4);
            label.setMaxWidth(mw);
            desc.setMaxWidth(mw);
            // Posted again so the card number view is measured after the width caps have taken
            // effect.
            stars.post(() -> ellipsizeCardNumber(stars, object));
        }

        // Shows the longest tail of the card number that fits into the view.
        private void ellipsizeCardNumber(TextView stars, CardBean object) {
            String str = object.getBankCardNumberDesc();
            final Paint paint = stars.getPaint();
            // Usable width excludes the horizontal padding.
            final float width = stars.getMeasuredWidth() - stars.getPaddingLeft() - stars.getPaddingRight();
            if (paint.measureText(str) <= width) {
                stars.setText(str);
                return;
            }
            // Walks the start index down from the end. Each step measures a suffix one character
            // longer, and targetIndex keeps the start of the longest suffix that still fits.
            int index = str.length();
            int targetIndex = 0;
            while (index > 0) {
                // For a 14-character string where six characters fit, indices 14 down to 8 fit and
                // index 7 breaks, so substring(8) is shown. If even the last character does not
                // fit, the empty suffix at index length is shown.
                if (paint.measureText(str.substring(index)) > width)
                    break;
                targetIndex = index--;
            }
            stars.setText(str.substring(targetIndex));
        }
    }

}
