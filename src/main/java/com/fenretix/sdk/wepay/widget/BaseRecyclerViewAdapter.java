/*
 * Generic RecyclerView adapter that keeps its items in a Delegates holder whose change callback
 * requests notifyDataSetChanged on the UI thread unless auto notification is off. The add methods
 * copy the current list, change the copy and pass it to setData, while the remove methods edit the
 * held list in place. Binding passes each item, the click listener and its position to a
 * BaseViewHolder subclass, and binding the last position can fire a one-shot listener armed by
 * setDataLoaded(true).
 */
package com.fenretix.sdk.wepay.widget;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.utils.PLogUtil;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.property.Delegates;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 将RecyclerView.Adapter封装一下
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends BaseRecyclerViewAdapter.BaseViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final Delegates<List<T>> mCollectionDelegate;
    private OnItemClickListener<T> mItemClickListener;
    private OnDataFullyLoadedListener mOnDataFullyLoadedListener;
    private boolean isDataLoaded;
    /**
     * Read inside the delegate callback on each change, so turning it off stops the refresh for
     * later setData calls until it is turned on again.
     */
    private boolean allowAutoNotifyDataSetChanged = true;

    public BaseRecyclerViewAdapter() {
        this.mCollectionDelegate = new Delegates<>(new ArrayList<>(), (oldData, newData) -> {
            if (allowAutoNotifyDataSetChanged)
                AndroidX.runOnUiThread(this::notifyDataSetChanged);
        });
        // Starts as a no-op so bind always gets a non-null listener, as its @NonNull parameter
        // requires.
        this.mItemClickListener = (position, data) -> {
        };
        this.isDataLoaded = false;
    }

    public void addItemToLast(T data) {
        List<T> list = new ArrayList<>(getData());
        list.add(data);
        setData(list);
    }

    public void addItemsToIndex(int index, List<T> data) {
        List<T> list = new ArrayList<>(getData());
        // addAll throws IndexOutOfBoundsException when index is below 0 or above the size; an
        // index equal to the size appends.
        list.addAll(index, data);
        setData(list);
    }

    public void addItemsToLast(List<T> data) {
        List<T> list = new ArrayList<>(getData());
        list.addAll(data);
        setData(list);
    }

    public List<T> getData() {
        return mCollectionDelegate.get();
    }

    public OnItemClickListener<T> getItemClickListener() {
        return mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    public void removeItem(int index) {
        List<T> list = getData();
        // Only the empty list is guarded; an index outside 0 to size-1 on a non-empty list still
        // throws.
        if (list.size() > 0) {
            list.remove(index);
        }
    }

    public void removeLastItem() {
        List<T> list = getData();
        if (list.size() > 0) {
            list.remove(list.size() - 1);
        }
    }

    public void setAllowAutoNotifyDataSetChanged(boolean allowAutoNotifyDataSetChanged) {
        this.allowAutoNotifyDataSetChanged = allowAutoNotifyDataSetChanged;
    }

    public void setData(List<T> data) {
        mCollectionDelegate.set(data);
    }

    public void setDataLoaded(boolean dataLoaded) {
        isDataLoaded = dataLoaded;
    }

    public void setItemClickListener(@NonNull OnItemClickListener<T> itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void setOnDataFullyLoadedListener(OnDataFullyLoadedListener onDataFullyLoadedListener) {
        this.mOnDataFullyLoadedListener = onDataFullyLoadedListener;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        try {
            holder.bind(getData().get(position), mItemClickListener, position);
        } catch (Exception e) {
            PLogUtil.w(String.format(Locale.CHINA, "Failed to bind item, error = %s", e.getMessage()));
        }
        // With 5 items this fires when position 4 is bound; because isDataLoaded is cleared at
        // once, the listener runs once per setDataLoaded(true), even if the last row is bound
        // again.
        if (position == getItemCount() - 1) {
            if (isDataLoaded) {
                // Posting to the item view runs the callback after the current bind pass.
                holder.itemView.post(() -> {
                    if (mOnDataFullyLoadedListener != null) {
                        mOnDataFullyLoadedListener.onDataFullyLoaded();
                    }
                });
                isDataLoaded = false;
            }
        }
    }

    public interface OnDataFullyLoadedListener {
        void onDataFullyLoaded();
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int index, T data);
    }

    public static abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

        private final Context mContext;

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            mContext = itemView.getContext();
        }

        public Context getContext() {
            return mContext;
        }

        public abstract void bind(@NonNull T data,
                                  @NonNull OnItemClickListener<T> itemClickListener,
                                  int position);
    }
}
