package com.fenretix.sdk.wepay.kernel.biz;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenretix.sdk.wepay.features.agreement.AgreementActivity;
import com.fenretix.sdk.wepay.features.auth.AuthPersonPortraitActivity;
import com.fenretix.sdk.wepay.features.auth.AuthPhoneNumberActivity;
import com.fenretix.sdk.wepay.features.auth.AuthenticationActivity;
import com.fenretix.sdk.wepay.features.bank.AddBankCardActivity;
import com.fenretix.sdk.wepay.features.bank.AddBankCardNoneCardNumberBottomPopupActivity;
import com.fenretix.sdk.wepay.features.bank.BindNewBankCardQueryActivity;
import com.fenretix.sdk.wepay.features.bank.OwnerBankCardListActivity;
import com.fenretix.sdk.wepay.features.cert.InstallCertActivity;
import com.fenretix.sdk.wepay.features.funds.FundsConfirmationActivity;
import com.fenretix.sdk.wepay.features.ocr.OcrIdCardUploadActivity;
import com.fenretix.sdk.wepay.features.password.CheckPwdActivity;
import com.fenretix.sdk.wepay.features.password.RetrievePayPwdActivity;
import com.fenretix.sdk.wepay.features.password.SetupPwdActivity;
import com.fenretix.sdk.wepay.features.paycode.OwnPaycodeActivity;
import com.fenretix.sdk.wepay.features.result.WbxAppPayPaymentAppResultActivity;
import com.fenretix.sdk.wepay.features.result.WbxResultActivity;
import com.fenretix.sdk.wepay.features.settings.SecuritySettingsActivity;
import com.fenretix.sdk.wepay.features.user.UserInfoActivity;
import com.fenretix.sdk.wepay.features.webpay.WebPayActivity;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.kernel.biz.RegisterAccessServices.RegisterAccessAppPayPaymentResultService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterAccessServices.RegisterAccessCardListBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterAccessServices.RegisterAccessEvokeResultService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterAccessServices.RegisterAccessOwnPaycodeBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterAccessServices.RegisterAccessSafetyBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterAccessServices.RegisterAddBankCardBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterAccessServices.RegisterBindAddBankCardNoneCardNumberService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterAccessServices.RegisterBindBankCardQueryService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterAccessServices.RegisterFindPayPasswordBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterAccessServices.RegisterInstallCertBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterAccessServices.RegisterSetupPayPasswordBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterAccessServices.RegisterUserInfoBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterAccessServices.RegisterVerifyCertBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterAuthServices.RegisterAgreementConfirmBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterAuthServices.RegisterAuthIdCardPicBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterAuthServices.RegisterAuthPersonBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterAuthServices.RegisterAuthUserBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterAuthServices.RegisterValidateTokenBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterPaymentServices.RegisterAppPayBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterPaymentServices.RegisterOnlineEPayBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterPaymentServices.RegisterRechargeBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterPaymentServices.RegisterRedPacketBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterPaymentServices.RegisterTransferBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterPaymentServices.RegisterWebPayBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterPaymentServices.RegisterWithholdingBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterVerifyServices.RegisterAutoCheckCerBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterVerifyServices.RegisterCheckPasswordBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterVerifyServices.RegisterCheckSMSBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterVerifyServices.RegisterManualCheckCerBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterVerifyServices.RegisterSilenceRescindBizService;
import com.fenretix.sdk.wepay.kernel.biz.RegisterVerifyServices.RegisterValidatePasswordBizService;
import com.fenretix.sdk.wepay.utils.PLogUtil;
import com.fenretix.sdk.wepay.kernel.installer.WbxInstaller;

import java.util.Locale;

/**
 * One step of a business flow: the service that runs it and the screens it opens. A code with a
 * public counterpart has an AuthType of the same name.
 */
@SuppressWarnings("unchecked")
public enum EvokeCode implements Parcelable {
    NONE(null),
    AUTO_CHECK_CER(RegisterAutoCheckCerBizService.class),
    MANUAL_CHECK_CER(RegisterManualCheckCerBizService.class, InstallCertActivity.class),
    INSTALL_CERT(RegisterInstallCertBizService.class, InstallCertActivity.class),
    VERIFY_CERT(RegisterVerifyCertBizService.class, InstallCertActivity.class),
    USER_INFO(RegisterUserInfoBizService.class, UserInfoActivity.class),
    SETUP_PAY_PASSWORD(RegisterSetupPayPasswordBizService.class, SetupPwdActivity.class),
    FIND_PAY_PASSWORD(RegisterFindPayPasswordBizService.class, RetrievePayPwdActivity.class),
    ADD_BANK_CARD(RegisterAddBankCardBizService.class, AddBankCardActivity.class),
    NONE_NUMBER_ADD_BANK_CARD(RegisterBindAddBankCardNoneCardNumberService.class, AddBankCardNoneCardNumberBottomPopupActivity.class),
    BIND_BANK_CARD_QUERY(RegisterBindBankCardQueryService.class, BindNewBankCardQueryActivity.class),
    ACCESS_OWN_PAYCODE(RegisterAccessOwnPaycodeBizService.class, OwnPaycodeActivity.class),
    ACCESS_SAFETY(RegisterAccessSafetyBizService.class, SecuritySettingsActivity.class),
    ACCESS_CARDlIST(RegisterAccessCardListBizService.class, OwnerBankCardListActivity.class),
    ACCESS_APP_PAY_PAYMENT_RESULT(RegisterAccessAppPayPaymentResultService.class, WbxAppPayPaymentAppResultActivity.class),
    ACCESS_EVOKE_RESULT(RegisterAccessEvokeResultService.class, WbxResultActivity.class),
    AGREEMENT_CONFIRM(RegisterAgreementConfirmBizService.class, AgreementActivity.class),
    AUTH_PERSON(RegisterAuthPersonBizService.class, AuthPersonPortraitActivity.class),
    AUTH_USER(RegisterAuthUserBizService.class, AuthenticationActivity.class),
    AUTH_IDCARD_PIC(RegisterAuthIdCardPicBizService.class, OcrIdCardUploadActivity.class),
    TOKEN_VALIDATE(RegisterValidateTokenBizService.class),
    WEB_PAY(RegisterWebPayBizService.class, WebPayActivity.class),
    APP_PAY(RegisterAppPayBizService.class, FundsConfirmationActivity.class),
    WITHHOLDING(RegisterWithholdingBizService.class, FundsConfirmationActivity.class),
    TRANSFER(RegisterTransferBizService.class, FundsConfirmationActivity.class),
    REDPACKET(RegisterRedPacketBizService.class, FundsConfirmationActivity.class),
    RECHARGE(RegisterRechargeBizService.class, FundsConfirmationActivity.class),
    ONLINEPAY(RegisterOnlineEPayBizService.class, FundsConfirmationActivity.class),
    SILENCE_RESCIND(RegisterSilenceRescindBizService.class, FundsConfirmationActivity.class),
    VALIDATE_PASSWORD(RegisterValidatePasswordBizService.class, FundsConfirmationActivity.class),
    CHECK_SMS(RegisterCheckSMSBizService.class, AuthPhoneNumberActivity.class),
    CHECK_PASSWORD(RegisterCheckPasswordBizService.class, CheckPwdActivity.class);

    private final Class<? extends RegisterService> serviceClass;
    private final Class<? extends Activity>[] classes;

    EvokeCode(Class<? extends RegisterService> serviceClass, Class<? extends Activity>... classes) {
        this.serviceClass = serviceClass;
        this.classes = classes;
    }

    public static final Creator<EvokeCode> CREATOR = new Creator<EvokeCode>() {
        @Override
        public EvokeCode createFromParcel(Parcel in) {
            return EvokeCode.values()[in.readInt()];
        }

        @Override
        public EvokeCode[] newArray(int size) {
            return new EvokeCode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    /**
     * The page title of the code's screen: the string wbx_sdk_page_label_ and the code's name in
     * lower case, or the name itself when there is no such string.
     */
    public String getLabel() {
        Context context = WbxInstaller.getApplicationContext();
        int labelId = context.getResources().getIdentifier("wbx_sdk_page_label_" + name().toLowerCase(Locale.ROOT), "string", context.getPackageName());
        return labelId != 0 ? context.getString(labelId) : name();
    }

    public Class<? extends RegisterService> getServiceClass() {
        return serviceClass;
    }

    public Class<? extends Activity>[] getClasses() {
        return classes;
    }

    /**
     * A business paid through the cashier: an order confirmed and paid from a chosen payment method.
     */
    public boolean isCashCounterBiz() {
        return this == APP_PAY || this == WITHHOLDING || this == TRANSFER || this == REDPACKET || this == RECHARGE || this == ONLINEPAY;
    }

    /**
     * The AuthType of the same name, or null when the code has none.
     */
    public AuthType toAuthType() {
        for (AuthType authType : AuthType.values()) {
            if (authType.name().equals(name())) return authType;
        }
        return null;
    }

    /**
     * The code of the same name; null gives NONE.
     */
    public static EvokeCode toEvokeCode(AuthType authType) {
        return authType == null ? NONE : toEvokeCode(authType.name());
    }

    /**
     * The code named by a server auth item; null and unknown names give NONE.
     */
    public static EvokeCode toEvokeCode(String authItem) {
        try {
            return EvokeCode.valueOf(authItem);
        } catch (Throwable ex) {
            PLogUtil.w(String.format("Cannot be convert '%s' to %s enum", authItem, EvokeCode.class.getSimpleName()));
        }
        return NONE;
    }

    /**
     * The code whose service is the given class; NONE when none is.
     */
    public static EvokeCode toEvokeCodeByService(Class<?> serviceClass) {
        for (EvokeCode code : values()) {
            if (code.serviceClass == serviceClass) return code;
        }
        return NONE;
    }
}
