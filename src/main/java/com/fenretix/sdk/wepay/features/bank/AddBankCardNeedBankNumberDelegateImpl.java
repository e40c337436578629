/*
 * Runs the add-bank-card screen where the user types a card number and a phone number. Text
 * watchers strip the formatting, send the number to the presenter, start a bank lookup once it
 * reaches 10 digits, and queue layout animations that swap a guide layout (animated by the
 * injected none-card delegate) with the card-entry and agreement layouts. Lookup and animation
 * tasks share one ReqQueue under two string keys, and the watcher's animation callbacks call
 * restore on end and restart on cancel for the animation key. layoutAnimator and layoutShown are
 * shared by every show/hide path, so a running animation in the opposite direction is cancelled
 * before a new one starts. Views are bound at init, watchers and click listeners are attached on
 * resume and removed on pause, and results from a bind flow (request 100) or a card scan (request
 * 3) update the evoke data or refill the card field.
 */
package com.fenretix.sdk.wepay.features.bank;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.BankCardInfoResultBean;
import com.fenretix.sdk.wepay.domain.bean.BindCardBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.features.agreement.AgreementListBottomPopupActivity;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.CurrentPaymentData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokePlusData;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxActivityLifecycleDelegateAdapter;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxControllerActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxControllerActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxSupportBarActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxSupportBarActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.platform.function.TextWatcherAdapter;
import com.fenretix.sdk.wepay.utils.FileUtils;
import com.fenretix.sdk.wepay.utils.PhoneUtils;
import com.fenretix.sdk.wepay.widget.FormatNumberByFourDigits;
import com.fenretix.sdk.wepay.widget.FormatNumberByPhoneNumber;
import com.fenretix.sdk.wepay.widget.TipDialog;
import com.fenretix.utils.effects.EffectUtils;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Consumer1;
import com.fenretix.utils.staruct.Size;
import com.fenretix.volley.oio.utils.ReqQueue;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serves as both the presenter-facing view and the restricted click handler; the animation fields
 * are public so the static toggleNeedCardAnimation and the watcher's inner methods can read and
 * replace them.
 */
public class AddBankCardNeedBankNumberDelegateImpl extends WbxActivityLifecycleDelegateAdapter implements AddBankCardNeedBankNumberDelegate, ViewX.OnClickRestrictedListener {

    //  region Delegate
    @InjectDelegate(AddBankCardNoneCardNumberDelegateImpl.class)
    private AddBankCardNoneCardNumberDelegate mAddBankCardNoneCardNumberDelegate;

    /**
     * Used only after a successful bind result, to move on to the bind-card query step.
     */
    @InjectDelegate(WbxControllerActivityDelegateImpl.class)
    private WbxControllerActivityDelegate mWbxControllerActivityDelegate;

    /**
     * Sets the enabled or disabled look of buttons: the next button here and the submit button of
     * the phone tip dialog.
     */
    @InjectDelegate(WbxBizActivityDelegateImpl.class)
    private WbxBizActivityDelegate mWbxBizActivityDelegate;

    /**
     * Holds the evoke data. It is read for the user's real name and masked mobile, and gets a
     * rebuilt copy through updateBranchEvokeData whenever a field changes.
     */
    @InjectDelegate(WbxBundleActivityDelegateImpl.class)
    private WbxBundleActivityDelegate mWbxBundleActivityDelegate;

    /**
     * Gates every click: when it disallows biz access, onClickRestricted returns before checking
     * which view was tapped.
     */
    @InjectDelegate(WbxSupportBarActivityDelegateImpl.class)
    private WbxSupportBarActivityDelegate mWbxSupportBarActivityDelegate;

    //  endregion

    //  region 请求列队
    public final ReqQueue requestQueue = new ReqQueue();
    //  endregion

    //  region 数据
    public Activity activity;
    /**
     * Bank code from the last successful lookup. It is null while the number is under 10 digits
     * and after a failed or non-success lookup, and it is passed to the agreement list as
     * KEY_BANK_CODE.
     */
    public String mBankCode;

    //  endregion

    //  region 三个布局容器
    public LinearLayoutCompat noneCardLayout;
    /**
     * Measured once before being set gone; the show and hide animations move its height between 0
     * and that measured height.
     */
    public LinearLayoutCompat needCardLayout;
    /**
     * Animated together with needCardLayout, using its own height captured in agreementHeight.
     */
    public LinearLayoutCompat agreementLayout;
    //  endregion

    public AddBankCardNeedBankNumberDelegateImpl() {
    }

    //  region 手机号文本监听器
    public final TextWatcherAdapter phoneWatcher = new TextWatcherAdapter() {

        // Removes the spaces added by the phone formatter, so '139 0000 1111' becomes
        // '13900001111' before it is compared and stored.
        @Override
        public void afterTextChanged(Editable s) {
            String phone;
            if (TextUtils.isEmpty(s)) {
                phone = "";
            } else {
                phone = s.toString().replaceAll(" ", "");
            }

            // syncDefaultPhoneFlag also writes the match result into the evoke data, so it must
            // run on every change and not only when the number matches.
            boolean thisPhoneNumberIsDefault = syncDefaultPhoneFlag(phone);
            if (thisPhoneNumberIsDefault) {
                // 绑定的是自己的手机，脱敏手机号
                phone = PhoneUtils.fixMaskPhoneNumber(getBundleDelegate().getEvoke().getPlus().getUserBO().getMobileDesc());
            }

            // When the typed number equals the default mobile, the presenter receives the masked
            // form from the evoke data and not the typed digits.
            presenter.setAddBankPhoneNumber(phone);

            // Rechecks the next button on every edit; it only looks at whether both fields are
            // non-empty.
            updateNextButton();

        }
    };
    //  endregion

    //  region 银行卡文本监听器
    public final TextWatcherAdapter cardNumberWatcher = new TextWatcherAdapter() {

        // \W removes every non-word character, including the spaces added by the four-digit
        // formatter. For example '6222 0212 34' gives '6222021234', which is 10 digits, so it both
        // starts a lookup and selects the show-card branch below.
        @Override
        public void afterTextChanged(Editable s) {

            String bankCardNumber;
            if (TextUtils.isEmpty(s)) {
                bankCardNumber = "";
            } else {
                bankCardNumber = s.toString().replaceAll("\\W", "");
            }

            // Under 10 digits the bank code, name and number are cleared, so a bank and number
            // kept for an earlier, longer number are not submitted.
            if (TextUtils.isEmpty(bankCardNumber) || bankCardNumber.length() < 10) {
                mBankCode = null;
                bankNameView.setText(null);
                presenter.setAddBankCardNumber(null);
                updateNextButton();
            }

            //  Start ------------------------------------------------------------------------------
            //  卡号不少于10位时，查询银行卡号归属银行
            if (!TextUtils.isEmpty(bankCardNumber) && bankCardNumber.length() >= 10) {
                // Copied to a final local so the lambda can use it. The task is pushed under the
                // watcher key and started at once, so each edit at 10 or more digits requests a
                // lookup for the current number.
                final String bankCard = bankCardNumber;
                requestQueue.push(
                    "com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.mAddBankCardNumberTextWatcher",
                    () -> queryBankCard(bankCard)
                );
                //  立即执行当前请求
                requestQueue.start("com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.mAddBankCardNumberTextWatcher");

                // The presenter gets the number before the lookup returns; mBankCode is set only
                // later, when the lookup succeeds.
                presenter.setAddBankCardNumber(bankCardNumber);

                updateNextButton();
            }
            //  End --------------------------------------------------------------------------------

            //  显示UI的代码
            //  如果长度＞10位，则动画隐藏掉当前指引页，显示输入银行卡号的布局
            if (!TextUtils.isEmpty(bankCardNumber) && bankCardNumber.length() > 10) {
                // The length picks the layout change: over 10 swaps the guide out for the card
                // layout, exactly 10 shows the card layout, exactly 1 hides the guide, 2 to 9
                // hides the card layout, and empty brings the guide back. Every case pushes under
                // the same animation key.
                requestQueue.push(
                    "com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation",
                    () -> postToggleNoneCardShown()
                );
            } else if (!TextUtils.isEmpty(bankCardNumber) && bankCardNumber.length() == 10) {
                requestQueue.push(
                    "com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation",
                    () -> postShowNeedCardLayout()
                );
            } else if (!TextUtils.isEmpty(bankCardNumber) && bankCardNumber.length() == 1) {
                //  隐藏默认指引页
                requestQueue.push(
                    "com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation",
                    () -> postHideNoneCardLayout()
                );
            } else if (!TextUtils.isEmpty(bankCardNumber) && bankCardNumber.length() < 10) {
                //  隐藏输入银行卡号的布局
                requestQueue.push(
                    "com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation",
                    () -> postHideNeedCardLayout()
                );
            } else if (TextUtils.isEmpty(bankCardNumber)) {
                requestQueue.push(
                    "com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation",
                    () -> postToggleNoneCardHidden()
                );
            }
            // The animation key is restarted on every edit, including edits under 10 digits where
            // no lookup is made. After a successful lookup, onBankCardQueried also calls start on
            // this key.
            requestQueue.restart("com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation");
        }

        // Handles deletions from the start of the text (count 0, start 0, before > 0). For
        // example, cutting the first 5 characters of '6222 0212' passes '0212' to afterTextChanged
        // straight away.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 从开头删除文本时，直接按当前文本处理
            if (count == 0 && start == 0 && before > 0) {
                // Wrapped in a SpannableStringBuilder because afterTextChanged takes an Editable;
                // the normal TextWatcher afterTextChanged call still follows this one.
                afterTextChanged(new SpannableStringBuilder(s));
            }
        }

        // Hands the lookup to the presenter with success and failure callbacks, which update
        // bankNameView and mBankCode.
        private void queryBankCard(String bankCard) {
            presenter.onHttpQueryBankCard(bankCard, result -> {
                onBankCardQueried(result);
            }, failure -> {
                onBankCardQueryFailed(failure);
            });
        }

        private void onBankCardQueried(BankCardInfoResultBean result) {
            // The watcher key is restarted for any completed response, before its status is
            // checked.
            requestQueue.restart("com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.mAddBankCardNumberTextWatcher");

            // Fills the default phone only while the phone field is empty, so a number the user
            // typed is kept.
            postFillDefaultPhone();


            // Only a SUCCESS status records the bank code, shows the bank name and starts the
            // queued animation. Any other status shows the returned cause as the hint, clears the
            // code and shows an error border on the card field.
            if (result.getStatus() == NetworkApiStatus.SUCCESS) {
                bankNameView.setHint(R.string.wbx_sdk_input_card_number_get_bank_info);
                mBankCode = result.getBankCode();
                bankNameView.setText(result.getBankName());
                //  执行动画请求
                requestQueue.start("com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation");
            } else {
                bankNameView.setText(null);
                bankNameView.setHint(result.getCause());
                mBankCode = null;
                //  提示动画
                EffectUtils.startBorderErrorTip(cardNumberEdit, 0, 350);
            }
        }

        // On a failure the hint goes back to the default text and the code is cleared. Unlike a
        // non-success response, no border tip is shown and the animation key is not started.
        private void onBankCardQueryFailed(Failure failure) {
            bankNameView.setHint(R.string.wbx_sdk_input_card_number_get_bank_info);
            bankNameView.setText(null);
            mBankCode = null;
            requestQueue.restart("com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.mAddBankCardNumberTextWatcher");

        }


        // Each post wrapper runs its toggle through activity.runOnUiThread, because the views and
        // animators must be changed on the main thread.
        private void postToggleNoneCardHidden() {
            activity.runOnUiThread(this::toggleNoneCardHidden);
        }

        // Brings the guide back only when it is not visible. Otherwise the animation key still
        // gets its restore call, even though nothing animates.
        private void toggleNoneCardHidden() {
            if (noneCardLayout.getVisibility() != View.VISIBLE) {
                // On end the listener calls restore on the animation key, and on cancel it calls
                // restart; the toggles below use the same pair.
                toggleNeedCardAnimation(AddBankCardNeedBankNumberDelegateImpl.this, false, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        requestQueue.restore("com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation");
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        //  恢复列队
                        requestQueue.restart("com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation");
                    }
                });
            } else {
                //  恢复成功
                requestQueue.restore("com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation");
            }

        }

        private void postToggleNoneCardShown() {
            activity.runOnUiThread(this::toggleNoneCardShown);
        }

        // Acts only while the guide is still visible, that is when the number passed 10 digits
        // before the card layout was swapped in.
        private void toggleNoneCardShown() {
            if (noneCardLayout.getVisibility() == View.VISIBLE) {
                toggleNeedCardAnimation(AddBankCardNeedBankNumberDelegateImpl.this, true, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        requestQueue.restore("com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation");
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        //  恢复列队
                        requestQueue.restart("com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation");
                    }
                });
            } else {
                //  恢复成功
                requestQueue.restore("com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation");
            }
        }

        private void postShowNeedCardLayout() {
            activity.runOnUiThread(this::showNeedCardLayout);
        }

        // When an animation is already running, layoutShown gives its direction. A show in
        // progress makes this call return with no restore or restart for this push, and a hide in
        // progress is cancelled so the show can start.
        private void showNeedCardLayout() {
            if (needCardLayout.getVisibility() != View.VISIBLE) {
                if (null != layoutAnimator && layoutAnimator.isStarted()) {
                    if (layoutShown) {
                        //  正在显示，放弃重复展示
                        return;
                    } else {
                        //  正在隐藏，取消隐藏
                        layoutAnimator.cancel();
                        layoutAnimator = null;
                    }
                }
                //  显示添加银行卡页
                layoutShown = true;
                layoutAnimator = generateAnimation(true, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        requestQueue.restore("com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation");
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        //  恢复列队
                        requestQueue.restart("com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation");
                    }
                });
                layoutAnimator.start();
            } else {
                //  恢复成功
                requestQueue.restore("com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation");
            }
        }

        private void postHideNoneCardLayout() {
            activity.runOnUiThread(this::hideNoneCardLayout);
        }

        // Same steps as showNeedCardLayout, but for hiding the guide. The animator comes from the
        // none-card delegate, and a hide already running makes this call return.
        private void hideNoneCardLayout() {
            if (noneCardLayout.getVisibility() == View.VISIBLE) {
                if (null != layoutAnimator && layoutAnimator.isStarted()) {
                    if (!layoutShown) {
                        //  正在隐藏，放弃重复隐藏
                        return;
                    } else {
                        //  正在显示，取消显示
                        layoutAnimator.cancel();
                        layoutAnimator = null;
                    }
                }
                //  隐藏默认指引页
                AddBankCardNoneCardNumberDelegate addBankCardNoneCardNumberDelegate = getNoneCardDelegate();
                // Recorded as a hide before start, so a concurrent show request will cancel this
                // animator rather than skip.
                layoutShown = false;
                layoutAnimator = addBankCardNoneCardNumberDelegate.generateAnimation(false, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        requestQueue.restore("com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation");
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        //  恢复列队
                        requestQueue.restart("com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation");
                    }
                });
                layoutAnimator.start();
            } else {
                //  恢复成功
                requestQueue.restore("com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation");
            }
        }

        private void postHideNeedCardLayout() {
            activity.runOnUiThread(this::hideNeedCardLayout);
        }

        // Reverse of showNeedCardLayout: runs only while the card layout is visible, and skips if
        // a hide is already running.
        private void hideNeedCardLayout() {
            if (needCardLayout.getVisibility() == View.VISIBLE) {
                if (null != layoutAnimator && layoutAnimator.isStarted()) {
                    if (!layoutShown) {
                        //  正在隐藏，放弃重复隐藏
                        return;
                    } else {
                        //  正在显示，取消显示
                        layoutAnimator.cancel();
                        layoutAnimator = null;
                    }
                }
                layoutShown = false;
                layoutAnimator = generateAnimation(false, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        requestQueue.restore("com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation");
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        //  恢复列队
                        requestQueue.restart("com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation");
                    }
                });
                layoutAnimator.start();
            } else {
                //  恢复成功
                requestQueue.restore("com.fenretix.sdk.wepay.features.bank.AddBankCardNeedBankNumberDelegateImpl.startAnimation");
            }
        }
    };
    //  endregion

    //  region 持久化视图
    public TextView bankNameView;
    public EditText cardNumberEdit;
    public EditText phoneEdit;
    public Button nextButton;
    public ImageButton scanButton;
    public ImageButton phoneTipButton;
    public Button agreementButton;
    //  endregion

    //  region 原生添加银行卡需要卡号的动画逻辑
    public int needCardHeight;
    /**
     * Set by measureAndHideLayouts. Like needCardHeight it stays 0 until that posted task runs,
     * and until then an animation moves between 0 and 0.
     */
    public int agreementHeight;
    /**
     * Read in onActivityCreated; half its width is the sideways distance each child of the card
     * layout slides.
     */
    public Size screenSize;

    /**
     * 生成动画
     */
    @Override
    public Animator generateAnimation(boolean show, Animator.AnimatorListener animatorListener) {
        // Builds two phases that play together: heightAnimator resizes both layouts and
        // groupItemAnimator fades and slides each child. On show the heights start at once and the
        // items after 300; on hide the items start at once and the heights after 300, so content
        // leaves before the space closes.
        AnimatorSet groupAnimator = new AnimatorSet();

        AnimatorSet heightAnimator = new AnimatorSet();
        heightAnimator.setStartDelay(show ? 0 : 300);
        heightAnimator.setDuration(300);
        // When the height phase starts, both layouts are made visible at alpha 0, even when
        // hiding, so the height change can be seen. On end they stay visible only for a show, and
        // on cancel they take the opposite state.
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            private final boolean isShow = show;

            @Override
            public void onAnimationStart(Animator animation) {
                //  设置透明度0
                needCardLayout.setAlpha(0);
                agreementLayout.setAlpha(0);
                ViewX.visible(needCardLayout);
                ViewX.visible(agreementLayout);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewX.visibleOrGone(needCardLayout, isShow);
                ViewX.visibleOrGone(agreementLayout, isShow);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ViewX.visibleOrGone(needCardLayout, !isShow);
                ViewX.visibleOrGone(agreementLayout, !isShow);
            }
        });
        final ValueAnimator needCardHeightAnimator;
        if (show) {
            // Grows from 0 to the measured height on show and shrinks back to 0 on hide;
            // applyNeedCardHeight writes each frame into the layout params.
            needCardHeightAnimator = ValueAnimator.ofInt(0, this.needCardHeight);
        } else {
            needCardHeightAnimator = ValueAnimator.ofInt(this.needCardHeight, 0);
        }
        needCardHeightAnimator.addUpdateListener(this::applyNeedCardHeight);

        final ValueAnimator agreementHeightAnimator;
        if (show) {
            agreementHeightAnimator = ValueAnimator.ofInt(0, this.agreementHeight);
        } else {
            agreementHeightAnimator = ValueAnimator.ofInt(this.agreementHeight, 0);
        }
        agreementHeightAnimator.addUpdateListener(this::applyAgreementHeight);

        heightAnimator.playTogether(needCardHeightAnimator, agreementHeightAnimator);

        AnimatorSet groupItemAnimator = new AnimatorSet();

        // Half the screen width by right shift: a width of 1080 gives 540, the offset each child
        // slides in from on show and out to on hide.
        int retract = screenSize.getWidth() >> 1;
        groupItemAnimator.setStartDelay(show ? 300 : 0);
        groupItemAnimator.setDuration(300);
        // Only the item phase passes its events to the caller's listener, through ObjectX.safeRun,
        // because the listener can be null: toggleNeedCardAnimation passes null.
        groupItemAnimator.addListener(new Animator.AnimatorListener() {
            private final Animator.AnimatorListener listener = animatorListener;

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
                ObjectX.safeRun(listener, (animatorListener) -> {
                    listener.onAnimationRepeat(animation);
                });
            }

            @Override
            public void onAnimationStart(Animator animation) {
                ObjectX.safeRun(listener, (animatorListener) -> {
                    listener.onAnimationStart(animation);
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectX.safeRun(listener, (animatorListener) -> {
                    listener.onAnimationEnd(animation);
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ObjectX.safeRun(listener, (animatorListener) -> {
                    listener.onAnimationCancel(animation);
                });
            }
        });
        ArrayList<Animator> animators = new ArrayList<>();
        {
            //  region Item Animator
            Consumer1<Integer, View> addItemAnimationFunction = (i, v) -> addItemAnimation(show, retract, animators, i, v);

            // c counts 0, 1, 2… in play order: forward on show, reversed on hide, so the last
            // child leaves first. With 4 children, a hide gives children 3, 2, 1, 0 delays of 0,
            // 250, 500 and 750.
            int childCount = needCardLayout.getChildCount();
            if (show) {
                for (int i = 0, c = 0; i < childCount; i++, c++) {
                    final View child = needCardLayout.getChildAt(i);
                    addItemAnimationFunction.accept(c, child);
                }
            } else {
                for (int i = childCount - 1, c = 0; i > -1; i--, c++) {
                    final View child = needCardLayout.getChildAt(i);
                    addItemAnimationFunction.accept(c, child);
                }
            }

            //  endregion

            //  region 布局整体透明度
            animators.add(ObjectAnimator.ofFloat(
                needCardLayout,
                "alpha",
                show ? new float[]{0, 1} : new float[]{1, 0}
            ));

            // Both containers fade as a whole, on top of the per-child fades added above.
            animators.add(ObjectAnimator.ofFloat(
                agreementLayout,
                "alpha",
                show ? new float[]{0, 1} : new float[]{1, 0}
            ));
            //  endregion

        }
        groupItemAnimator.playTogether(animators);


        groupAnimator.setInterpolator(new LinearInterpolator());
        // Both phases are played together; their order comes from the start delays set above, not
        // from the order of this list.
        groupAnimator.playTogether(
            show ? Arrays.asList(heightAnimator, groupItemAnimator) : Arrays.asList(groupItemAnimator, heightAnimator)
        );

        return groupAnimator;
    }


    /**
     * The single layout animation shared by all toggles. It is replaced when a new one starts and
     * set to null when an opposite one is cancelled.
     */
    public volatile Animator layoutAnimator;
    /**
     * Direction of the last started layoutAnimator, true for show; it is checked only while that
     * animator is started.
     */
    public Boolean layoutShown;


    //  endregion

    //  Activity生命周期方法
    //  region
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        this.activity = activity;
        // Cached once; generateAnimation uses it to get the slide distance.
        screenSize = AndroidX.getScreenSize();
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Empties the request queue on destroy; the watchers were already removed in
        // onActivityPaused.
        requestQueue.clear();
    }

    @Override
    public void onActivityInitView(@NonNull Activity activity) {
        //  region 初始化ID数据
        noneCardLayout = activity.findViewById(R.id.webox_none_card_number_add_bank_ll);
        // Both layouts must be present in the activity's view tree, because every later step uses
        // them without a null check.
        needCardLayout = activity.findViewById(R.id.webox_need_card_number_add_bank_ll);
        agreementLayout = activity.findViewById(R.id.webox_add_bank_card_agreement_ll);

        bankNameView = activity.findViewById(R.id.webox_edit_add_bank_name);
        cardNumberEdit = activity.findViewById(R.id.webox_edit_add_bank_card_number);
        phoneEdit = activity.findViewById(R.id.webox_edit_add_bank_phone);
        nextButton = activity.findViewById(R.id.webox_btn_add_bank_next);
        scanButton = activity.findViewById(R.id.webox_bankcard_scanImageId);
        phoneTipButton = activity.findViewById(R.id.webox_phone_tip);
        agreementButton = activity.findViewById(R.id.wbx_sdk_agreement_btn);
        //  endregion

        needCardLayout.post(this::measureAndHideLayouts);

        // The height capture above is posted, so it runs after a layout pass when the measured
        // heights are known, and the layouts are set gone only afterwards.
        showManualInputCardNumberLayout();
    }

    @Override
    public void onActivityInitViewData(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        //  region 格式化卡号
        cardNumberEdit.setFilters(new InputFilter[]{
            (InputFilter) new FormatNumberByFourDigits(cardNumberEdit)
        });
        //  endregion

        //  region 格式化手机号
        phoneEdit.setFilters(new InputFilter[]{
            (InputFilter) new FormatNumberByPhoneNumber(phoneEdit)
        });
        //  endregion

        postFillDefaultPhone();

        // The hint is built from three parts in order: the prompt, the user's real name from the
        // evoke data, then the card-number suffix.
        cardNumberEdit.setHint(
            activity.getString(R.string.wbx_sdk_hint_please_input) +
                mWbxBundleActivityDelegate.getEvoke().getPlus().getUserBO().getRealName() +
                activity.getString(R.string.wbx_sdk_hint_self_bank_card_number)
        );

        // Runs once at start, so the button matches fields that are empty or prefilled.
        updateNextButton();
    }

    @Override
    public void onActivityNewIntent(@NonNull Activity activity, Intent intent) {
        super.onActivityNewIntent(activity, intent);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Watchers and click listeners are removed here and added again in onActivityResumed, so
        // each resume adds exactly one of each.
        super.onActivityPaused(activity);

        cardNumberEdit.removeTextChangedListener(cardNumberWatcher);
        phoneEdit.removeTextChangedListener(phoneWatcher);

        ViewX.setOnClickRestrictedListener(
            null,
            nextButton, scanButton, phoneTipButton, agreementButton, bankNameView
        );
    }

    @Override
    public void onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        // Request 100 is the bind result. Any code other than cancelled is checked, and it
        // succeeds only when a non-null BindCardBean extra is present; otherwise a failed-to-bind
        // toast is shown.
        if (
            100 == requestCode && resultCode != Activity.RESULT_CANCELED
        ) {
            String bindCardId = "";
            if (null != data && data.hasExtra("com.fenretix.sdk.wepay.domain.bean.BindCardBean")) {
                BindCardBean bindCardBean;
                // API 33 and above use the typed getParcelableExtra; older versions use the
                // untyped overload.
                if (Build.VERSION.SDK_INT >= 33/* android.os.Build.VERSION_CODES.TIRAMISU = 33 */) {
                    bindCardBean = data.getParcelableExtra("com.fenretix.sdk.wepay.domain.bean.BindCardBean", BindCardBean.class);
                } else {
                    bindCardBean = data.getParcelableExtra("com.fenretix.sdk.wepay.domain.bean.BindCardBean");
                }
                if (null != bindCardBean) {
                    bindCardId = bindCardBean.getBindCardId();
                    EvokeData evokeData = mWbxBundleActivityDelegate.getEvoke();
                    {
                        EvokePlusData evokePlusData = evokeData.getPlus();
                        CurrentPaymentData currentPaymentData = evokePlusData.getCurrentPaymentData();
                        {
                            // The evoke objects are updated by copying, from the inside out:
                            // bindCardId into the current payment data, that into plus, and plus
                            // into the evoke root, which then replaces the old one.
                            currentPaymentData = currentPaymentData.copy(MapX.toMap(
                                Pair.create("bindCardId", bindCardId)
                            ));
                        }
                        evokePlusData = evokePlusData.copy(MapX.toMap(
                            Pair.create("currentPaymentData", currentPaymentData)
                        ));
                        evokeData = evokeData.copy(MapX.toMap(
                            Pair.create("plus", evokePlusData)
                        ));

                    }
                    mWbxBundleActivityDelegate.updateBranchEvokeData(evokeData);
                    mWbxControllerActivityDelegate.nextBusiness(EvokeCode.BIND_BANK_CARD_QUERY);
                    // The return skips the failure toast below.
                    return;
                }
            }
            AndroidX.showToast(activity, R.string.wbx_sdk_union_pay_wap_failed_to_bind_card);
        } else if (Activity.RESULT_OK == resultCode && 3 == requestCode && null != data) {
            //  清空
            cardNumberEdit.setText(null);

            // Request 3 is the scan started from scanButton. The image at the returned path is
            // deleted, and the number is grouped in fours before setText, which fires the card
            // watcher and its lookup.
            String oldPath = data.getStringExtra("KEY_BANK_CARD_NUMBER_IMAGE_PATH");
            FileUtils.delete(oldPath);
            String bankNumber = StringX.orEmpty(data.getStringExtra("BANK_CARD_NUMBER"));
            bankNumber = StringX.formatNumberByFourDigits(bankNumber);
            cardNumberEdit.setText(bankNumber);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        super.onActivityResumed(activity);

        // Pairs with the removal in onActivityPaused, so edits made while paused do not reach the
        // watchers.
        cardNumberEdit.addTextChangedListener(cardNumberWatcher);
        phoneEdit.addTextChangedListener(phoneWatcher);

        ViewX.setOnClickRestrictedListener(
            this,
            nextButton, scanButton, phoneTipButton, agreementButton, bankNameView
        );
    }

    @Override
    public void onClickRestricted(View v) {
        if (!mWbxSupportBarActivityDelegate.isAllowBizAccessing()) {
            return;
        }
        if (scanButton == v) {
            // Request code 3 matches the scan branch of onActivityResult, which reads the scanned
            // number.
            Navigation.toOcrSelectPhotoSourceActivity(activity, 3);
        } else if (nextButton == v) {
            // The presenter submits, using the card number and phone the watchers already passed
            // to it.
            presenter.onHttpSubmitBindCardData();
        } else if (phoneTipButton == v) {
            // The dialog's submit button is given the enabled look through enableButton.
            new TipDialog.Builder(activity)
                .setTitleLabel(R.string.wbx_sdk_phone_number_desc)
                .setContentLabel(R.string.wbx_sdk_phone_number_desc_tips)
                .setCustomSubmitButton((buttonView) -> enableButton(buttonView))
                .build()
                .show();
        } else if (agreementButton == v) {
            // Passes the current mBankCode, which is null until a lookup succeeds.
            AgreementListBottomPopupActivity.toHereForResult(
                activity, -1, new Intent().putExtra("KEY_BANK_CODE", mBankCode)
            );
        } else if (bankNameView == v && TextUtils.isEmpty(bankNameView.getText())) {
            // Tapping the bank name while it is empty shows the error border on the card field,
            // pointing the user back to it.
            EffectUtils.startBorderErrorTip(cardNumberEdit, 0, 350);
        }
    }
    //  endregion

    //  region Presenter方法
    public AddBankCardPresenter presenter;

    @Override
    public void setPresenter(AddBankCardPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showManualInputCardNumberLayout() {
        // Card field focus goes through AndroidX.runOnUiThread, so this can be called from the
        // presenter as well as from init.
        AndroidX.runOnUiThread(this::focusCardNumber, true);
    }

    @Override
    public void onEffectErrorTipAddBankCardNumber() {
        // Called by the presenter to show the card field's error border, with the same arguments
        // as the watcher's own tip.
        EffectUtils.startBorderErrorTip(cardNumberEdit, 0, 350);
    }

    @Override
    public void onEffectErrorTipAddBankPhoneNumber() {
        EffectUtils.startBorderErrorTip(phoneEdit, 0, 350);
    }
    //  endregion

    //  region 私有方法
    private AddBankCardNoneCardNumberDelegate getNoneCardDelegate() {
        return mAddBankCardNoneCardNumberDelegate;
    }

    private WbxBundleActivityDelegate getBundleDelegate() {
        return mWbxBundleActivityDelegate;
    }

    /**
     * Checks again for an empty field on the UI thread, since the field may have been filled
     * between posting and running. The presenter gets the number before setText, and setText then
     * also triggers phoneWatcher.
     */
    private void fillDefaultPhoneNumber() {
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            String defaultPhoneNumber = presenter.getDefaultPhoneNumber();
            presenter.setAddBankPhoneNumber(defaultPhoneNumber);
            phoneEdit.setText(defaultPhoneNumber);
        }
    }

    private void focusCardNumber() {
        cardNumberEdit.requestFocus();
    }

    /**
     * Checked here and again in fillDefaultPhoneNumber; called at init and after each lookup
     * response.
     */
    public final void postFillDefaultPhone() {
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            AndroidX.runOnUiThread(this::fillDefaultPhoneNumber, true);
        }
    }

    private void measureAndHideLayouts() {
        // Captures the heights while the layouts are still laid out, then sets them gone; the show
        // animation later grows them back to these values.
        needCardHeight = needCardLayout.getMeasuredHeight();
        agreementHeight = agreementLayout.getMeasuredHeight();

        ViewX.gone(needCardLayout, agreementLayout);
    }

    //  region
    public final void updateNextButton() {
        // Only emptiness counts, not length or bank code: a single character in each field enables
        // the button.
        boolean enable = true;
        Editable editable1 = cardNumberEdit.getText();
        if (TextUtils.isEmpty(editable1)) {
            enable = false;
        }
        Editable editable2 = phoneEdit.getText();
        if (TextUtils.isEmpty(editable2)) {
            enable = false;
        }

        mWbxBizActivityDelegate.setButtonWidgetDecorationByEnable(nextButton, enable);
    }

    private void applyNeedCardHeight(ValueAnimator animator) {
        // ValueAnimator.ofInt produces Integer values, so the cast holds; each frame sets the
        // height and reapplies the params so the layout updates.
        Integer height = (Integer) animator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = needCardLayout.getLayoutParams();
        layoutParams.height = height;
        needCardLayout.setLayoutParams(layoutParams);
    }
    //  endregion

    private void applyAgreementHeight(ValueAnimator animator) {
        Integer height = (Integer) animator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = agreementLayout.getLayoutParams();
        layoutParams.height = height;
        agreementLayout.setLayoutParams(layoutParams);
    }

    //  endregion

    private void enableButton(TextView view) {
        // Only gives the view the enabled look; it holds no other logic.
        mWbxBizActivityDelegate.setButtonWidgetDecorationByEnable(view, true);
    }

    private void addItemAnimation(boolean show, int retract, ArrayList<Animator> animators, Integer i, View v) {
        // Each child gets a set delayed by i × 250, so index 2 starts 500 after its phase begins,
        // with alpha and translationX playing together.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setStartDelay(i * 250L);

        Animator animator = ObjectAnimator.ofFloat(
            v,
            "alpha",
            show ? new float[]{0, 1} : new float[]{1, 0}
        );
        // The view becomes visible at start. On end it stays visible for a show or becomes
        // INVISIBLE for a hide, which keeps its space; cancel applies the opposite.
        animator.addListener(new AnimatorListenerAdapter() {
            private final boolean preShow = show;

            @Override
            public void onAnimationStart(Animator animation) {
                //  View透明度为0，
                ViewX.visible(
                    (View) ((ObjectAnimator) animation).getTarget()
                );
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewX.visibleOrInvisible(
                    (View) ((ObjectAnimator) animation).getTarget(),
                    preShow
                );
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ViewX.visibleOrInvisible(
                    (View) ((ObjectAnimator) animation).getTarget(),
                    !preShow
                );
            }
        });

        // Slides from retract to 0 on show and from 0 to retract on hide.
        Animator animatorX = ObjectAnimator.ofFloat(
            v,
            "translationX",
            show ? new float[]{retract, 0} : new float[]{0, retract}
        );
        animatorSet.playTogether(animator, animatorX);
        animators.add(animatorSet);
    }
    //  endregion

    public final boolean syncDefaultPhoneFlag(String phone) {
        // Compares the stripped input with the masked default mobile and stores the result as
        // defaultPhoneNumber, using the same copy chain as the bind result. phone must not be
        // null, and the watcher passes "" for empty text.
        EvokeData evokeData = getBundleDelegate().getEvoke();
        boolean thisPhoneNumberIsDefault = phone.equals(PhoneUtils.fixMaskPhoneNumber(evokeData.getPlus().getUserBO().getMobileDesc()));
        {
            CurrentPaymentData currentPaymentData = evokeData.getPlus().getCurrentPaymentData();
            {
                currentPaymentData = currentPaymentData.copy(MapX.toMap(
                    Pair.create("defaultPhoneNumber", thisPhoneNumberIsDefault)
                ));
            }
            EvokePlusData evokePlusData = evokeData.getPlus();
            {
                evokePlusData = evokePlusData.copy(MapX.toMap(
                    Pair.create("currentPaymentData", currentPaymentData)
                ));
            }
            evokeData = evokeData.copy(MapX.toMap(
                Pair.create("plus", evokePlusData)
            ));
        }
        getBundleDelegate().updateBranchEvokeData(evokeData);
        return thisPhoneNumberIsDefault;
    }

    /**
     * Swaps the guide and card layouts in one AnimatorSet. If a running animator already goes in
     * the requested direction it returns without calling the listener; if it goes the other way it
     * is cancelled first.
     */
    public static void toggleNeedCardAnimation(AddBankCardNeedBankNumberDelegateImpl instance, boolean show, Animator.AnimatorListener animatorListener) {
        if (null != instance.layoutAnimator && instance.layoutAnimator.isStarted()) {
            if (instance.layoutShown == show) {
                return;
            } else {
                instance.layoutAnimator.cancel();
                instance.layoutAnimator = null;
            }
        }
        instance.layoutAnimator = new AnimatorSet();
        instance.layoutAnimator.addListener(animatorListener);

        // Placeholders: animator1 is always replaced by the none-card delegate's animation, and
        // animator2 stays ValueAnimator.ofInt(0, 1) when the card layout already has the target
        // visibility.
        Animator animator1 = ValueAnimator.ofInt(0, 1);
        Animator animator2 = ValueAnimator.ofInt(0, 1);
        AddBankCardNoneCardNumberDelegate delegate = instance.getNoneCardDelegate();
        if (show) {
            animator1 = delegate.generateAnimation(false, null);
            if (instance.needCardLayout.getVisibility() != android.view.View.VISIBLE) {
                animator2 = instance.generateAnimation(true, null);
            }
        } else {
            animator1 = delegate.generateAnimation(true, null);
            if (instance.needCardLayout.getVisibility() == android.view.View.VISIBLE) {
                animator2 = instance.generateAnimation(false, null);
            }
        }
        // Plays only if at least one side is not a ValueAnimator. Otherwise the new set is dropped
        // and its listener never fires.
        if (!(animator1 instanceof ValueAnimator && animator2 instanceof ValueAnimator)) {
            ((AnimatorSet) instance.layoutAnimator).playTogether(animator1, animator2);
            instance.layoutAnimator.start();
            // Set after start, so the next call compares against the direction of this swap.
            instance.layoutShown = show;
        } else {
            instance.layoutAnimator = null;
        }
    }
}
