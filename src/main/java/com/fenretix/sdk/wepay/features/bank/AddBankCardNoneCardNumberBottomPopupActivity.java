/*
 * Shows a bottom popup listing the card types one bank offers without a card number. The user
 * picks one, and the choice is sent as a one-step bind request through the presenter. The list is
 * built by copying the held bank bean once per card type and preselecting the first copy, and taps
 * keep exactly one copy selected. A bind result that comes back through onActivityResult is folded
 * into new evoke data. That data is registered for the bind-card query business before the
 * controller moves there. Click handlers are attached in onResume and removed in onPause.
 */
package com.fenretix.sdk.wepay.features.bank;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.NoneCardNumberBankBean;
import com.fenretix.sdk.wepay.domain.bean.NoneCardNumberBankCardTypeBean;
import com.fenretix.sdk.wepay.domain.bean.OneStepBindBankCardResultBean;
import com.fenretix.sdk.wepay.domain.req.OneStepBindBankCardRequestReq;
import com.fenretix.sdk.wepay.features.agreement.AgreementListBottomPopupActivity;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.CurrentPaymentData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokePlusData;
import com.fenretix.sdk.wepay.network.WbxImageLoader;
import com.fenretix.sdk.wepay.platform.app.WbxBizDialogBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.bundle.SaveInstance;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.sdk.wepay.widget.BaseRecyclerViewAdapter;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Supplier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@MixinPresenter(AddBankCardNoneCardNumberPresenterImpl.class)
public class AddBankCardNoneCardNumberBottomPopupActivity extends WbxBizDialogBaseAppCompatActivity
        implements AddBankCardNoneCardNumberBottomPopupView,
        ViewX.OnClickRestrictedListener,
        BaseRecyclerViewAdapter.OnItemClickListener<NoneCardNumberBankBean> {

    /**
     * Draws each card-type bean as a row. The row's bank name and description text is white when
     * selected, and the row loads the remote background for the selected bean.
     */
    public final static class MyAdapter extends BaseRecyclerViewAdapter<NoneCardNumberBankBean, MyAdapter.MyViewHolder> {

        public final WbxImageLoader imageLoader;

        public MyAdapter(WbxImageLoader imageLoader) {
            this.imageLoader = imageLoader;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The parent is handed over as the holder's view; the holder inflates its own row
            // layout into that parent without attaching it.
            return new MyViewHolder(parent);
        }

        public class MyViewHolder extends BaseViewHolder<NoneCardNumberBankBean> implements View.OnClickListener {
            public final float cornerRadius;

            public MyViewHolder(@NonNull View itemView) {
                super(LayoutInflater
                        .from(itemView.getContext())
                        .inflate(R.layout.wbx_sdk_item_checkbox_bank_card_type, (ViewGroup) itemView, false));
                // The 6dp corner radius is computed once per holder and used when loading the
                // selected background.
                this.cornerRadius = AndroidX.dp2px(itemView.getContext(), 6f);
            }

            @Override
            public void onClick(View v) {
                // The listener is looked up at click time. The bean is read from the adapter's
                // current data at getAdapterPosition, so a recycled holder reports the row it
                // shows now.
                OnItemClickListener<NoneCardNumberBankBean> itemClickListener = MyAdapter.this.getItemClickListener();
                if (itemClickListener != null) {
                    int position = getAdapterPosition();
                    itemClickListener.onItemClick(position, MyAdapter.this.getData().get(position));
                }
            }

            @Override
            public void bind(@NonNull NoneCardNumberBankBean data, @NonNull OnItemClickListener<NoneCardNumberBankBean> itemClickListener, int position) {
                ImageView imageView = itemView.findViewById(R.id.wbx_item_img_icon);
                MyAdapter.this.imageLoader.load(
                        imageView,
                        data.getBankLogoUrl(),
                        R.drawable.wbx_sdk_icon_def_bank_card,
                        R.drawable.wbx_sdk_icon_placeholder_bank_card);

                final boolean selected = data.isSelected();
                final int textColor = ContextCompat.getColor(itemView.getContext(),
                        selected ? R.color.wbx_sdk_white : R.color.wbx_sdk_black_3);
                TextView textView = itemView.findViewById(R.id.wbx_item_tv_title);
                textView.setText(data.getBankName());
                textView.setTextColor(textColor);
                textView = itemView.findViewById(R.id.wbx_item_tv_subtitle);
                textView.setText(data.getCardTypeDesc());
                textView.setTextColor(textColor);

                imageView = itemView.findViewById(R.id.wbx_item_img_checkbox);
                imageView.setImageResource(
                        data.isSelected() ? R.drawable.wbx_sdk_icon_check_circle_24 : R.drawable.wbx_sdk_white_round_black_border);

                // Only the selected row loads the remote background with rounded corners and the
                // grey fallback. Other rows are reset to the plain grey drawable, so a recycled
                // view does not keep an earlier selected background.
                String url = data.getBankBackgroundUrl();
                if (data.isSelected()) {
                    MyAdapter.this.imageLoader.load(
                            itemView,
                            url,
                            this.cornerRadius,
                            R.drawable.wbx_sdk_bg_e4e4e4_r6);
                } else {
                    itemView.setBackgroundResource(R.drawable.wbx_sdk_bg_e4e4e4_r6);
                }

                // The holder itself handles the click, using onClick above, rather than the
                // listener passed to bind.
                itemView.setOnClickListener(this);
            }
        }
    }

    @InjectPresenter
    private AddBankCardNoneCardNumberPresenter mPresenter;
    // 持有 bean
    @SaveInstance("KEY_BEAN")
    private NoneCardNumberBankBean mData;

    @InjectDelegate(WbxBizActivityDelegateImpl.class)
    private WbxBizActivityDelegate mWbxBizActivityDelegate;

    public FrameLayout contentFrame;
    public ImageButton closeButton;
    public TextView agreementTipView;
    public RecyclerView bankCardList;
    public Button nextButton;

    public WbxImageLoader imageLoader;
    public MyAdapter adapter;
    public ArrayList<NoneCardNumberBankBean> bankList;

    /**
     * Builds one list entry by copying the held bank bean through a map of field names. Only
     * "type" and "cardTypeDesc" are replaced. For example, a bank with two types yields two beans
     * that differ only in those fields.
     */
    private NoneCardNumberBankBean copyWithCardType(final NoneCardNumberBankCardTypeBean typeBean) {
        return mData.copy(MapX.toMap(
                new Pair<>("type", typeBean.getCardType()),
                new Pair<>("cardTypeDesc", typeBean.getCardTypeDesc())
        ));
    }

    @Override
    public Map<String, Supplier<?>> saveInstancePool() {
        return MapX.toMap(
                new Pair<>("KEY_BEAN", () -> getIntent().getParcelableExtra("KEY_BEAN"))
        );
    }

    @Override
    public void finish() {
        super.finish();
        // After finishing, the popup slides out with the fade-out-down animation and gives the
        // screen below no enter animation.
        overridePendingTransition(0, R.anim.wbx_sdk_anim_fade_out_down);
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_popup_bottom_add_bank_card_none_card_number;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This handles only request code 2132, a result that is not cancelled, and an extra stored
        // under the result bean's class name. On API 33 and above, the typed getParcelableExtra
        // overload is used.
        if (2132 == requestCode && RESULT_CANCELED != resultCode && data != null
                && data.hasExtra("com.fenretix.sdk.wepay.domain.bean.OneStepBindBankCardResultBean")) {
            OneStepBindBankCardResultBean resultBean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? data.getParcelableExtra("com.fenretix.sdk.wepay.domain.bean.OneStepBindBankCardResultBean", OneStepBindBankCardResultBean.class)
                    : data.getParcelableExtra("com.fenretix.sdk.wepay.domain.bean.OneStepBindBankCardResultBean");

            // With a result, the evoke data is rebuilt through nested copies. The payment data
            // gets the new bindCardId. The plus data gets that payment data plus an extras intent
            // that carries the old evoke code. The evoke data then gets the new plus data.
            if (resultBean != null) {
                //                1.1 组装 EvokeData
                EvokeData oldEvokeData = getWbxBundle().getEvoke();
                //                      2. 更新 Plus 附加数据
                EvokePlusData plusData = oldEvokeData.getPlus();
                //                         2.1 更新 当前支付数据
                CurrentPaymentData oldCurrentPaymentData = plusData.getCurrentPaymentData();
                CurrentPaymentData newCurrentPaymentData = oldCurrentPaymentData.copy(MapX.toMap(
                        new Pair<>("bindCardId", resultBean.getBindCardId())
                ));
                //                         2.2. 更新其他字段数据
                EvokeCode oldEvokeCode = getWbxBundle().getEvokeCode();
                plusData = plusData.copy(MapX.toMap(
                        new Pair<>("currentPaymentData", newCurrentPaymentData),
                        new Pair<>("extras", new Intent().putExtra("KEY_FROM_EVOKE_CODE", (Parcelable) oldEvokeCode))
                ));
                EvokeData newEvokeData = oldEvokeData.copy(MapX.toMap(
                        new Pair<>("plus", plusData)
                ));

                // 新业务 直接查询
                getWbxBundle().updateEvokeDataOnEvokeCode(EvokeCode.BIND_BANK_CARD_QUERY, newEvokeData);
                // The new evoke data is registered under BIND_BANK_CARD_QUERY first, and only then
                // does the controller move to that business.
                getWbxController().nextBusiness(EvokeCode.BIND_BANK_CARD_QUERY);
            } else {
                AndroidX.showToast(this, R.string.wbx_sdk_binding_failed_without_card_number);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelled is set before closing, so any caller waiting for a result gets
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClickRestricted(View v) {
        // The close button and the framework root content view both dismiss the popup through the
        // same back path.
        if (v == this.closeButton || v == this.contentFrame) {
            onBackPressed();
        } else if (v == this.agreementTipView) {
            AgreementListBottomPopupActivity.toHereForResult(this, -1, new Intent()
                    .putExtra("KEY_BANK_CODE", mData.getBankCode()));
        } else if (v == nextButton) {
            // One bean is selected from onInitViewData onward, because the first is preselected
            // and onItemClick keeps exactly one selected. Its bank code and the enum name of its
            // type go into the request.
            NoneCardNumberBankBean selectedBankItemBean = ListX.find(bankList, NoneCardNumberBankBean::isSelected);
            mPresenter.onHttpOneStepBindBankCard(new OneStepBindBankCardRequestReq(
                    selectedBankItemBean.getBankCode(),
                    selectedBankItemBean.getType().name(),
                    // 无需输入卡编号 返回地址通过接口传入
                    "provider://fenretix-webox-sdk/addBankCard/noneCardNumber/callback"
            ));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The enter animation and allowNullCallback are both set on the injected delegate before
        // the base onCreate runs.
        overridePendingTransition(R.anim.wbx_sdk_anim_fade_in_up, 0);

        this.mWbxBizActivityDelegate.allowNullCallback();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending image loads are cancelled after the base teardown. The loader is only created in
        // onInitViewData.
        ObjectX.safeRun(this.imageLoader, WbxImageLoader::cancel);
    }

    @Override
    public void onInitView() {
        super.onInitView();

        // android.R.id.content is the activity's root content view, so taps on it that no child
        // handles count as dismiss taps.
        this.contentFrame = findViewById(android.R.id.content);
        this.closeButton = findViewById(R.id.webox_btn_close);
        this.agreementTipView = findViewById(R.id.webox_tv_agreement_tip);
        this.bankCardList = findViewById(R.id.webox_rv_bank_card_list);
        this.nextButton = findViewById(R.id.webox_btn_add_bank_next);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);

        // The next button is decorated as enabled from the start, since an item is preselected
        // below.
        this.mWbxBizActivityDelegate.setButtonWidgetDecorationByEnable(this.nextButton, true);

        // 初始化卡种列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        this.bankCardList.setLayoutManager(linearLayoutManager);
        this.bankCardList.addItemDecoration(new RecyclerView.ItemDecoration() {
            private final int itemSpacing = (int) AndroidX.dp2px(16f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                try {
                    //noinspection rawtypes
                    RecyclerView.Adapter adapter = parent.getAdapter();
                    if (adapter == null) {
                        return;
                    }
                    int size = adapter.getItemCount();
                    if (size == 0) {
                        return;
                    }

                    int position = parent.getChildAdapterPosition(view);
                    // Every row gets 16dp on the left and right. Vertically, the first row gets
                    // 8dp below, the last gets 8dp above, and middle rows get 8dp on both sides,
                    // so neighbouring rows end up 16dp apart. A single row is position 0 and only
                    // gets the 8dp bottom.
                    outRect.set(itemSpacing, 0, itemSpacing, 0);
                    if (position == 0) {
                        outRect.bottom = itemSpacing / 2;
                    } else if (position == size - 1) {
                        outRect.top = itemSpacing / 2;
                    } else {
                        outRect.top = itemSpacing / 2;
                        outRect.bottom = itemSpacing / 2;
                    }

                } catch (Exception exception) {
                    // Any failure while computing offsets is logged and leaves outRect as already
                    // set, instead of failing the layout pass.
                    exception.printStackTrace();
                }
            }
        });
        this.imageLoader = new WbxImageLoader(this);
        this.adapter = new MyAdapter(this.imageLoader);
        // The item animator is shared with the card-number-free delegate.
        this.bankCardList.setItemAnimator(new AddBankCardNoneCardNumberDelegateImpl.CustomItemAnimator());
        this.adapter.setItemClickListener(this);
        this.bankCardList.setAdapter(this.adapter);

        List<NoneCardNumberBankCardTypeBean> typeList = mData.getTypeList();
        // Creates one bean per card type of the held bank, then marks the first as selected before
        // handing the list to the adapter.
        bankList = new ArrayList<>(ListX.map(typeList, this::copyWithCardType));
        bankList.get(0).setSelected(true);
        this.adapter.setData(this.bankList);
    }

    @Override
    public void onItemClick(int position, NoneCardNumberBankBean data) {
        // Selection is compared by identity, so only the clicked instance stays selected. The
        // whole list is then set again so every row redraws.
        for (NoneCardNumberBankBean bean : this.bankList) {
            bean.setSelected(data == bean);
        }
        this.adapter.setData(this.bankList);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restricted click handlers are removed from the four views here and attached again in
        // onResume, so taps are handled only while the popup is in the foreground.
        ViewX.setOnClickRestrictedListener(
                null,
                this.closeButton,
                this.contentFrame,
                this.agreementTipView,
                this.nextButton
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(
                this,
                this.closeButton,
                this.contentFrame,
                this.agreementTipView,
                this.nextButton
        );
    }
}
