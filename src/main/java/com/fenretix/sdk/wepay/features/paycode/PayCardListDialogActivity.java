/*
 * Lets the user pick a card in a dialog-style screen started for result, with the current choice
 * passed in and returned under "KEY_DEF_CARDBEAN". After the views are set up, onInitViewData asks
 * the presenter for the cards. The presenter calls back onInjectAdapterData, which fills the
 * adapter and puts the add entry last. Once posted, the list panel slides in from the right, and
 * its height depends on the screen. Picking a card stores it in the result. The add entry, a
 * background tap and the back button each close the screen.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.features.paycode.OwnPaycodeCardAdapter.ItemEntity;
import com.fenretix.sdk.wepay.network.WbxImageLoader;
import com.fenretix.sdk.wepay.platform.app.WbxBizDialogBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxInvisibleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.ViewX;

import java.util.List;

@WbxMixinActivityDelegate({WbxFailureHandlerActivityDelegateImpl.class, WbxInvisibleActivityDelegateImpl.class, WbxBizActivityDelegateImpl.class})
@MixinPresenter(PayCardListPresenter.class)
public class PayCardListDialogActivity extends WbxBizDialogBaseAppCompatActivity implements PayCardListApi, ViewX.OnClickRestrictedListener {

    public ImageButton backButton;
    public Button submitButton;
    public LinearLayoutCompat listLayout;
    public OwnPaycodeCardAdapter cardAdapter;
    // Kept so that onDestroy can cancel a slide that is still running.
    public ObjectAnimator slideAnimator;
    @InjectPresenter
    private PayCardListPresenterApi mPayCardListPresenterApi;

    // cardBean may be null. The result comes back to the caller's onActivityResult under
    // requestCode.
    public static void toHere(final Activity context, final int requestCode, @Nullable final CardBean cardBean) {
        final Intent intent = new Intent(context, PayCardListDialogActivity.class);
        intent.putExtra("KEY_DEF_CARDBEAN", (Parcelable) cardBean);
        context.startActivityForResult(intent, requestCode);
    }

    // The panel starts shifted right by its full measured width and animates translationX back to
    // 0 linearly over the platform short animation time; for example, a 900 px panel moves from
    // 900 to 0.
    private void animateListIn() {
        setSuitableHeight();
        final int listWidth = listLayout.getMeasuredWidth();
        listLayout.setTranslationX(listWidth);
        slideAnimator = ObjectAnimator.ofFloat(listLayout, "translationX", listWidth, 0);
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            // Listeners are removed on cancel or end, so the animator keeps no reference to this
            // callback afterwards.
            @Override
            public void onAnimationCancel(final Animator animation) {
                animation.removeAllListeners();
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                animation.removeAllListeners();
            }

            @Override
            public void onAnimationStart(final Animator animation) {
                ViewX.visible(listLayout);
            }
        });
        slideAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        slideAnimator.setInterpolator(new LinearInterpolator());
        slideAnimator.start();
    }

    public final Runnable slideInTask() {
        return () -> animateListIn();
    }

    @Override
    public void finish() {
        super.finish();
        // Slides out to the left on close, with no enter animation for the screen underneath.
        overridePendingTransition(0, R.anim.wbx_sdk_anim_slide_out_left);
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_own_paycode_pay_card_list;
    }

    @Override
    public void onClickRestricted(final View v) {
        // Only back and submit are registered. Back records a cancel, while submit finishes with
        // whatever result an earlier card click set.
        if (backButton == v) {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        getWbxBizActivityDelegate().allowNullCallback();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling a running slide also fires the cancel callback, which drops the listeners;
        // the field is cleared afterwards.
        if (null != slideAnimator) {
            slideAnimator.cancel();
            slideAnimator = null;
        }
    }

    @Override
    public void onInitView() {
        super.onInitView();
        // A tap on the root where no child takes the click closes the screen with a cancel.
        findViewById(R.id.root_ll).setOnClickListener(this::onRootClicked);
        listLayout = findViewById(R.id.list_ll);
        // The slide is posted rather than run now, so it runs later from the queue, when the panel
        // normally has a measured width.
        listLayout.post(slideInTask());
        backButton = findViewById(R.id.back_btn);
        submitButton = findViewById(R.id.submit_btn);
        final RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 12 dp converted to pixels once per decoration.
            public final int offset = (int) AndroidX.dp2px(12);

            @Override
            public void getItemOffsets(@NonNull final Rect outRect, @NonNull final View view, @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
                // Only the last item gets bottom space; for example, with 4 entries position 3
                // gets 12 dp. Any exception, such as a missing adapter, is printed and leaves the
                // offsets unchanged.
                try {
                    final int size = parent.getAdapter().getItemCount();
                    if (size <= 0) {
                        return;
                    }
                    final int itemOffset = parent.getChildAdapterPosition(view);
                    final int lastIndex = size - 1;
                    if (itemOffset == lastIndex) {
                        outRect.bottom = offset;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The card from the launching intent, possibly null, goes to the adapter together with an
        // image loader.
        cardAdapter = new OwnPaycodeCardAdapter(new WbxImageLoader(this), (CardBean) getIntent().getParcelableExtra("KEY_DEF_CARDBEAN"));
        recyclerView.setAdapter(cardAdapter);
        cardAdapter.setItemClickListener(this::onItemClicked);
        // Submit is styled as enabled from the start.
        getWbxBizActivityDelegate().setButtonWidgetDecorationByEnable(submitButton, true);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        // The result arrives later through onInjectAdapterData.
        mPayCardListPresenterApi.httpRequestPaycodeQueryPaymentModelList();
    }

    @Override
    public void onInjectAdapterData(final List<CardBean> cardBeans) {
        // Each card is wrapped through mapNotNull, then the add entry is appended so it always
        // ends the list, even when there are no cards.
        final List<ItemEntity<?>> entityList = ListX.mapNotNull(cardBeans, ItemEntity::wrap);
        entityList.add(ItemEntity.ADD_ITEM);
        cardAdapter.setData(entityList);
    }

    @Override
    public void onPause() {
        super.onPause();
        ViewX.setOnClickRestrictedListener(null, backButton, submitButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, backButton, submitButton);
    }

    private void onItemClicked(final int position, final ItemEntity item) {
        // Type 0 records the chosen card as an OK result but keeps the screen open, so the choice
        // is returned when submit finishes it. Any other type removes the card extra and closes at
        // once with OK and no card.
        if (cardAdapter.getItemType(item.getValue()) == 0) {
            setResult(Activity.RESULT_OK, getIntent().putExtra("KEY_DEF_CARDBEAN", (Parcelable) item.getValue()));
        } else {
            getIntent().removeExtra("KEY_DEF_CARDBEAN");
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
    }

    private void onRootClicked(final View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    // Takes the larger of 400 dp and 61.8% of the screen height. At density 3, a 2000 px screen
    // gives 1236 against 1200, so 1236 px; a 1600 px screen gives 988 against 1200, so 1200 px.
    private void setSuitableHeight() {
        final ViewGroup.LayoutParams params = listLayout.getLayoutParams();
        final int minHeight = (int) AndroidX.dp2px(400);
        final int maxHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.618f);
        params.height = Math.max(minHeight, maxHeight);
        listLayout.setLayoutParams(params);
    }
}
