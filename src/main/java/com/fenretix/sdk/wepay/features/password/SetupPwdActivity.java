/*
 * Runs the screen for setting a payment password, which needs two matching entries plus an
 * optional agreement checkbox. The presenter holds the first entry. An empty stored value means
 * the screen is waiting for the first entry, and a non-empty one means it is waiting for
 * confirmation. A second entry that differs triggers a one-second loading delay and then a reset
 * to the first entry. A matching second entry is passed to the presenter for submission. The
 * agreement row appears only when the evoke data has no check-password type or UNKNOWN, and while
 * it is unchecked no password can be entered. The checkbox state lives in a view tag, and
 * agreement pages return through onActivityResult.
 */
package com.fenretix.sdk.wepay.features.password;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.AgreementBean;
import com.fenretix.sdk.wepay.domain.bean.AgreementResultBean;
import com.fenretix.sdk.wepay.features.agreement.AgreementActivity;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.BusinessNode;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.sdk.wepay.widget.FenretixPasswordInputView;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.property.Lazy;

import java.util.List;

/**
 * 设置支付密码页面
 */
@MixinPresenter(SetupPwdPresenterImpl.class)
public class SetupPwdActivity extends WbxBizBaseAppCompatActivity implements SetupPwdView, FenretixPasswordInputView.OnGeneratePasswordCallback, ViewX.OnClickRestrictedListener {
    public FenretixPasswordInputView passwordInput;
    @InjectPresenter
    private SetupPwdPresenter mSetupPwdPresenter;
    /**
     * Created on first get(), which happens only in the mismatch path. onDestroy therefore clears
     * callbacks only if it exists, then disposes it.
     */
    public final Lazy<Handler> mainHandler = new Lazy<>(() -> new Handler(Looper.getMainLooper()));
    public LinearLayoutCompat agreementLayout;
    public AppCompatImageButton agreementCheckButton;
    public AppCompatTextView agreementText;

    /**
     * True when the evoke data has no check-password type or it is UNKNOWN. This decides both
     * whether the agreement row shows and whether password input is gated on the checkbox.
     */
    @Override
    public boolean isEnableAgreement() {
        CheckPasswordType checkPasswordType = getWbxBundle().getEvoke().getCheckPwdType();
        return checkPasswordType == null || checkPasswordType == CheckPasswordType.UNKNOWN;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1231 must match the one used when an agreement title is clicked. A result
        // with no data or no returned bean is ignored.
        if (requestCode == 1231 && data != null) {
            AgreementBean agreementBean = data.getParcelableExtra("KEY_BEAN");
            if (agreementBean == null) {
                return;
            }
            AgreementResultBean originAgreementResultBean = getWbxBundle().getEvoke().getPlus().getAgreementResultBean();
            // Builds a new agreement list in which the entry equal to the returned bean is
            // replaced by it, so its updated confirmation state is kept. Every other entry is
            // carried over unchanged.
            AgreementResultBean newAgreementResultBean = originAgreementResultBean.copy(MapX.toMap(Pair.create("agreementList", ListX.map(originAgreementResultBean.getAgreementList(), agreementBean2 -> agreementBean2.equals(agreementBean) ? agreementBean : agreementBean2))));
            // Copies the evoke data with the new plus section and writes it back to the bundle, so
            // later calls to getEvoke() see the updated agreements.
            EvokeData evokeData = getWbxBundle().getEvoke().copy(MapX.toMap(Pair.create("plus", getWbxBundle().getEvoke().getPlus().copy(MapX.toMap(Pair.create("agreementResultBean", newAgreementResultBean))))));
            getWbxBundle().updateBranchEvokeData(evokeData);
            boolean isAllConfirmed = newAgreementResultBean.isAllConfirmed();
            // The checkbox image and its state tag are set together so they stay consistent; both
            // show checked only when every agreement is confirmed.
            agreementCheckButton.setImageResource(isAllConfirmed ? R.drawable.wbx_sdk_icon_checkbox_selected2 : R.drawable.wbx_sdk_icon_checkbox_unselected2);
            setAgreementChecked(isAllConfirmed);
        }
    }

    @Override
    public void onBackPressed() {
        // A stored first entry means the user is on the confirm step, so back returns to the first
        // entry instead of leaving. When the bundle is an auth item, it reports a FAIL
        // cancellation and disposes the controller. In the regular flow, a confirm dialog asks
        // before leaving. In any other case, such as origin AUTO_CHECK_CER with no stored
        // password, the back press is consumed and nothing happens.
        if (!TextUtils.isEmpty(mSetupPwdPresenter.getPassword())) {
            resetUi();
        } else if (getWbxBundle().isAuthItem()) {
            getWbxBizActivityDelegate().onCallback(Status.FAIL, getString(R.string.wbx_sdk_biz_user_canceled_authentication_hint));
            getWbxController().disposeBusinessController();
        } else if (TextUtils.isEmpty(mSetupPwdPresenter.getPassword()) && isRegularFlow()) {
            getWbxFailureHandler().postShowAlertDialog(getString(R.string.wbx_sdk_whether_to_give_up_setting_password_hint), getString(R.string.wbx_sdk_no),
                    getString(R.string.wbx_sdk_yes), dialog -> dialog.setOnConfirmClickListener(eventName -> {
                        // The default back handling runs only when the dialog is confirmed, and
                        // the controller then moves on past this business.
                        super.onBackPressed();
                        getWbxController().removeLeftLinkedQueueWithBusiness(getWbxBundle().getEvokeCode()).nextBusiness();
                    }));
        }
    }

    @Override
    public void onClickRestricted(View v) {
        // Only the agreement checkbox is handled here. While any agreement is unconfirmed, a tap
        // opens the confirmation page through the presenter instead of toggling. Once all are
        // confirmed, a tap flips the tag and image.
        if (agreementCheckButton == v) {
            if (!getWbxBundle().getEvoke().getPlus().getAgreementResultBean().isAllConfirmed()) {
                mSetupPwdPresenter.startNeedConfirmAgreementsPage();
            } else {
                boolean checked = isAgreementChecked();
                agreementCheckButton.setImageResource(checked ? R.drawable.wbx_sdk_icon_checkbox_unselected2 : R.drawable.wbx_sdk_icon_checkbox_selected2);
                setAgreementChecked(!checked);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags come from WbxContext and are added right after the activity is created.
        getWindow().addFlags(WbxContext.getInstance().getFlagSecure());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainHandler.isInitialized()) {
            mainHandler.get().removeCallbacksAndMessages(null);
        }
        mainHandler.dispose();
    }

    @Override
    public void onFailureCheckWeakPassword(String desc) {
        // A password judged weak clears both the stored value and the field, returning the screen
        // to the first entry. The presenter's description is shown when given, otherwise a default
        // hint.
        mSetupPwdPresenter.setPassword(StringX.empty());
        passwordInput.setPassword(StringX.empty());
        passwordInput.setErrorText(TextUtils.isEmpty(desc) ? getString(R.string.wbx_sdk_easy_password_hint) : desc);
        passwordInput.setMessageText(this.getString(R.string.wbx_sdk_set_new_password_hint));
        passwordInput.disposePasswordKeyboardCache();
        ObjectX.safeRun(getSupportActionBar(), bar -> {
            bar.setDisplayHomeAsUpEnabled(isRegularFlow());
        });
    }

    @Override
    public void onGenerate(@NonNull View generator, @NonNull String generatedContent) {
        // Empty output is ignored. A second entry that differs from the stored first entry takes
        // the mismatch path; for example, a first entry of 135790 followed by 135791. A first
        // entry, or a matching second one, goes to the presenter's weak-password check, and its
        // callback calls onPasswordGenerated.
        if (TextUtils.isEmpty(generatedContent)) {
            return;
        }
        // 第二次提交密码：
        // 如果全局密码变量中的密码不为空
        // 并且与已生成的密码内容不一致
        if (!TextUtils.isEmpty(mSetupPwdPresenter.getPassword()) && !generatedContent.equals(mSetupPwdPresenter.getPassword())) {
            // Loading is shown and the reset is delayed by 1000 ms. The early return keeps a
            // mismatched entry from reaching the weak-password check.
            getWbxFailureHandler().handlerLoading(true);
            // 显示提示
            mainHandler.get().postDelayed(this::showPasswordMismatch, 1000);
            return;
        }
        // 校验弱密码
        mSetupPwdPresenter.checkWeakPassword(generatedContent, () ->
                onPasswordGenerated(generatedContent));
    }

    @Override
    public void onInitView() {
        super.onInitView();
        // Every view must be bound here, because onInitViewData and the lifecycle callbacks use
        // them without null checks.
        passwordInput = findViewById(R.id.webox_setPwd_pwd_input);
        agreementLayout = findViewById(R.id.layout_agreement);
        agreementCheckButton = findViewById(R.id.iv_check);
        agreementText = findViewById(R.id.tv_agreement);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_title_set_payment_password);
        // Starts in the first-entry state with no stored password.
        resetUi();
        // The widget allows input only while canProceedWithPassword returns true.
        passwordInput.setAllowInput(this::canProceedWithPassword);
    }

    @Override
    public void onInputForbiddenAttempt() {
        // The shake animation runs only when the checkbox tag is unchecked, pointing the user to
        // the agreements that block input.
        if (!isAgreementChecked()) {
            mSetupPwdPresenter.showAgreementShakeAnimation(agreementLayout);
        }
    }

    /**
     * Returns true when agreements are not required, or when they are required and checked. For
     * example, with type UNKNOWN and the box unchecked it returns false.
     */
    private Boolean canProceedWithPassword() {
        return !isEnableAgreement() || isAgreementChecked();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching while paused keeps entries and taps from being handled. onResume attaches both
        // again.
        passwordInput.setOnGeneratePasswordCallback(null);
        agreementCheckButton.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        passwordInput.setOnGeneratePasswordCallback(this);
        ViewX.setOnClickRestrictedListener(this, agreementCheckButton);
    }

    @Override
    public void onTipUi() {
        passwordInput.setMessageText(this.getString(R.string.wbx_sdk_set_password_for_payment_verification_hint));
        passwordInput.setPassword("");
    }

    @Override
    public void resetUi() {
        // Puts the screen in the first-entry state. Home-up shows only in the regular flow, the
        // wallet id comes from KeyStorage, the stored password is cleared, and the agreement row
        // is visible or invisible (keeping its space) per isEnableAgreement.
        ObjectX.safeRun(getSupportActionBar(), bar -> {
            bar.setDisplayHomeAsUpEnabled(isRegularFlow());
        });
        passwordInput.setMessageText(this.getString(R.string.wbx_sdk_set_new_password_hint));
        passwordInput.setWalletId(KeyStorage.getInstance().getWallet().getWalletId());
        passwordInput.setTitleText(StringX.empty());
        passwordInput.setPassword(StringX.empty());
        passwordInput.disposePasswordKeyboardCache();
        mSetupPwdPresenter.setPassword(StringX.empty());
        ViewX.visibleOrInvisible(agreementLayout, isEnableAgreement());
    }

    @Override
    public void setAgreementCheckboxChecked(boolean checked) {
        // Posted to the UI thread and skipped once the activity is finishing, so it is safe to
        // call from the presenter on any thread. The tag and the image are updated together.
        AndroidX.runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            setAgreementChecked(checked);
            agreementCheckButton.setImageResource(checked ? R.drawable.wbx_sdk_icon_checkbox_selected2 : R.drawable.wbx_sdk_icon_checkbox_unselected2);
        }, true);
    }

    @Override
    public void setAgreementRichText(List<AgreementBean> agreementBeanList) {
        AndroidX.runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            // An empty list hides the agreement row completely with gone, not just invisible.
            if (agreementBeanList.isEmpty()) {
                ViewX.gone(agreementLayout);
                return;
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            // Builds the prefix, then the titles separated by "、"; for titles A, B and C the text
            // reads prefix A、B、C.
            spannableStringBuilder.append(new SpannableString(getString(R.string.wbx_sdk_agree)));
            for (int loop1 = 0; loop1 < agreementBeanList.size(); loop1++) {
                final AgreementBean agreementBean = agreementBeanList.get(loop1);
                final String title = agreementBean.getTitle();
                SpannableString title1 = new SpannableString(title);
                // The click span covers the whole title.
                title1.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        EvokeData evokeData = getWbxBundle().getEvoke();
                        BusinessNode businessNode = new BusinessNode(EvokeCode.AGREEMENT_CONFIRM, evokeData);
                        Integer requestCode = 1231;
                        AgreementResultBean agreementResultBean = evokeData.getPlus().getAgreementResultBean();
                        List<AgreementBean> agreementList;
                        int absoluteAgreementIndex;
                        AgreementBean getAgreementBean;
                        EvokeCode originEvokeCode;
                        Intent putExtra;
                        WbxBizBaseAppCompatActivity context;
                        // Looks up the clicked bean in the evoke data's agreement list using
                        // equals, so the stored instance with its current confirmation state is
                        // sent. If it is not found, the clicked bean itself is sent.
                        if (agreementResultBean != null && (agreementList = agreementResultBean.getAgreementList()) != null && !agreementList.isEmpty() && (absoluteAgreementIndex = agreementList.indexOf(agreementBean)) > -1) {
                            getAgreementBean = agreementList.get(absoluteAgreementIndex);
                            context = SetupPwdActivity.this;
                            originEvokeCode = getWbxBundle().getOriginEvokeCode();
                            // The bean is put into the extras Intent of the new agreement-confirm
                            // business node.
                            putExtra = businessNode.getEvoke().getPlus().getExtras()
                                    .putExtra("KEY_BEAN", getAgreementBean);
                        } else {
                            context = SetupPwdActivity.this;
                            originEvokeCode = getWbxBundle().getOriginEvokeCode();
                            putExtra = businessNode.getEvoke().getPlus().getExtras()
                                    .putExtra("KEY_BEAN", agreementBean);
                        }
                        // Both branches open AgreementActivity with request code 1231, which
                        // onActivityResult matches.
                        Navigation.toActivity(context, AgreementActivity.class,
                                originEvokeCode,
                                businessNode,
                                requestCode,
                                putExtra
                        );
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // REMOVE UNDERLINE
                        ds.setUnderlineText(false);
                        // Clearing the shadow layer together with the underline leaves only the
                        // foreground colour span as the link style.
                        ds.clearShadowLayer();
                    }
                }, 0, title.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                title1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.wbx_sdk_agreement_color)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(title1);
                // A separator is added only between titles, never after the last one.
                if (loop1 < agreementBeanList.size() - 1) {
                    spannableStringBuilder.append(new SpannableString("、"));
                }
            }
            // ENABLE LINK CLICKS
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
            agreementText.setHighlightColor(getResources().getColor(android.R.color.transparent));
            agreementText.setText(spannableStringBuilder);
        }, true);
    }

    /**
     * Runs after the one-second delay. It clears the stored first entry, so the user starts over
     * from the first password rather than retrying only the confirmation.
     */
    private void showPasswordMismatch() {
        // 隐藏加载
        getWbxFailureHandler().handlerLoading(false);
        // 重置 全局密码变量
        mSetupPwdPresenter.setPassword(StringX.empty());
        // 显示错误提示
        passwordInput.setErrorText(this.getString(R.string.wbx_sdk_please_enter_again_hint));
        // 清空密码输入框内容
        passwordInput.setPassword("");
        // 显示默认的 消息提示文字
        passwordInput.setMessageText(this.getString(R.string.wbx_sdk_set_new_password_hint));
        // 清空密码输入框缓存
        passwordInput.disposePasswordKeyboardCache();
        // Home-up goes back to the regular-flow rule, and the agreement row is shown again, as on
        // a fresh start.
        ObjectX.safeRun(getSupportActionBar(), bar -> {
            bar.setDisplayHomeAsUpEnabled(isRegularFlow());
        });
        ViewX.visibleOrInvisible(agreementLayout, isEnableAgreement());
    }

    /**
     * An empty stored value means this is the first entry. It is stored, the field is cleared, the
     * confirm prompt is shown, home-up is enabled so back can return to the first entry, and the
     * agreement row is hidden. Otherwise the matching confirmation is stored and submitted.
     */
    private void onPasswordGenerated(String password) {
        // 第一次设置密码
        if (TextUtils.isEmpty(mSetupPwdPresenter.getPassword())) {
            // 保存第一次设置的密码
            mSetupPwdPresenter.setPassword(password);
            // 重置提示
            passwordInput.setErrorText("");
            // 清空原来的密码
            passwordInput.setPassword("");
            // 确认密码提示
            passwordInput.setMessageText(this.getString(R.string.wbx_sdk_confirm_the_new_password_again_hint));
            passwordInput.disposePasswordKeyboardCache();
            ObjectX.safeRun(getSupportActionBar(), bar -> {
                bar.setDisplayHomeAsUpEnabled(true);
            });
            ViewX.invisible(agreementLayout);
        } else {
            // 第二次重新设置密码
            mSetupPwdPresenter.setPassword(password);
            // The presenter receives a callback that clears the keyboard cache; when it calls that
            // callback is up to the presenter.
            mSetupPwdPresenter.onHttpPayPassword(this::clearPasswordKeyboardCache);
        }
    }

    private void clearPasswordKeyboardCache() {
        passwordInput.disposePasswordKeyboardCache();
    }

    /**
     * Reads the Boolean tag set by setAgreementChecked. A missing tag counts as unchecked.
     */
    public final boolean isAgreementChecked() {
        Object v;
        return (v = agreementCheckButton.getTag(R.id.wbx_sdk_tag_check_agreement_state)) != null ? (boolean) v : false;
    }

    public final void setAgreementChecked(Boolean state) {
        agreementCheckButton.setTag(R.id.wbx_sdk_tag_check_agreement_state, state);
    }

    /**
     * Every origin except AUTO_CHECK_CER counts as the regular flow. This controls home-up in the
     * first-entry state and whether back shows the give-up dialog.
     */
    public final boolean isRegularFlow() {
        return getWbxBundle().getOriginEvokeCode() != EvokeCode.AUTO_CHECK_CER;
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_set_pwd;
    }
}
