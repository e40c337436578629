/*
 * Activity for the user's own bank card list. It attaches a RecyclerView to the presenter's
 * adapter and switches between list and placeholder when the presenter asks. The add button pushes
 * a four-step business chain onto the controller, with the evoke data set to the bind-card
 * password type. Back press disposes the controller and reports cancellation, while onCreate
 * itself posts a success callback unless the activity is already finishing. The list is first
 * fetched in onInitViewData and fetched again on every restart.
 */
package com.fenretix.sdk.wepay.features.bank;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.sdk.wepay.widget.PlaceholderView;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ViewX;

import java.util.Arrays;

@MixinPresenter(OwnerBankCardListPresenterImpl.class)
public class OwnerBankCardListActivity extends WbxBizBaseAppCompatActivity implements OwnerBankCardListView, ViewX.OnClickRestrictedListener {

    public RecyclerView recyclerView;
    public PlaceholderView placeholderView;
    public View addCardButton;
    @InjectPresenter
    private OwnerBankCardListPresenter mOwnerBankCardListPresenter;

    /**
     * Reports SUCCESS to the biz activity delegate with an empty message.
     */
    private void finishWithSuccess() {
        getWbxBizActivityDelegate().onCallback(Status.SUCCESS, "");
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_bank_card;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Disposes the business controller before reporting CANCEL with the user-cancelled
        // message.
        getWbxController().disposeBusinessController();
        getWbxBizActivityDelegate().onCallback(Status.CANCEL, getString(R.string.wbx_sdk_biz_callback_result_user_cancelled));
    }

    @Override
    public void onClickRestricted(View v) {
        // Ignores the click while the support bar does not allow business access.
        if (!getWbxSupportBar().isAllowBizAccessing()) {
            return;
        }
        getWbxFailureHandler().handlerLoading(true);
        final EvokeData oe = getWbxBundle().getEvoke();
        // Copies the evoke data with checkPwdType set to BIND_BANK_CARD, so the pushed chain runs
        // as a bind-card flow.
        final EvokeData ne = oe.copy(
                MapX.toMap(
                        new Pair<>("checkPwdType", CheckPasswordType.BIND_BANK_CARD)
                )
        );
        // Queues the password check, add card, SMS check and bind query in that order, and
        // nextBusiness starts the first of them.
        getWbxController()
                .pushBusiness(
                        Arrays.asList(
                                EvokeCode.CHECK_PASSWORD, EvokeCode.ADD_BANK_CARD,
                                EvokeCode.CHECK_SMS, EvokeCode.BIND_BANK_CARD_QUERY
                        ),
                        ne
                )
                .nextBusiness();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            AndroidX.runOnUiThread(this::finishWithSuccess, true);
        }
    }

    @Override
    public void onInitView() {
        super.onInitView();
        recyclerView = findViewById(R.id.webx_sdk_rl);
        placeholderView = findViewById(R.id.webox_sdk_placeholderView);
        addCardButton = findViewById(R.id.webox_btn_add);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // Base gap: 10 dp converted to pixels.
            public final int v = (int) AndroidX.dp2px(10.0f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                try {
                    final RecyclerView.Adapter adapter = parent.getAdapter();
                    if (adapter == null)
                        return;
                    int count = adapter.getItemCount();
                    if (count <= 0)
                        return;
                    final int position = parent.getChildAdapterPosition(view);

                    // Starts from a full v above and below, which the branches then reduce.
                    outRect.set(0, v, 0, v);
                    // The first item keeps a full top gap and gets only v/2 below. A single-item
                    // list takes this branch, so it gets no extra space for the button.
                    if (position == 0)
                        outRect.bottom = v / 2;
                    else if (position == --count) {
                        // keep the last item clear of the add button
                        outRect.top = v / 2;
                        // The pre-decrement made count the last index. The bottom inset is the
                        // distance from the button's top to the screen bottom plus v. For example,
                        // a screen height of 2000, a button y of 1800 and v of 30 give 230 px, so
                        // the last card can scroll above the button.
                        outRect.bottom = (int) (AndroidX.getScreenSize().getHeight() - addCardButton.getY()) + v;
                    } else {
                        // Middle items get v/2 on each side, so neighbouring cards end up v apart.
                        outRect.top = v / 2;
                        outRect.bottom = v / 2;
                    }
                } catch (Exception e) {
                    // Any exception while computing offsets is printed, and whatever values
                    // outRect already holds are kept.
                    e.printStackTrace();
                }
            }
        });
        // The adapter belongs to the presenter, which fills it when the fetch below returns.
        recyclerView.setAdapter(mOwnerBankCardListPresenter.getAdapter());
        getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_title_my_bank_card);
        mOwnerBankCardListPresenter.onHttpFetchAllCardList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is removed here and restored in onResume, so the add button responds only
        // while the activity is resumed.
        ViewX.setOnClickRestrictedListener(null, addCardButton);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reloads the list whenever the activity restarts after being stopped.
        mOwnerBankCardListPresenter.onHttpFetchAllCardList();
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, addCardButton);
    }

    @Override
    public void onShowPlaceholderView(boolean holder) {
        // true shows the placeholder and hides the list, and false does the reverse.
        ViewX.visible(holder ? placeholderView : recyclerView);
        ViewX.gone(holder ? recyclerView : placeholderView);
    }

}
