/*
 * Shows the user's own payment code as a barcode and a QR code, together with the selected bank
 * card, inside an OwnPaycodeActivity host. The display presenter picks the code to show and calls
 * postDisplayPaycode, which builds the code text, pushes it to any open full-screen barcode or QR
 * page, renders both bitmaps on background handlers and schedules the next refresh on a
 * main-thread handler. The selected card is kept in a cache on WbxContext and in cardBeanDelegate.
 * Changing it relabels the card row and redisplays the code, because the code's suffix is derived
 * from the card.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokePlusData;
import com.fenretix.sdk.wepay.kernel.biz.bo.PaymentAccountData;
import com.fenretix.sdk.wepay.kernel.biz.paycode.PaycodeEntity;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.network.WbxImageLoader;
import com.fenretix.sdk.wepay.platform.app.WbxBaseFragment;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxControllerActivityDelegate;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.sdk.wepay.utils.PLogUtil;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.property.Delegates;
import com.fenretix.utils.property.Lazy;
import com.fenretix.zxing.wrapper.encode.CodeCreator2;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@MixinPresenter(OwnPaycodeDisplayPresenter.class)
public class OwnPaycodeDisplayFragment extends WbxBaseFragment implements OwnPaycodeDisplayApi, ViewX.OnClickRestrictedListener {

    public ImageView barcodeImageView, qrcodeImageView;
    public ImageView cardImageView;
    public TextView bankCardLabel;
    public RelativeLayout payOrderLayout;
    /**
     * Set just before opening the barcode or QR page so that the next onPause keeps order-token
     * polling running; onPause clears it again.
     */
    public boolean navigatingToChildScreen;

    @InjectPresenter
    private OwnPaycodeDisplayPresenterApi mOwnPaycodeDisplayPresenterApi;

    public final Lazy<OwnPaycodePresenterApi> presenterLazy = new Lazy<>(() -> fetchOwnPaycodePresenter());
    public final Lazy<Handler> mainHandlerLazy = new Lazy<>(() -> new Handler(Looper.getMainLooper()));
    public final Lazy<WbxImageLoader> imageLoaderLazy = new Lazy<>(() -> createImageLoader());
    /**
     * Starts from the card cached on WbxContext, and its third lambda sends every change to
     * onBindCardChanged.
     */
    public final Delegates<CardBean> cardBeanDelegate = new Delegates<CardBean>(
            () -> WbxContext.getInstance().getCacheOwnPayCodeCardBean(),
            (from, to) -> true,
            (from, to) -> onBindCardChanged(from, to)
    );

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the real layout only when at least one unused, still-valid code exists; otherwise
        // the base fragment's view is used.
        final boolean hasValidPaycode = getOwnPaycodePresenter().getPaycodeCountByNonUsageWithNonInvalid() > 0;
        return hasValidPaycode ? inflater.inflate(R.layout.wbx_sdk_fragment_own_paycode, container, false) : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        barcodeImageView = view.findViewById(R.id.barcode_img);
        qrcodeImageView = view.findViewById(R.id.qrcode_img);
        payOrderLayout = view.findViewById(R.id.rl_pay_order);
        bankCardLabel = view.findViewById(R.id.own_bank_card_tv);
        cardImageView = view.findViewById(R.id.card_img);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate and goes through presenterLazy, which casts the host
        // activity, so the fragment must already be attached to an OwnPaycodeActivity.
        mOwnPaycodeDisplayPresenterApi.injectOwnPaycodePresenterApi(getOwnPaycodePresenter());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no view there is nothing to draw into, so the first display and the payment-model
        // request are skipped.
        if (getView() != null) {
            OwnPaycodeActivity activity = (OwnPaycodeActivity) getActivity();
            activity.runOnUiThread(activity::checkAuthFreePasswordDelegate);
            mOwnPaycodeDisplayPresenterApi.postUpdateDisplayPaycode();
            mOwnPaycodeDisplayPresenterApi.httpRequestPaycodeQueryPaymentModelList();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 当前展示时间时长超过付款码有效时长，则再次请求新刷新付款码
        final long nowTime = System.currentTimeMillis();
        final PaycodeEntity entity = mOwnPaycodeDisplayPresenterApi.getCurrentPaycode();
        // lastDisplayTime stays 0 until the first code is shown, so the first start never forces a
        // refresh. Both sides are in milliseconds: a code with a 60000 display time that was shown
        // 70000 ms ago is replaced at once.
        if (entity != null && lastDisplayTime > 0 && nowTime - lastDisplayTime > entity.getDisplayTime()) {
            mOwnPaycodeDisplayPresenterApi.postUpdateDisplayPaycode();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the click handlers while paused so that taps during a transition are ignored;
        // onResume attaches them again.
        ViewX.setOnClickRestrictedListener(null, barcodeImageView, qrcodeImageView, payOrderLayout);
        // Opening the barcode or QR page pauses this fragment, but polling should go on, so only a
        // pause not caused by such a jump stops it.
        if (navigatingToChildScreen) {
            navigatingToChildScreen = false;
        } else {
            mOwnPaycodeDisplayPresenterApi.stopQueryPaycodeOrderTokenHandlerMessages();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, barcodeImageView, qrcodeImageView, payOrderLayout);
        mOwnPaycodeDisplayPresenterApi.restartQueryPaycodeOrderTokenHandlerMessages();
    }

    @Override
    public void onStop() {
        super.onStop();
        final Context context = getContext();
        // 屏幕已关闭时移除待执行的刷新消息
        if (!AndroidX.isScreenOn(context)) {
            mainHandlerLazy.get().removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared card so a later screen starts without a selection.
        WbxContext.getInstance().setCacheOwnPayCodeCardBean(null);
        presenterLazy.dispose();
        // Removes the queued refresh before the handler is disposed, so refreshPaycode cannot run
        // against a destroyed view.
        mainHandlerLazy.get().removeCallbacksAndMessages(null);
        mainHandlerLazy.dispose();
        imageLoaderLazy.dispose();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 6775 is the request code passed to PayCardListDialogActivity in onClickRestricted.
        if (6775 == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            CardBean cardBean = data.getParcelableExtra("KEY_DEF_CARDBEAN");
            if (cardBean != null) {
                // Writing the cache before setting the delegate matters: onBindCardChanged
                // redisplays the code, and buildPaycodeText reads the card from the cache.
                WbxContext.getInstance().setCacheOwnPayCodeCardBean(cardBean);
                cardBeanDelegate.set(cardBean);
            }
            // 添加银行卡
            if (cardBean == null) {
                WbxBundleActivityDelegate bundleActivityDelegate = ((OwnPaycodeActivity) getActivity()).getWbxBundle();

                PaymentAccountData paymentAccountData = bundleActivityDelegate.getEvoke().getPlus().getPaymentAccountData();
                paymentAccountData = paymentAccountData.copy(MapX.toMap(Pair.create("supportCredit", true)));

                EvokePlusData evokePlusData = bundleActivityDelegate.getEvoke().getPlus();
                evokePlusData = evokePlusData.copy(MapX.toMap(Pair.create("paymentAccountData", paymentAccountData)));

                EvokeData evokeData = bundleActivityDelegate.getEvoke().copy(
                        MapX.toMap(
                                Pair.create("checkPwdType", CheckPasswordType.BIND_BANK_CARD),
                                Pair.create("requestId", String.valueOf(requestCode)),
                                Pair.create("plus", evokePlusData)
                        )
                );
                WbxControllerActivityDelegate controllerActivityDelegate = ((OwnPaycodeActivity) getActivity()).getWbxController();
                AndroidX.runOnUiThread(
                        () -> controllerActivityDelegate
                                .pushBusiness(Arrays.asList(EvokeCode.CHECK_PASSWORD, EvokeCode.ADD_BANK_CARD, EvokeCode.CHECK_SMS, EvokeCode.BIND_BANK_CARD_QUERY), evokeData)
                                .nextBusiness()
                        , true, 100L
                );
            }
        }
    }

    @Override
    public void onClickRestricted(View view) {
        if (getView() == null || getActivity() == null) return;

        // All three targets need a current code, so a tap with none does nothing.
        PaycodeEntity entity = mOwnPaycodeDisplayPresenterApi.getCurrentPaycode();
        if (entity == null)
            return;
        // 条形码 - 横屏
        if (view == barcodeImageView) {
            navigatingToChildScreen = true;
            Activity activity = getActivity();
            activity.startActivity(
                    new Intent(activity, PayBarcodeLandActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            .putExtra("CODE", buildPaycodeText(entity))
            );
            return;
        }
        // 二维码
        if (view == qrcodeImageView) {
            navigatingToChildScreen = true;
            Activity activity = getActivity();
            activity.startActivity(
                    new Intent(activity, PayQrcodeActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            .putExtra("CODE", buildPaycodeText(entity))
            );
            return;
        }
        // 选择默认卡
        if (view == payOrderLayout) {
            // The current card is passed so the list can show it as selected; the result arrives
            // in onActivityResult.
            PayCardListDialogActivity.toHere(getActivity(), 6775, cardBeanDelegate.get());
            return;
        }
    }

    @Override
    public void postDisplayPaycode(PaycodeEntity entity) {
        // The refresh is scheduled from the callback, so the timer counts from this display.
        showPaycode(entity, displayed -> scheduleDisplayRefresh(entity, displayed));
    }

    @Override
    public void setDefaultBindCard(CardBean cardBean) {
        // applyDefaultBindCard touches views, so it is run on the UI thread.
        AndroidX.runOnUiThread(() -> applyDefaultBindCard(cardBean));
    }

    @Override
    public boolean isDestroy() {
        return getView() == null || getActivity() == null;
    }

    @Override
    public void finishOwnPaycodeActivity() {
        ObjectX.safeRun(getActivity(), ComponentActivity::onBackPressed);
    }

    @Override
    public void postClearCodeImage() {
        barcodeImageView.setImageResource(0);
        qrcodeImageView.setImageResource(0);
        // Blanks both images before replacing this fragment with the refresh screen, so no stale
        // code stays visible.
        getOwnPaycodePresenter().getViewAPI().replaceFragment(new OwnPaycodeRefreshFragment());
    }

    public void clearCardCacheAndReload() {
        // With the cache empty, the next card from the payment-model request is accepted by
        // applyDefaultBindCard rather than ignored.
        WbxContext.getInstance().setCacheOwnPayCodeCardBean(null);
        mOwnPaycodeDisplayPresenterApi.httpRequestPaycodeQueryPaymentModelList();
    }

    /**
     * 获取<code>OwnPaycodePresenterApi</code>
     */
    public final OwnPaycodePresenterApi getOwnPaycodePresenter() {
        return presenterLazy.get();
    }

    private OwnPaycodePresenterApi fetchOwnPaycodePresenter() {
        return ((OwnPaycodeActivity) getActivity()).getOwnPaycodePresenterApi();
    }

    private WbxImageLoader createImageLoader() {
        return new WbxImageLoader(getContext());
    }

    private void onBindCardChanged(CardBean from, CardBean to) {
        // Falls back to the generic card title when the card is cleared.
        bankCardLabel.setText(to != null ? to.getLabelName(getContext(), false) : getString(R.string.wbx_sdk_title_my_bank_card));
        if (to != null) {
            //监听银行卡号发生变化
            mOwnPaycodeDisplayPresenterApi.postUpdateDisplayPaycode();
            imageLoaderLazy.get().load(cardImageView, to.getBankLogoUrl(), R.drawable.wbx_sdk_ic_paycard);
        } else {
            cardImageView.setImageResource(R.drawable.wbx_sdk_ic_paycard);
        }
    }

    private void applyDefaultBindCard(CardBean cardBean) {
        WbxContext context = WbxContext.getInstance();
        CardBean cacheBean = context.getCacheOwnPayCodeCardBean();
        // A cached card, such as one the user picked, wins over the card the presenter reports;
        // only the first report is cached.
        if (cacheBean == null) {
            // 第一次拉取并缓存，并更新UI
            context.setCacheOwnPayCodeCardBean(cardBean);
            cardBeanDelegate.set(cardBean);
        } else {
            //已经存在，不需要再确定绑定
            cardBeanDelegate.set(cacheBean);
        }
    }

    private void scheduleDisplayRefresh(PaycodeEntity target, PaycodeEntity previous) {
        lastDisplayTime = System.currentTimeMillis();
        // Removing every pending message keeps at most one refresh queued, however often codes are
        // shown.
        mainHandlerLazy.get().removeCallbacksAndMessages(null);
        mainHandlerLazy.get().postDelayed(this::refreshPaycode, target.getDisplayTime());
    }

    private void refreshPaycode() {
        // Invalid codes are deleted before the next one is shown, so an expired code is not picked
        // again.
        mOwnPaycodeDisplayPresenterApi.postDeleteInvalidPaycode();
        mOwnPaycodeDisplayPresenterApi.postDisplayPaycode();
    }

    /**
     * Time in milliseconds of the last display, read by onStart; 0 means nothing has been shown
     * yet.
     */
    public long lastDisplayTime = 0l;

    private void showQrcodeImage(Bitmap bitmap) {
        qrcodeImageView.setImageBitmap(bitmap);
    }

    private void showBarcodeImage(Bitmap bitmap) {
        barcodeImageView.setImageBitmap(bitmap);
    }

    public final void showPaycode(PaycodeEntity entity, Consumer<PaycodeEntity> callback) {
        if (getView() == null || getActivity() == null) return;
        // 生成付款码，并更新已打开的条形码/二维码页面
        String paycode = buildPaycodeText(entity);
        // The topmost activity is checked first. Otherwise every open barcode or QR page that is
        // not destroyed gets the new text, so a page left under another screen does not keep an
        // old code.
        Activity activity = WbxContext.getInstance().peekActivity();
        if (activity instanceof PayBarcodeLandActivity) {
            ((PayBarcodeLandActivity) activity).setCode(paycode);
        } else if (activity instanceof PayQrcodeActivity) {
            ((PayQrcodeActivity) activity).setCode(paycode);
        } else {
            List<Activity> findActivities = WbxContext.getInstance().findActivityList(new Class[]{PayBarcodeLandActivity.class, PayQrcodeActivity.class});
            for (Activity found : findActivities) {
                if (found.isDestroyed()) continue;
                if (found instanceof PayBarcodeLandActivity) {
                    ((PayBarcodeLandActivity) found).setCode(paycode);
                } else if (found instanceof PayQrcodeActivity) {
                    ((PayQrcodeActivity) found).setCode(paycode);
                }
            }
        }
        // The barcode is a fixed 320 by 90 dp, while the QR size comes from the view's measured
        // width.
        FutureTask<Bitmap> barcodeTask = new FutureTask<>(() -> CodeCreator2.createBarCode(paycode, (int) AndroidX.dp2px(320), (int) AndroidX.dp2px(90)));
        Runnable runnable = () -> dispatchPaycode(paycode, barcodeTask, callback, entity);

        // Before the QR view is measured, the dispatch goes through runOnUiThread, which runs it
        // at once on the main thread and otherwise queues it there.
        if (qrcodeImageView.getMeasuredWidth() == 0)
            getActivity().runOnUiThread(runnable);
        else
            runnable.run();
    }

    private void dispatchPaycode(String paycode, FutureTask<Bitmap> barcodeTask, Consumer<PaycodeEntity> callback, PaycodeEntity entity) {
        // Both bitmaps are built on the task handler; a third handler waits for them so neither
        // the task thread nor the UI thread blocks.
        FutureTask<Bitmap> qrcodeTask = new FutureTask<>(() -> createQrBitmap(paycode));
        WbxContext.getInstance().getEhkTaskHandler().post(barcodeTask);
        WbxContext.getInstance().getEhkTaskHandler().post(qrcodeTask);
        WbxContext.getInstance().getEhkTaskLoaderHandler().post(() -> loadCodeImages(barcodeTask, qrcodeTask));
        // The callback is handed over right after the tasks are posted, not after the images are
        // drawn.
        ObjectX.safeRun(callback, consumer -> {
            // 定时刷新
            consumer.accept(entity);
        });
    }

    private void loadCodeImages(FutureTask<Bitmap> barcodeTask, FutureTask<Bitmap> qrcodeTask) {
        // Waits up to 3 seconds for each bitmap, barcode first, so the QR image can appear up to 6
        // seconds late. A timeout or a failure leaves the old image.
        Bitmap barcodeBitmap = ObjectX.get(barcodeTask, null, 3, TimeUnit.SECONDS);
        // The fragment may have been detached while waiting, so the activity is checked again
        // before posting to the UI.
        if (barcodeBitmap != null && getActivity() != null) {
            getActivity().runOnUiThread(() -> showBarcodeImage(barcodeBitmap));
        }
        Bitmap qrBitmap = ObjectX.get(qrcodeTask, null, 3, TimeUnit.SECONDS);
        if (qrBitmap != null && getActivity() != null) {
            getActivity().runOnUiThread(() -> showQrcodeImage(qrBitmap));
        }
    }

    private Bitmap createQrBitmap(String paycode) throws Exception {
        // Reads the measured width from a background thread. The QR code is square at that width.
        return CodeCreator2.createQRCode(paycode, qrcodeImageView.getMeasuredWidth());
    }

    public final String buildPaycodeText(PaycodeEntity entity) {
        if (entity == null)
            return ("");
        String paycode = entity.getPaycode();
        // Codes shorter than 4 characters lack the digits the suffix needs and are returned as
        // they are.
        if (TextUtils.isEmpty(paycode) || paycode.length() < 4)
            return paycode;
        // 通过默认银行卡的绑定号，计算两位尾缀并追加到付款码后
        CardBean cardBean = WbxContext.getInstance().getCacheOwnPayCodeCardBean();
        if (cardBean == null)
            return paycode;
        final String walletBindNumber = cardBean.getWalletBindNumber();
        if (TextUtils.isEmpty(walletBindNumber))
            return paycode;
        try {
            char[] paycodeChars = paycode.toCharArray();
            int thirdLastDigit = Integer.parseInt(paycodeChars[paycodeChars.length - 3] + "");
            int fourthLastDigit = Integer.parseInt(paycodeChars[paycodeChars.length - 4] + "");
            // The suffix is the bind number XOR the third-last and fourth-last digits. For code
            // "123456" and bind number "5": 5^4^3 = 2, padded to "02", giving "12345602". Results
            // of three or more digits are appended in full.
            String id = "" + (Integer.parseInt(walletBindNumber) ^ thirdLastDigit ^ fourthLastDigit);
            if (id.length() == 1) id = "0" + id;
            return paycode + id;
        } catch (Exception e) {
            PLogUtil.e("生成付款码尾缀号失败", e);
        }
        return paycode;
    }
}
