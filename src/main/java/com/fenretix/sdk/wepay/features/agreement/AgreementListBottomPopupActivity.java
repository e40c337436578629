/*
 * Lists the agreements for a bank code in a bottom popup and opens the tapped one in a web page.
 * onInitViewData starts the query through the presenter and sets up the list's spacing, animator
 * and adapter; the presenter later calls showAgreementList, which moves to the UI thread, toggles
 * the empty tip and fills the adapter. An item tap opens the web activity with a response intent,
 * and the responding flag blocks further taps until that response arrives.
 */
package com.fenretix.sdk.wepay.features.agreement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.AgreementBean;
import com.fenretix.sdk.wepay.features.bank.AddBankCardNoneCardNumberDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.sdk.wepay.platform.app.WbxBizDialogBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxInvisibleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxNotifyActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxNotifyActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.bundle.SaveInstance;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.sdk.wepay.widget.BaseRecyclerViewAdapter;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Supplier;

import java.util.List;
import java.util.Map;

@WbxMixinActivityDelegate({WbxInvisibleActivityDelegateImpl.class, WbxNotifyActivityDelegateImpl.class})
@MixinPresenter(AgreementListPresenterImpl.class)
public class AgreementListBottomPopupActivity extends WbxBizDialogBaseAppCompatActivity implements AgreementListBottomPopupView, ViewX.OnClickRestrictedListener, BaseRecyclerViewAdapter.OnItemClickListener<AgreementBean> {

    // Bank code restored under KEY_BANK_CODE, first read from the intent's string extra in
    // saveInstancePool; sent to the presenter as the channel code.
    @SaveInstance(value = "KEY_BANK_CODE")
    private String mBankCode;
    @InjectPresenter
    private AgreementListPresenter mPresenter;
    @InjectDelegate(WbxNotifyActivityDelegateImpl.class)
    private WbxNotifyActivityDelegate mWbxNotifyActivityDelegate;

    public FrameLayout parentLayout;
    public ImageButton closeButton;
    public TextView tipText;
    public RecyclerView agreementList;
    // True from an item tap until the opened page's response arrives; while set, onItemClick
    // ignores taps.
    public boolean responding;
    public MyAdapter adapter;

    private void queryAgreements() {
        this.mPresenter.onHttpAgreementQuery(this.mBankCode);
    }

    // Copies all extras of the given intent, such as KEY_BANK_CODE, onto the launch intent.
    public static void toHereForResult(Activity activity, int requestCode, Intent intent) {
        activity.startActivityForResult((new Intent(activity, AgreementListBottomPopupActivity.class)).putExtras(intent), requestCode);
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, R.anim.wbx_sdk_anim_fade_out_down);
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_popup_bottom_agreement_list;
    }

    @Override
    public void onClickRestricted(View v) {
        // The close button and the area around the sheet both dismiss it; other views are ignored.
        if(v == this.closeButton || v == this.parentLayout) {
            this.finish();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Here the entry animation is set before super.onCreate.
        this.overridePendingTransition(R.anim.wbx_sdk_anim_fade_in_up, 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onInitView() {
        super.onInitView();
        this.closeButton = this.findViewById(R.id.webox_btn_close);
        this.tipText = this.findViewById(R.id.webox_tv_agreement_tip);
        this.agreementList = this.findViewById(R.id.webox_rv_agreement);
        this.parentLayout = this.findViewById(R.id.parent);
    }

    @Override
    public void onInitViewData(Bundle bundle) {
        super.onInitViewData(bundle);
        // The query is started through AndroidX.runOnUiThread; its result comes back through
        // showAgreementList.
        AndroidX.runOnUiThread(this::queryAgreements, true);
        this.agreementList.setLayoutManager(new LinearLayoutManager(this));
        this.agreementList.addItemDecoration(new RecyclerView.ItemDecoration(){
            // 16dp converted to pixels once when the decoration is created.
            public final int spacing = (int) AndroidX.dp2px(16.0F);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                try {
                    RecyclerView.Adapter adapter = parent.getAdapter();
                    if(adapter == null) {
                        return;
                    }

                    // No adapter or no items leaves outRect untouched.
                    int itemCount = adapter.getItemCount();
                    if(itemCount == 0) {
                        return;
                    }

                    int childAdapterPosition = parent.getChildAdapterPosition(view);
                    // Each item gets the spacing on its left and right; vertical gaps use halves
                    // so neighbouring items add up to one full spacing. With 32 px: first item
                    // bottom 16, middle items 16 above and below, last item 16 above and 32 below.
                    // A single item matches position 0 and gets only the 16 px bottom.
                    outRect.set(this.spacing, 0, this.spacing, 0);
                    if(childAdapterPosition == 0) {
                        outRect.bottom = this.spacing / 2;
                    } else if(childAdapterPosition == --itemCount) {
                        outRect.bottom = this.spacing;
                        outRect.top = this.spacing / 2;
                    } else {
                        outRect.bottom = this.spacing / 2;
                        outRect.top = this.spacing / 2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        this.agreementList.setItemAnimator(new AddBankCardNoneCardNumberDelegateImpl.CustomItemAnimator());
        this.adapter = new MyAdapter();
        this.adapter.setItemClickListener(this);
        this.agreementList.setAdapter(this.adapter);
    }

    @Override
    public void onItemClick(int position, AgreementBean entity) {
        if(!this.responding) {
            this.responding = true;
            // The action is built from the package name and this instance's hashCode; the notify
            // delegate ties it to onResponseReceived and returns the callback intent handed to the
            // web activity.
            String action = this.getPackageName() + ".ACTION_ACTIVITY_RESPONSE_" + this.hashCode();
            Intent callback = this.mWbxNotifyActivityDelegate.responseIntent(action, this::onResponseReceived);
            Navigation.toWbxWebActivity(this, entity.getTitle(), entity.getUrl(), null, callback);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ViewX.setOnClickRestrictedListener(null, new View[]{this.closeButton, this.parentLayout});
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, new View[]{this.closeButton, this.parentLayout});
    }

    @Override
    public Map<String, Supplier<?>> saveInstancePool() {
        return MapX.toMap(new Pair[]{new Pair("KEY_BANK_CODE", (Supplier<Object>) () -> {
            return this.getIntent().getStringExtra("KEY_BANK_CODE");
        })});
    }

    @Override
    public void showAgreementList(List<AgreementBean> agreements) {
        // Posted to the UI thread before the views are touched.
        this.runOnUiThread(() -> this.updateAgreements(agreements));
    }

    private void onResponseReceived(Activity response) {
        // Re-enables item taps once the opened web page responds.
        this.responding = false;
    }

    private void updateAgreements(List<AgreementBean> agreements) {
        // The empty tip is visible only for an empty list; otherwise it is invisible but keeps its
        // space.
        ViewX.visibleOrInvisible(this.tipText, agreements.isEmpty());
        this.adapter.setData(agreements);
    }

    // Adapter whose holders report taps to the listener set with setItemClickListener.
    public static final class MyAdapter extends BaseRecyclerViewAdapter<AgreementBean, MyAdapter.MyViewHolder> {
        @Override
        @NonNull
        public AgreementListBottomPopupActivity.MyAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(parent);
        }

        public class MyViewHolder extends BaseViewHolder<AgreementBean> implements View.OnClickListener {
            public MyViewHolder(@NonNull View parent) {
                // Inflated with the parent for layout params but not attached; the RecyclerView
                // attaches it.
                super(LayoutInflater.from(parent.getContext()).inflate(R.layout.wbx_sdk_item_agreement, (ViewGroup)parent, false));
            }

            @Override
            public void bind(@NonNull AgreementBean entity, @NonNull BaseRecyclerViewAdapter.OnItemClickListener<AgreementBean> listener, int position) {
                ((TextView)this.itemView.findViewById(R.id.tv_agreement_name)).setText(entity.getTitle());
                // The holder handles the click itself and looks the item up by adapter position at
                // click time.
                this.itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                BaseRecyclerViewAdapter.OnItemClickListener<AgreementBean> listener = MyAdapter.this.getItemClickListener();
                if(listener != null) {
                    listener.onItemClick(this.getAdapterPosition(), MyAdapter.this.getData().get(this.getAdapterPosition()));
                }

            }
        }
    }
}
