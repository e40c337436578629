/*
 * Runs the bank-selection step that binds a card without the user typing its number. When the
 * evoke data's check-password type is BIND_BANK_CARD, view setup builds the list and asks the
 * presenter for banks; if the load fails, it switches to the manual card-number layout instead.
 * Loaded banks go into bankListState, and its callback updateBankList adds rows to BankAdapter,
 * including a MORE row that later expands the rest of the list. Tapping a bank pushes the
 * NONE_NUMBER_ADD_BANK_CARD business. A receiver registered from create to destroy takes the bind
 * result and moves on to BIND_BANK_CARD_QUERY.
 */
package com.fenretix.sdk.wepay.features.bank;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.NoneCardNumberBankBean;
import com.fenretix.sdk.wepay.domain.bean.NoneCardNumberBankListBean;
import com.fenretix.sdk.wepay.domain.bean.OneStepBindBankCardResultBean;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.biz.bo.CurrentPaymentData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokePlusData;
import com.fenretix.sdk.wepay.network.WbxImageLoader;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxActivityLifecycleDelegateAdapter;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxControllerActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxControllerActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxNotifyActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxNotifyActivityDelegateImpl;
import com.fenretix.sdk.wepay.widget.BaseRecyclerViewAdapter;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.property.Delegates;
import com.fenretix.utils.staruct.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddBankCardNoneCardNumberDelegateImpl extends WbxActivityLifecycleDelegateAdapter
        implements AddBankCardNoneCardNumberDelegate, BaseRecyclerViewAdapter.OnItemClickListener<NoneCardNumberBankBean> {

    public Activity activity;
    public AddBankCardPresenter presenter;
    public Size screenSize;

    public LinearLayoutCompat addBankLayout;
    public TextView addBankLabel;
    public RecyclerView bankRecyclerView;

    public WbxImageLoader imageLoader;
    public BankAdapter bankAdapter;
    public ArrayList<NoneCardNumberBankBean> banks;
    /**
     * Starts as an empty list. Each new value is handed to updateBankList, which appends rows
     * instead of replacing the adapter data.
     */
    public final Delegates<List<NoneCardNumberBankBean>> bankListState =
            new Delegates<>(new ArrayList<>(), this::updateBankList);
    /**
     * Set when a bank row launches the next business and cleared by resetItemClick, so a second
     * tap cannot push a second business.
     */
    public boolean itemClickPending;
    /**
     * Created with the delegate so its onReceive can reach the delegate's injected bundle and
     * controller delegates.
     */
    public final AddBankCardNoneCardNumberReceiver receiver = new AddBankCardNoneCardNumberReceiver(this);
    @InjectDelegate(AddBankCardNeedBankNumberDelegateImpl.class)
    private AddBankCardNeedBankNumberDelegate mAddBankCardNeedBankNumberDelegate;
    @InjectDelegate(WbxNotifyActivityDelegateImpl.class)
    private WbxNotifyActivityDelegate mWbxNotifyActivityDelegate;
    @InjectDelegate(WbxBundleActivityDelegateImpl.class)
    private WbxBundleActivityDelegate mWbxBundleActivityDelegate;
    @InjectDelegate(WbxControllerActivityDelegateImpl.class)
    private WbxControllerActivityDelegate mWbxControllerActivityDelegate;

    @Override
    public void setPresenter(AddBankCardPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Only the new list is used. When newList.size() equals the number of loaded banks, the else
     * branch runs even if the adapter is empty, and currentBankCardCount of 0 puts the rows at
     * index 0.
     */
    private void updateBankList(List<NoneCardNumberBankBean> ignore, List<NoneCardNumberBankBean> newList) {
        int currentBankCardCount = bankAdapter.getData().size();
        final int total = banks != null ? banks.size() : 0;
        // The first batch is the case where banks exist, the adapter is still empty, and the batch
        // does not hold every bank, so a MORE row is needed for the rest.
        final boolean asFirstTime = total > 0 && currentBankCardCount == 0 && newList.size() != total;
        if (asFirstTime) {
            NoneCardNumberBankBean item = BankAdapter.moreItem;
            // Counts the banks not yet shown. Example: 20 banks, an empty adapter and a batch of 5
            // give 20 - 0 - 5 = 15.
            String tip = String.format(Locale.CHINA, "(剩余%d家银行可供查看)", banks.size() - currentBankCardCount - newList.size());
            item.setMoreTip(tip);
            // The single shared moreItem is appended to the batch itself, so it becomes the last
            // row.
            newList.add(item);
            bankAdapter.addItemsToLast(newList);
            bankAdapter.notifyItemRangeInserted(0, newList.size());
        } else {
            // When rows already exist, the last one is taken to be the MORE row, and the new banks
            // go in front of it.
            bankAdapter.addItemsToIndex(currentBankCardCount - (currentBankCardCount > 0 ? 1 : 0), newList);
            // Start of the inserted range, reported before any removal. Example: 6 rows before
            // (5 banks plus MORE) gives 6 - 1 = 5.
            bankAdapter.notifyItemRangeInserted(currentBankCardCount - (currentBankCardCount > 0 ? 1 : 0), newList.size());
            // Once the adapter holds at least one row per bank, every bank is shown and any MORE
            // row is taken out. Example: 20 banks, with 5 banks plus MORE already shown and 15
            // inserted, give 21 rows, and MORE at index 20 is removed.
            List<NoneCardNumberBankBean> allData = bankAdapter.getData();
            final List<Integer> indexArray = new ArrayList<>();
            if (allData.size() >= banks.size()) {
                for (int i = 0; i < allData.size(); i++) {
                    NoneCardNumberBankBean bean = allData.get(i);
                    if (bean.getItemType() == NoneCardNumberBankBean.ItemType.MORE) {
                        indexArray.add(i);
                    }
                }
                List<Integer> reversed = ListX.reversed(indexArray);
                // Walking the reversed list from its end visits the collected indices in their
                // original ascending order. Each removal is reported to the RecyclerView as it
                // happens.
                for (int i = reversed.size() - 1; i > -1; i--) {
                    Integer index = reversed.get(i);
                    bankAdapter.removeItem(index);
                    bankAdapter.notifyItemRemoved(index);
                }
            }
        }
    }

    /**
     * Passed as the response callback for the launched business. It only clears the pending flag,
     * so another bank can be tapped; the activity argument is not read.
     */
    private void resetItemClick(Activity activity) {
        itemClickPending = false;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        this.activity = activity;
        screenSize = AndroidX.getScreenSize();
        // The action is scoped by package name, so it matches only what is sent for this app's
        // package.
        String action = activity.getPackageName() + AddBankCardNoneCardNumberReceiver.ACTION_ADD_BANK_CARD_NONE_CARD_NUMBER;
        // API 33 and later accept an export flag. RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, new IntentFilter(action));
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Pairs with the registration in onActivityCreated. imageLoader is only created when the
        // list is built, so it can still be null here.
        activity.unregisterReceiver(receiver);
        ObjectX.safeRun(imageLoader, WbxImageLoader::cancel);
        this.activity = null;
    }

    @Override
    public void onActivityInitView(@NonNull Activity activity) {
        // These views must be found before onActivityInitViewData, which uses addBankLabel and
        // bankRecyclerView.
        addBankLayout = activity.findViewById(R.id.webox_none_card_number_add_bank_ll);
        addBankLabel = activity.findViewById(R.id.webox_none_card_number_add_bank_tv);
        bankRecyclerView = activity.findViewById(R.id.webox_none_card_number_bank_rv);
    }

    @Override
    public void onActivityInitViewData(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        CheckPasswordType checkPwdType = mWbxBundleActivityDelegate.getEvoke().getCheckPwdType();
        boolean isBindNoneCardNumber = checkPwdType == CheckPasswordType.BIND_BANK_CARD;
        // For any other password type, the label is hidden and no adapter, image loader or request
        // is created, so bankAdapter stays null.
        if (!isBindNoneCardNumber) {
            ViewX.gone(addBankLabel);
            return;
        }
        bankRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        bankRecyclerView.setItemAnimator(new CustomItemAnimator());
        bankRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                try {
                    RecyclerView.Adapter<?> adapter = parent.getAdapter();
                    if (adapter == null) {
                        return;
                    }
                    int itemCount = adapter.getItemCount();
                    if (itemCount == 0) {
                        return;
                    }
                    // Only the last adapter position gets an offset. Every other row is reset to
                    // zero because RecyclerView reuses the Rect.
                    final int lastItemPosition = parent.getChildAdapterPosition(view);
                    outRect.set(0, 0, 0, 0);
                    if (lastItemPosition == (itemCount - 1)) {
                        // Bottom space of one sixth of the screen height, e.g. 1920 px high gives
                        // 320 px.
                        outRect.bottom = screenSize.getHeight() / 6;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The loader is kept in the field so onActivityDestroyed can cancel its pending loads.
        bankAdapter = new BankAdapter(imageLoader = new WbxImageLoader(activity));
        bankAdapter.setItemClickListener(this);
        bankRecyclerView.setAdapter(bankAdapter);
        // The presenter reports success with the bank list bean and failure with no argument.
        presenter.onHttpListBanks(this::onBankListLoaded, this::onBankListFailed);
    }

    /**
     * Hands input over to the card-number delegate and hides the label shown for the bank list.
     */
    private void showManualInput() {
        mAddBankCardNeedBankNumberDelegate.showManualInputCardNumberLayout();
        ViewX.gone(addBankLabel);
    }

    private void updateAddBankVisibility() {
        // The label shows only when at least one bank came back; it stays hidden for an empty
        // list.
        ViewX.visibleOrGone(addBankLabel, !banks.isEmpty());
    }

    private void onBankListLoaded(NoneCardNumberBankListBean bean) {
        // Takes a copy of the response's banks. Later batches, such as a MORE click, are cut from
        // this copy.
        banks = new ArrayList<>(bean.getBanks());
        AndroidX.runOnUiThread(this::updateAddBankVisibility, true);
        // The item count must be set before rows are inserted, because animateAdd takes each
        // position modulo this count.
        RecyclerView.ItemAnimator itemAnimator = bankRecyclerView.getItemAnimator();
        if (itemAnimator instanceof CustomItemAnimator) {
            ((CustomItemAnimator) itemAnimator).setNewItemCount(banks.size());
        }
        // Setting the state calls updateBankList with the new list.
        bankListState.set(ListX.subList(banks, 0, banks.size()));
    }

    private void onBankListFailed() {
        AndroidX.runOnUiThread(this::showManualInput, true);
    }

    /**
     * Adapter positions come from the holders' click handlers, taken at the moment of the click.
     */
    @Override
    public void onItemClick(int position, NoneCardNumberBankBean bean) {
        // A MORE click loads the banks from the MORE row's position onward. Example: MORE at
        // position 5 of 20 banks loads banks 5 to 19, and updateBankList then inserts them in
        // front of it.
        if (bean.getItemType() == NoneCardNumberBankBean.ItemType.MORE) {
            ((CustomItemAnimator) bankRecyclerView.getItemAnimator()).setNewItemCount(banks.size());
            bankListState.set(ListX.subList(banks, position, banks.size()));
        } else if (bean.getItemType() == NoneCardNumberBankBean.ItemType.CONTENT) {
            if (itemClickPending) {
                return;
            }
            itemClickPending = true;
            // The activity's hash code makes the response action specific to this activity
            // instance, and the response intent is tied to resetItemClick.
            String action = activity.getPackageName() + ".ACTION_ACTIVITY_RESPONSE_" + activity.hashCode();
            Intent intent = mWbxNotifyActivityDelegate.responseIntent(action, this::resetItemClick)
                    .putExtra("KEY_BEAN", (Parcelable) bean);
            EvokeData evoke = mWbxBundleActivityDelegate.getEvoke();
            EvokePlusData evokePlusData = evoke.getPlus();
            // The response intent and its bean go into copies of the plus data and evoke under the
            // field names "extras" and "plus", and the copied evoke is what gets pushed.
            evokePlusData = evokePlusData.copy(MapX.toMap(new Pair[]{new Pair<>("extras", intent)}));
            evoke = evoke.copy(MapX.toMap(new Pair[]{new Pair<>("plus", evokePlusData)}));
            // Pushes the business with the changed evoke, then moves on to that same business
            // code.
            mWbxControllerActivityDelegate.pushBusiness(EvokeCode.NONE_NUMBER_ADD_BANK_CARD, evoke)
                    .nextBusiness(EvokeCode.NONE_NUMBER_ADD_BANK_CARD);
        }
    }

    /**
     * Fades and slides addBankLayout in or out together. Showing waits 300 ms; hiding starts at
     * once. Both run for 300 ms.
     */
    @Override
    public Animator generateAnimation(boolean show, Animator.AnimatorListener listener) {
        AnimatorSet animatorSet = new AnimatorSet();
        // The slide distance is half the screen width, e.g. 540 px on a 1080 px wide screen,
        // although the motion is vertical.
        int halfScreenWidth = screenSize.getWidth() >> 1;
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setStartDelay(show ? 300L : 0L);
        animatorSet.setDuration(300L);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Sets the starting alpha and makes the layout visible before it animates, then
                // passes each event on to the caller's listener when one is given.
                addBankLayout.setAlpha(show ? 0f : 1f);
                ViewX.visible(addBankLayout);
                ObjectX.safeRun(listener, x -> x.onAnimationStart(animation));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled show leaves the layout gone, and a cancelled hide leaves it visible.
                ViewX.visibleOrGone(addBankLayout, !show);
                ObjectX.safeRun(listener, y -> y.onAnimationCancel(animation));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the layout stays only if it was being shown.
                ViewX.visibleOrGone(addBankLayout, show);
                ObjectX.safeRun(listener, x -> x.onAnimationEnd(animation));
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
                ObjectX.safeRun(listener, x -> x.onAnimationRepeat(animation));
            }
        });
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(addBankLayout, "alpha", show ? 0f : 1f, show ? 1f : 0f);
        // Showing slides up from the offset to 0; hiding slides down from 0 to the offset.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(addBankLayout, "translationY", show ? halfScreenWidth : 0, show ? 0 : halfScreenWidth);
        animatorSet.playTogether(alphaAnimator, translationAnimator);
        return animatorSet;
    }

    /**
     * Receives the one-step bind result sent under the package-scoped action and sends the flow on
     * to the bind query.
     */
    public static final class AddBankCardNoneCardNumberReceiver extends BroadcastReceiver {

        public static final String ACTION_ADD_BANK_CARD_NONE_CARD_NUMBER = ".ACTION_ADD_BANK_CARD_NONE_CARD_NUMBER";
        /**
         * The extra's key is the result bean's fully qualified class name. Intents without it are
         * ignored.
         */
        private static final String KEY_RESULT_BEAN_NAME = "com.fenretix.sdk.wepay.domain.bean.OneStepBindBankCardResultBean";

        public final AddBankCardNoneCardNumberDelegateImpl delegate;

        public AddBankCardNoneCardNumberReceiver(AddBankCardNoneCardNumberDelegateImpl delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra(KEY_RESULT_BEAN_NAME)) {
                // API 33 and later use the typed getParcelableExtra; older levels use the untyped
                // form.
                OneStepBindBankCardResultBean resultBean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? intent.getParcelableExtra(KEY_RESULT_BEAN_NAME, OneStepBindBankCardResultBean.class)
                        : intent.getParcelableExtra(KEY_RESULT_BEAN_NAME);
                if (resultBean != null) {
                    EvokeData evoke = delegate.mWbxBundleActivityDelegate.getEvoke();
                    CurrentPaymentData currentPaymentData = evoke.getPlus().getCurrentPaymentData();
                    // The bind card id goes into a copy of the current payment data. The change is
                    // then copied up through the plus data and the evoke, because each level is
                    // replaced through copy instead of changed in place.
                    currentPaymentData = currentPaymentData.copy(MapX.toMap(new Pair[]{new Pair<>("bindCardId", resultBean.getBindCardId())}));
                    EvokePlusData plusData = evoke.getPlus();
                    plusData = plusData.copy(MapX.toMap(new Pair[]{new Pair<>("currentPaymentData", currentPaymentData)}));
                    evoke = evoke.copy(MapX.toMap(new Pair[]{new Pair<>("plus", plusData)}));
                    // The branch evoke is updated before nextBusiness, so the query step sees the
                    // new bindCardId.
                    delegate.mWbxBundleActivityDelegate.updateBranchEvokeData(evoke);
                    delegate.mWbxControllerActivityDelegate.nextBusiness(EvokeCode.BIND_BANK_CARD_QUERY);
                } else {
                    // An extra present but holding no bean is treated as a failed bind and shown
                    // as a toast.
                    AndroidX.showToast(context, R.string.wbx_sdk_binding_failed_without_card_number);
                }
            }
        }
    }

    /**
     * Drives the list's row animations: rows slide and fade in on a stagger, moves fade in, and
     * removals take no time.
     */
    public static class CustomItemAnimator extends DefaultItemAnimator {

        public int newItemCount = 0;

        public CustomItemAnimator() {
            setAddDuration(100L);
            setMoveDuration(100L);
            // A zero remove duration makes the MORE row disappear at once when it is removed.
            setRemoveDuration(0L);
        }

        @Override
        public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(holder.itemView, "alpha", 0f, 1f);
            alpha.setDuration(getMoveDuration());
            alpha.start();
            return true;
        }

        @Override
        public boolean animateAdd(RecyclerView.ViewHolder holder) {
            // Staggers new rows by 25 ms per position, taken modulo newItemCount, which must be
            // non-zero before any add. Example: position 7 with 20 banks waits 175 ms.
            long delay = (holder.getAdapterPosition() % newItemCount) * 25L;
            View itemView = holder.itemView;
            long duration = getAddDuration();
            // The row stays invisible during the start delay. The alpha listener shows it when
            // fading begins, then removes itself.
            ViewX.invisible(itemView);
            float startX = itemView.getTranslationX() * 1.5f;
            // Rows rise from one and a half times their measured height below their place.
            // Horizontal start is 1.5 times the current translation, which stays 0 when none is
            // set.
            float startY = itemView.getMeasuredHeight() * 1.5f;
            ObjectAnimator translationX = ObjectAnimator.ofFloat(itemView, "translationX", startX, 0);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(itemView, "translationY", startY, 0);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(itemView, "alpha", 0f, 1f);
            alpha.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    animator.removeAllListeners();
                    ViewX.visible((View) ((ObjectAnimator) animator).getTarget());
                }
            });
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(translationX, translationY, alpha);
            animatorSet.setDuration(duration);
            animatorSet.setStartDelay(delay);
            animatorSet.start();
            // The default animator still records the add alongside the set started here.
            return super.animateAdd(holder);
        }

        public void setNewItemCount(int newItemCount) {
            this.newItemCount = newItemCount;
        }
    }

    /**
     * Holds bank rows plus the MORE, padding and empty rows, and binds each type to its own
     * holder.
     */
    public static final class BankAdapter extends BaseRecyclerViewAdapter<NoneCardNumberBankBean, BankAdapter.BaseViewHolder> {

        /**
         * One shared instance across all adapters. Its tip text is overwritten on each first
         * batch.
         */
        public static final NoneCardNumberBankBean moreItem = new NoneCardNumberBankBean(NoneCardNumberBankBean.ItemType.MORE);
        public final WbxImageLoader imageLoader;

        public BankAdapter(WbxImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            // Automatic data-set refreshes are turned off because updateBankList reports each
            // insert and removal itself.
            setAllowAutoNotifyDataSetChanged(false);
        }

        @Override
        public long getItemId(int position) {
            List<NoneCardNumberBankBean> allData = getData();
            // Ids come from each bean's hash code, with -1 when there is no data.
            return allData.size() == 0 ? -1L : allData.get(position).hashCode();
        }

        @Override
        public int getItemViewType(int position) {
            List<NoneCardNumberBankBean> allData = getData();
            // View types are the item type's enum ordinal, or 0 with no data.
            return allData.size() == 0 ? 0 : allData.get(position).getItemType().ordinal();
        }

        @NonNull
        @Override
        public BankAdapter.BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (NoneCardNumberBankBean.ItemType.PADDING_BOTTOM.ordinal() == viewType) {
                return new PaddingBottomHolder(parent);
            } else if (NoneCardNumberBankBean.ItemType.CONTENT.ordinal() == viewType) {
                return new ContentHolder(parent);
            } else if (NoneCardNumberBankBean.ItemType.MORE.ordinal() == viewType) {
                return new MoreHolder(parent);
            } else {
                // Any ordinal not matched above gets the empty layout.
                return new EmptyHolder(parent);
            }
        }

        public abstract static class BaseViewHolder extends BaseRecyclerViewAdapter.BaseViewHolder<NoneCardNumberBankBean> {

            public BaseViewHolder(@NonNull View itemView) {
                super(itemView);
            }

            /**
             * Does nothing by default, so holders without their own binding, such as EmptyHolder,
             * show their layout unchanged.
             */
            @Override
            public void bind(@NonNull NoneCardNumberBankBean data, @NonNull BaseRecyclerViewAdapter.OnItemClickListener<NoneCardNumberBankBean> listener, int i) {

            }
        }

        public final class MoreHolder extends BaseViewHolder {

            public MoreHolder(@NonNull ViewGroup parent) {
                super(LayoutInflater.from(parent.getContext()).inflate(R.layout.wbx_sdk_item_more, parent, false));
            }

            @Override
            public void bind(@NonNull NoneCardNumberBankBean data, @NonNull BaseRecyclerViewAdapter.OnItemClickListener<NoneCardNumberBankBean> listener, int i) {
                super.bind(data, listener, i);
                TextView moreLabel = itemView.findViewById(R.id.more_tv);
                moreLabel.setText(R.string.wbx_sdk_page_label_see_all);
                TextView tipTv = itemView.findViewById(R.id.tip_tv);
                // With an empty tip, the tip view turns invisible but keeps its space in the row.
                ViewX.visibleOrInvisible(tipTv, !TextUtils.isEmpty(data.getMoreTip()));
                tipTv.setText(data.getMoreTip());
                itemView.setOnClickListener(this::onMoreClick);
            }

            private void onMoreClick(View view) {
                // Reads the position at click time, not the index bound earlier, so shifts after
                // inserts and removals are respected. A MORE row already removed has no position.
                int position = getAdapterPosition();
                // A stale click on a removed MORE row is dropped.
                if (position == RecyclerView.NO_POSITION) return;
                BankAdapter.this.getItemClickListener().onItemClick(position, BankAdapter.this.getData().get(position));
            }
        }

        public final class ContentHolder extends BaseViewHolder {

            public ContentHolder(@NonNull ViewGroup parent) {
                super(LayoutInflater.from(parent.getContext()).inflate(R.layout.wbx_sdk_item_none_card_number_add, parent, false));
            }

            @Override
            public void bind(@NonNull NoneCardNumberBankBean data, @NonNull BaseRecyclerViewAdapter.OnItemClickListener<NoneCardNumberBankBean> listener, int i) {
                super.bind(data, listener, i);
                ImageView bankCardLogo = itemView.findViewById(R.id.bank_card_logo);
                TextView bankCardLabel = itemView.findViewById(R.id.bank_card_label_tv);
                // Loads the bank logo from its URL, with two drawables given as fallbacks.
                BankAdapter.this.imageLoader.load(bankCardLogo, data.getBankLogoUrl(), R.drawable.wbx_sdk_icon_def_bank_card, R.drawable.wbx_sdk_icon_placeholder_bank_card);
                bankCardLabel.setText(data.getBankName());
                itemView.setOnClickListener(this::onContentClick);
            }

            private void onContentClick(View view) {
                // Reads the position at click time, so rows shifted by later inserts report where
                // they are now.
                BankAdapter.this.getItemClickListener().onItemClick(getAdapterPosition(), BankAdapter.this.getData().get(getAdapterPosition()));
            }
        }

        public static final class EmptyHolder extends BaseViewHolder {

            public EmptyHolder(@NonNull ViewGroup parent) {
                super(LayoutInflater.from(parent.getContext()).inflate(R.layout.wbx_sdk_item_empty, parent, false));
            }
        }

        /**
         * A spacer row whose height comes from the bean's padding value.
         */
        public static final class PaddingBottomHolder extends BaseViewHolder {

            public PaddingBottomHolder(@NonNull ViewGroup parent) {
                super(LayoutInflater.from(parent.getContext()).inflate(R.layout.wbx_sdk_item_padding_bottom, parent, false));
            }

            @Override
            public void bind(@NonNull NoneCardNumberBankBean data, @NonNull BaseRecyclerViewAdapter.OnItemClickListener<NoneCardNumberBankBean> listener, int i) {
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                // Layout params are set only when the height changes, which avoids a relayout on
                // each rebind. The same value also sets the bottom padding.
                if (lp.height != data.getPadding()) {
                    lp.height = data.getPadding();
                    itemView.setLayoutParams(lp);
                    itemView.setPadding(0, 0, 0, data.getPadding());
                }
            }
        }
    }
}
