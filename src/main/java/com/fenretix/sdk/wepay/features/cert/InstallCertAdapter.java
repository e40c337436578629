/*
 * A RecyclerView adapter whose data mixes CertItemBean rows (type 0) with any other object, which
 * is rendered as a footer row (type 1). Footer visibility is kept in bottomFooterVisible and
 * applied when the footer is bound. setBottomFooterVisible rebinds only the last position, which
 * assumes the footer is the final element. Content rows forward their disable-button click to
 * itemClickListener with the adapter position and the bean.
 */
package com.fenretix.sdk.wepay.features.cert;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CertItemBean;
import com.fenretix.sdk.wepay.widget.BaseRecyclerViewAdapter;
import com.fenretix.utils.extentions.ViewX;

public class InstallCertAdapter extends BaseRecyclerViewAdapter<Object, BaseRecyclerViewAdapter.BaseViewHolder<?>> {

    public boolean bottomFooterVisible;
    public InstallCertAdapter.OnItemClickListener itemClickListener;

    @Override
    public int getItemViewType(int position) {
        final Object element = getData().get(position);
        // Any element that is not a CertItemBean, such as the placeholder Object added by the
        // activity, gets type 1.
        return element instanceof CertItemBean ? 0 : 1;
    }

    public void setBottomFooterVisible(final boolean visible) {
        bottomFooterVisible = visible;
        // Rebinds only the last row, so the flag reaches the footer only if the footer is last.
        notifyItemChanged(getItemCount() - 1);
    }

    @NonNull
    @Override
    public BaseViewHolder<?> onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        BaseViewHolder<?> holder;
        if (viewType == 0) {
            holder = new InstallCertAdapter.ContentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wbx_sdk_item_cert_devices, parent, false));
        } else {
            holder = new InstallCertAdapter.BottomFooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wbx_sdk_item_bottom_footer, parent, false));
        }
        return holder;
    }

    public void setOnItemClickListener(InstallCertAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class ContentHolder extends BaseViewHolder<CertItemBean> implements ViewX.OnClickRestrictedListener {

        public final TextView titleTv;
        public final TextView subtitleTv;
        public final View divider;

        public ContentHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title_tv);
            subtitleTv = itemView.findViewById(R.id.subtitle_tv);
            final Button button = itemView.findViewById(R.id.disable_btn);
            divider = itemView.findViewById(R.id.line);
            // Only the disable button reacts to clicks, not the whole row. The listener is set
            // once, when the holder is created.
            ViewX.setOnClickRestrictedListener(this, button);
        }

        @Override
        public void bind(@NonNull final CertItemBean certItemBean, @NonNull final BaseRecyclerViewAdapter.OnItemClickListener<CertItemBean> onItemClickListener, final int position) {
            titleTv.setText(certItemBean.getDeviceDesc());
            subtitleTv.setText(certItemBean.getOsVersion());
            // The divider is hidden only on the final adapter row. With [a, b, footer], row b at
            // position 1 still shows its divider because the last position is 2.
            final boolean notLastPosition = position != InstallCertAdapter.this.getItemCount() - 1;
            ViewX.visibleOrGone(divider, notLastPosition);
        }

        @Override
        public void onClickRestricted(final View v) {
            // Clicks on a row that is no longer bound to a position are ignored. The cast holds
            // because only content rows carry this listener.
            final int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            if (null != itemClickListener) {
                itemClickListener.onItemClick(adapterPosition, (CertItemBean) InstallCertAdapter.this.getData().get(adapterPosition));
            }
        }
    }

    public class BottomFooterHolder extends BaseViewHolder<Object> {

        public BottomFooterHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bind(@NonNull final Object o, @NonNull final BaseRecyclerViewAdapter.OnItemClickListener<Object> onItemClickListener, final int position) {
            // The whole footer view is shown or hidden from the flag each time it is bound.
            ViewX.visibleOrGone(itemView, bottomFooterVisible);
        }
    }

    /**
     * Receives the clicked row's position and certificate; InstallCertActivity implements it to
     * open the disable dialog.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, CertItemBean item);
    }
}
