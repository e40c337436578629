/*
 * Nested services that each bring up one wallet screen for an evoke code. Every class names an
 * activity in navigate and a label in getPageName. The inherited handleBusiness runs the base
 * handling, records a tracking point with that label, then calls navigate, passing
 * originEvokeCode, businessNode and a launch intent. Three services change handleBusiness: setting
 * the pay password first queries the agreements when the evoke has no known check type, finding
 * the pay password queues a chain of steps on businessController and ends when control returns,
 * and adding a card queues the SMS check and bind query when it is the origin code.
 */
package com.fenretix.sdk.wepay.kernel.biz;

import android.text.TextUtils;
import android.util.Pair;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.AgreementResultBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.req.AgreementQueryReq;
import com.fenretix.sdk.wepay.features.bank.AddBankCardActivity;
import com.fenretix.sdk.wepay.features.bank.AddBankCardNoneCardNumberBottomPopupActivity;
import com.fenretix.sdk.wepay.features.bank.BindNewBankCardQueryActivity;
import com.fenretix.sdk.wepay.features.bank.OwnerBankCardListActivity;
import com.fenretix.sdk.wepay.features.cert.InstallCertActivity;
import com.fenretix.sdk.wepay.features.password.RetrievePayPwdActivity;
import com.fenretix.sdk.wepay.features.password.SetupPwdActivity;
import com.fenretix.sdk.wepay.features.paycode.OwnPaycodeActivity;
import com.fenretix.sdk.wepay.features.result.WbxAppPayPaymentAppResultActivity;
import com.fenretix.sdk.wepay.features.result.WbxResultActivity;
import com.fenretix.sdk.wepay.features.settings.SecuritySettingsActivity;
import com.fenretix.sdk.wepay.features.user.UserInfoActivity;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokePlusData;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.widget.LoadingTip;
import com.fenretix.utils.extentions.MapX;

import java.util.Arrays;

/**
 * Serves only as a holder for the nested services; the outer class itself has no fields.
 */
final class RegisterAccessServices {

    public RegisterAccessServices() {
    }

    /**
     * 安装证书
     */
    public static final class RegisterInstallCertBizService extends RegisterBaseBizService {
        /**
         * The inherited handleBusiness sends this label with the tracking point before navigate
         * runs.
         */
        @Override
        public String getPageName() {
            return "唤起安装数字证书校验页面";
        }

        @Override
        public void navigate() {
            Navigation.toActivity(getContext(), InstallCertActivity.class, originEvokeCode, businessNode, getLaunchIntent());
        }
    }

    /**
     * 校验证书
     */
    public static final class RegisterVerifyCertBizService extends RegisterBaseBizService {

        @Override
        public String getPageName() {
            return "唤起校验数字证书校验页面";
        }

        /**
         * Opens the same screen as the install service; the two differ only in the tracked label
         * and in the codes and node handed to the screen.
         */
        @Override
        public void navigate() {
            Navigation.toActivity(getContext(), InstallCertActivity.class, originEvokeCode, businessNode, getLaunchIntent());
        }

    }

    /**
     * 展示用户信息
     */
    public static final class RegisterUserInfoBizService extends RegisterBaseBizService {

        @Override
        public String getPageName() {
            return "唤起用户信息页面";
        }

        @Override
        public void navigate() {
            Navigation.toActivity(getContext(), UserInfoActivity.class, originEvokeCode, businessNode, getLaunchIntent());
        }
    }

    /**
     * Opens the first pay password setup screen, but fetches the agreements beforehand when no
     * earlier step has set a check type.
     */
    public static final class RegisterSetupPayPasswordBizService extends RegisterBaseBizService {

        /**
         * Success callback of the agreement query started in handleBusiness. On SUCCESS the bean
         * is stored in the evoke's plus data and the inherited handling runs, which tracks the
         * page and opens SetupPwdActivity. Any other status reports FAIL and ends the service
         * without opening a page.
         */
        private void onAgreementResult(AgreementResultBean agreementResultBean) {
            // Hides the tip shown before the query; both callbacks do this first, so it is hidden
            // however the query ends.
            LoadingTip.getInstance().hide();
            if (agreementResultBean.getStatus() == NetworkApiStatus.SUCCESS) {
                EvokeData originalEvokeData = businessNode.getEvoke();
                EvokePlusData evokePlusData = originalEvokeData.getPlus();
                // copy returns the object that is used from here on, so the result must be written
                // back to businessNode and to the chain below.
                evokePlusData = evokePlusData.copy(
                        MapX.toMap(
                                new Pair<>("agreementResultBean", agreementResultBean)
                        )
                );
                originalEvokeData = originalEvokeData.copy(
                        MapX.toMap(new Pair<>("plus", evokePlusData))
                );
                // This is set before super.handleBusiness so that navigate passes a businessNode
                // that already holds agreementResultBean.
                businessNode.setEvoke(originalEvokeData);
                // Keeps the chain's branch data for this evoke code in step with businessNode.
                businessController.updateBranchEvokeData(getEvokeCode(), originalEvokeData);
                super.handleBusiness();
            } else {
                // The server's cause is passed on when it is non-empty; a null or empty cause
                // falls back to the localized agreement error string.
                onCallback(Status.FAIL, !TextUtils.isEmpty(agreementResultBean.getCause()) ? agreementResultBean.getCause() : WbxContext.getInstance().getApplicationContext().getString(R.string.wbx_sdk_network_error_agreement));
                unregisterAndDispose();
            }
        }

        /**
         * Transport failure: the Failure detail is not passed on, the caller gets a fixed
         * localized message about checking the network, and the service ends.
         */
        private void onAgreementFailure(Failure failure) {
            LoadingTip.getInstance().hide();
            onCallback(Status.FAIL, WbxContext.getInstance().getApplicationContext().getString(R.string.wbx_sdk_error_agreement_check_network));
            unregisterAndDispose();
        }

        @Override
        public String getPageName() {
            return "唤起首次设置支付密码页面";
        }

        @Override
        public void navigate() {
            Navigation.toActivity(getContext(), SetupPwdActivity.class, originEvokeCode, businessNode, getLaunchIntent());
        }

        /**
         * A check type other than null or UNKNOWN means the evoke already carries its context, so
         * the page opens at once. For example, the data queued by the find-password root carries
         * FORGET_PAYMENT_PASSWORD. When the type is missing, the agreements are fetched first, and
         * the page opens only from onAgreementResult.
         */
        @Override
        public void handleBusiness() {
            CheckPasswordType checkPasswordType = businessNode.getEvoke().getCheckPwdType();
            if (checkPasswordType != null && checkPasswordType != CheckPasswordType.UNKNOWN) {
                super.handleBusiness();
            } else {
                LoadingTip.getInstance().show();
                wePayApi.get().agreementQuery(
                        AgreementQueryReq.NONE_BANK_CODE,
                        this::onAgreementResult,
                        this::onAgreementFailure
                );
            }
        }
    }

    /**
     * 找回支付密码
     */
    public static final class RegisterFindPayPasswordBizService extends RegisterBaseBizService {

        /**
         * Set once the root of FIND_PAY_PASSWORD evoked on its own has queued its steps.
         */
        public boolean queued;

        @Override
        public String getPageName() {
            return "唤起找回支付密码页面";
        }

        @Override
        public void navigate() {
            Navigation.toActivity(getContext(), RetrievePayPwdActivity.class, originEvokeCode, businessNode, getLaunchIntent());
        }

        /**
         * Evoked on its own (without the FORGET type), the root queues the steps of 找回支付密码 as
         * the security settings do; the new password's step reports the outcome, and after the
         * steps the chain comes back here and ends, leaving no registration behind.
         */
        @Override
        public void handleBusiness() {
            // This test comes before the queued test, so a run carrying the FORGET type always
            // opens RetrievePayPwdActivity, whatever queued holds. That is the case for
            // FIND_PAY_PASSWORD, the first queued step, which receives the evoke copy made below.
            if (businessNode.getEvoke().getCheckPwdType() == CheckPasswordType.FORGET_PAYMENT_PASSWORD) {
                super.handleBusiness();
            } else if (queued) {
                unregisterAndDispose();
            } else {
                // Set before queuing and advancing, so that a later run of this root takes the
                // branch above instead of queuing the steps a second time.
                queued = true;
                // Six steps are queued in order: the retrieve page, card entry, SMS check, bind
                // query, new password and the result page. They all get a copy of this evoke whose
                // check type is FORGET_PAYMENT_PASSWORD, and this node's evoke code is passed
                // along with them.
                businessController.push(Arrays.asList(EvokeCode.FIND_PAY_PASSWORD, EvokeCode.ADD_BANK_CARD,
                                EvokeCode.CHECK_SMS, EvokeCode.BIND_BANK_CARD_QUERY, EvokeCode.SETUP_PAY_PASSWORD,
                                EvokeCode.ACCESS_EVOKE_RESULT),
                        businessNode.getEvoke().copy(MapX.toMap(
                                new Pair<>("checkPwdType", CheckPasswordType.FORGET_PAYMENT_PASSWORD))),
                        getEvokeCode(), false);
                // The root opens no page itself; advancing the controller starts the first queued
                // step.
                businessController.nextBusiness();
            }
        }
    }

    public static final class RegisterAddBankCardBizService extends RegisterBaseBizService {

        @Override
        public String getPageName() {
            return "唤起添加银行卡页面";
        }

        @Override
        public void navigate() {
            Navigation.toActivity(getContext(), AddBankCardActivity.class, originEvokeCode, businessNode, getLaunchIntent());
        }

        /**
         * Evoked on its own, the card is bound as the card list binds one: the SMS check and the
         * bind query follow it.
         */
        @Override
        public void handleBusiness() {
            // Runs only when ADD_BANK_CARD is the origin code. Under any other origin code, the
            // evoke and the queue are left as they are and only the page opens.
            if (originEvokeCode == EvokeCode.ADD_BANK_CARD) {
                // Writing BIND_BANK_CARD into the node before the push means both the queued steps
                // and the page opened by the inherited handling see that type.
                businessNode.setEvoke(businessNode.getEvoke().copy(MapX.toMap(
                        new Pair<>("checkPwdType", CheckPasswordType.BIND_BANK_CARD))));
                // Queues the SMS check and the bind query to follow this page; the last argument
                // is true here, where the find-password root passes false.
                businessController.push(Arrays.asList(EvokeCode.CHECK_SMS, EvokeCode.BIND_BANK_CARD_QUERY),
                        businessNode.getEvoke(), getEvokeCode(), true);
            }
            // Runs in both cases, tracking the page and opening AddBankCardActivity.
            super.handleBusiness();
        }
    }

    public static class RegisterAccessOwnPaycodeBizService extends RegisterBaseBizService {

        @Override
        public String getPageName() {
            return "唤起我的付款码";
        }

        @Override
        public void navigate() {
            Navigation.toActivity(getContext(), OwnPaycodeActivity.class, originEvokeCode, businessNode, getLaunchIntent());
        }
    }

    public static class RegisterAccessSafetyBizService extends RegisterBaseBizService {

        @Override
        public String getPageName() {
            return "唤起支付设置页面";
        }

        @Override
        public void navigate() {
            Navigation.toActivity(getContext(), SecuritySettingsActivity.class, originEvokeCode, businessNode, getLaunchIntent());
        }
    }

    public static final class RegisterBindAddBankCardNoneCardNumberService extends RegisterBaseBizService {

        @Override
        public String getPageName() {
            return "唤起免卡号绑卡页面";
        }

        @Override
        public void navigate() {
            Navigation.toActivity(getContext(), AddBankCardNoneCardNumberBottomPopupActivity.class, originEvokeCode, businessNode, getLaunchIntent());
        }
    }

    /**
     * Opens the bind query screen, which is a step queued both by the find-password root and by
     * the add-card service.
     */
    public static final class RegisterBindBankCardQueryService extends RegisterBaseBizService {

        @Override
        public String getPageName() {
            return "唤起收银台支付结果页面";
        }

        @Override
        public void navigate() {
            Navigation.toActivity(getContext(), BindNewBankCardQueryActivity.class, originEvokeCode, businessNode, getLaunchIntent());
        }
    }

    public static final class RegisterAccessAppPayPaymentResultService extends RegisterBaseBizService {

        @Override
        public String getPageName() {
            return "唤起收银台支付结果页面";
        }

        @Override
        public void navigate() {
            Navigation.toActivity(getContext(), WbxAppPayPaymentAppResultActivity.class, originEvokeCode, businessNode, getLaunchIntent());
        }
    }

    public static final class RegisterAccessEvokeResultService extends RegisterBaseBizService {

        @Override
        public String getPageName() {
            return "业务结果页面";
        }

        @Override
        public void navigate() {
            Navigation.toActivity(getContext(), WbxResultActivity.class, originEvokeCode, businessNode, getLaunchIntent());
        }
    }

    /**
     * Opens the list of the user's own bank cards with the node as it stands; nothing is fetched
     * beforehand.
     */
    public static final class RegisterAccessCardListBizService extends RegisterBaseBizService {

        @Override
        public String getPageName() {
            return "唤起卡列表页面";
        }

        @Override
        public void navigate() {
            Navigation.toActivity(getContext(), OwnerBankCardListActivity.class, originEvokeCode, businessNode, getLaunchIntent());
        }
    }
}
