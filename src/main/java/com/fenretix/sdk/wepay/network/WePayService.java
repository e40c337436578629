package com.fenretix.sdk.wepay.network;

import com.fenretix.sdk.wepay.domain.bean.ResultBean;
import com.fenretix.sdk.wepay.domain.entity.AgreementResultEntity;
import com.fenretix.sdk.wepay.domain.entity.AppPayPaymentResultEntity;
import com.fenretix.sdk.wepay.domain.entity.AuthSmsResultEntity;
import com.fenretix.sdk.wepay.domain.entity.AuthUserEntity;
import com.fenretix.sdk.wepay.domain.entity.BankCardInfoResultEntity;
import com.fenretix.sdk.wepay.domain.entity.BindCardEntity;
import com.fenretix.sdk.wepay.domain.entity.BindQueryResultInfoEntity;
import com.fenretix.sdk.wepay.domain.entity.CaptchaEntity;
import com.fenretix.sdk.wepay.domain.entity.CertListResultEntity;
import com.fenretix.sdk.wepay.domain.entity.CheckConfigEntity;
import com.fenretix.sdk.wepay.domain.entity.CheckPasswordEntity;
import com.fenretix.sdk.wepay.domain.entity.CheckPwdResultEntity;
import com.fenretix.sdk.wepay.domain.entity.DazzlingColorLiveAuthEntity;
import com.fenretix.sdk.wepay.domain.entity.FaceSwitchResultInfoEntity;
import com.fenretix.sdk.wepay.domain.entity.FreePasswordResultEntity;
import com.fenretix.sdk.wepay.domain.entity.GenerateCertResultEntity;
import com.fenretix.sdk.wepay.domain.entity.IdCardPicSubmitResultEntity;
import com.fenretix.sdk.wepay.domain.entity.NoneCardNumberBankListEntity;
import com.fenretix.sdk.wepay.domain.entity.OcrResultEntity;
import com.fenretix.sdk.wepay.domain.entity.OneStepBindBankCardResultEntity;
import com.fenretix.sdk.wepay.domain.entity.PaycodeAuthItemsResultEntity;
import com.fenretix.sdk.wepay.domain.entity.PaycodeGenerateResultEntity;
import com.fenretix.sdk.wepay.domain.entity.PaycodeOpenResultEntity;
import com.fenretix.sdk.wepay.domain.entity.PaycodePayListResultEntity;
import com.fenretix.sdk.wepay.domain.entity.PaycodeTokenEntity;
import com.fenretix.sdk.wepay.domain.entity.PaymentModeListEntity;
import com.fenretix.sdk.wepay.domain.entity.PaymentModeListResultEntity;
import com.fenretix.sdk.wepay.domain.entity.PaymentResultEntity;
import com.fenretix.sdk.wepay.domain.entity.PersonAuthEntity;
import com.fenretix.sdk.wepay.domain.entity.QueryBindCardByTokenEntity;
import com.fenretix.sdk.wepay.domain.entity.ResultEntity;
import com.fenretix.sdk.wepay.domain.entity.SubmitKaptchaEntity;
import com.fenretix.sdk.wepay.domain.entity.UserInfoResultEntity;
import com.fenretix.sdk.wepay.domain.entity.ValidateAndQueryInfoResultEntity;
import com.fenretix.sdk.wepay.domain.entity.WalletResultEntity;
import com.fenretix.sdk.wepay.domain.req.AgreementConfirmReq;
import com.fenretix.sdk.wepay.domain.req.AgreementQueryReq;
import com.fenretix.sdk.wepay.domain.req.AllCardListReq;
import com.fenretix.sdk.wepay.domain.req.AuthPersonReq;
import com.fenretix.sdk.wepay.domain.req.AuthenticationIdNumReq;
import com.fenretix.sdk.wepay.domain.req.AuthenticationModelReq;
import com.fenretix.sdk.wepay.domain.req.AutoGenerateCertBySecretKeyReq;
import com.fenretix.sdk.wepay.domain.req.BindCardConfirmReq;
import com.fenretix.sdk.wepay.domain.req.BindCardPhoneSmsReq;
import com.fenretix.sdk.wepay.domain.req.BindCardSubmitReq;
import com.fenretix.sdk.wepay.domain.req.BindQueryResultReq;
import com.fenretix.sdk.wepay.domain.req.BindSendSmsReq;
import com.fenretix.sdk.wepay.domain.req.CheckoutCounterReq;
import com.fenretix.sdk.wepay.domain.req.DazzlingColorLiveAuthReq;
import com.fenretix.sdk.wepay.domain.req.DeleteCardReq;
import com.fenretix.sdk.wepay.domain.req.DeleteCertReq;
import com.fenretix.sdk.wepay.domain.req.EncryptionReq;
import com.fenretix.sdk.wepay.domain.req.FaceSwitchReq;
import com.fenretix.sdk.wepay.domain.req.GenerateCertReq;
import com.fenretix.sdk.wepay.domain.req.IdCardPicSubmitReq;
import com.fenretix.sdk.wepay.domain.req.KaptchaPaymentReq;
import com.fenretix.sdk.wepay.domain.req.ListBankRequestReq;
import com.fenretix.sdk.wepay.domain.req.OcrIdentifyReq;
import com.fenretix.sdk.wepay.domain.req.OneStepBindBankCardRequestReq;
import com.fenretix.sdk.wepay.domain.req.PageRequestReq;
import com.fenretix.sdk.wepay.domain.req.PasswordReq;
import com.fenretix.sdk.wepay.domain.req.PaycodeGenerateReq;
import com.fenretix.sdk.wepay.domain.req.PaycodeOpenReq;
import com.fenretix.sdk.wepay.domain.req.PaycodeQueryOrderTokenReq;
import com.fenretix.sdk.wepay.domain.req.QueryBankCardRequestReq;
import com.fenretix.sdk.wepay.domain.req.QueryBindCardReq;
import com.fenretix.sdk.wepay.domain.req.SilenceRescindSubmitReq;
import com.fenretix.sdk.wepay.domain.req.SingleWalletIdReq;
import com.fenretix.sdk.wepay.domain.req.TokenReq;
import com.fenretix.sdk.wepay.domain.req.UserInfoReq;
import com.fenretix.sdk.wepay.domain.req.ValidatePasswordReq;
import com.fenretix.sdk.wepay.domain.req.ValidateTokenReq;
import com.fenretix.volley.oio.Call;
import com.fenretix.volley.oio.http.POST;
import java.util.Map;
import org.json.JSONObject;

/**
 * The wallet server's endpoints, one method per WePayApi call; OIO turns each call into a POST of
 * its argument as JSON. Paths that no caller gives follow one rule: the method name's first word
 * is the group, the rest the action, "/wallet/{group}/{action}" ("/wallet/{name}" for one word).
 */
public interface WePayService {

    @POST("/wallet/query/personAuthStatus")
    Call<PersonAuthEntity> queryPersonAuthStatus(EncryptionReq req);

    @POST("/wallet/auth/person")
    Call<AuthUserEntity> authPerson(AuthPersonReq req);

    @POST("/wallet/wallet/query")
    Call<WalletResultEntity> walletQuery(Object req);

    @POST("/wallet/query/bankCard")
    Call<BankCardInfoResultEntity> queryBankCard(QueryBankCardRequestReq req);

    @POST("/wallet/query/bindCardByToken")
    Call<QueryBindCardByTokenEntity> queryBindCardByToken(QueryBindCardReq req);

    @POST("/wallet/real/nameInfo")
    Call<UserInfoResultEntity> realNameInfo(UserInfoReq req);

    @POST("/wallet/auth/user")
    Call<AuthUserEntity> authUser(AuthenticationModelReq req);

    @POST("/wallet/check/tradePassword")
    Call<CheckPasswordEntity> checkTradePassword(PasswordReq req);

    @POST("/wallet/set/payPassWordValidOriginal")
    Call<CheckPasswordEntity> setPayPassWordValidOriginal(PasswordReq req);

    @POST("/wallet/set/tradePassword")
    Call<CheckPasswordEntity> setTradePassword(PasswordReq req);

    @POST("/wallet/cert/queryCertList")
    Call<CertListResultEntity> queryCertList(PageRequestReq req);

    @POST("/wallet/generate/cert")
    Call<GenerateCertResultEntity> generateCert(GenerateCertReq req);

    @POST("/wallet/generate/certBySecretKey")
    Call<GenerateCertResultEntity> generateCertBySecretKey(AutoGenerateCertBySecretKeyReq req);

    @POST("/wallet/get/allBankCards")
    Call<PaymentModeListEntity> getAllBankCards(EncryptionReq req);

    @POST("/wallet/delete/cert")
    Call<Object> deleteCert(DeleteCertReq req);

    @POST("/wallet/cert/deleteCertLogic")
    Call<Object> deleteCertLogic(DeleteCertReq req);

    @POST("/wallet/id/cardPicSubmit")
    Call<IdCardPicSubmitResultEntity> idCardPicSubmit(IdCardPicSubmitReq req);

    @POST("/wallet/ocr/identify")
    Call<OcrResultEntity> ocrIdentify(OcrIdentifyReq req);

    @POST("/wallet/dazzling/colorLiveAuth")
    Call<DazzlingColorLiveAuthEntity> dazzlingColorLiveAuth(DazzlingColorLiveAuthReq req);

    @POST("/wallet/set/payPassWordForForgetPassword")
    Call<CheckPasswordEntity> setPayPassWordForForgetPassword(PasswordReq req);

    @POST("/wallet/send/captcha")
    Call<CaptchaEntity> sendCaptcha(SingleWalletIdReq req);

    @POST("/wallet/send/bindCardPhoneSms")
    Call<CaptchaEntity> sendBindCardPhoneSms(BindSendSmsReq req);

    @POST("/wallet/auth/sms")
    Call<AuthSmsResultEntity> authSms(EncryptionReq req);

    @POST("/wallet/check/weakPassword")
    Call<ResultEntity<ResultBean<?>>> checkWeakPassword(PasswordReq req);

    @POST("/wallet/validate/forMerchant")
    Call<CheckPwdResultEntity> validateForMerchant(ValidatePasswordReq req);

    @POST("/wallet/auth/singleIdCardNo")
    Call<AuthUserEntity> authSingleIdCardNo(AuthenticationIdNumReq req);

    @POST("/wallet/bind/cardSubmit")
    Call<BindCardEntity> bindCardSubmit(BindCardSubmitReq req);

    @POST("/wallet/bind/cardConfirm")
    Call<BindCardEntity> bindCardConfirm(BindCardConfirmReq req);

    @POST("/wallet/bind/queryResult")
    Call<BindQueryResultInfoEntity> bindQueryResult(BindQueryResultReq req);

    @POST("/wallet/unbind")
    Call<BindCardEntity> unbind(DeleteCardReq req);

    @POST("/wallet/url/check")
    Call<JSONObject> urlCheck(Map<String, ?> req);

    @POST("/wallet/query/cashierInfo")
    Call<PaymentModeListResultEntity> queryCashierInfo(AllCardListReq req);

    @POST("/wallet/apppay/submitKaptcha")
    Call<SubmitKaptchaEntity> apppaySubmitKaptcha(KaptchaPaymentReq req);

    @POST("/wallet/online/payConfirm")
    Call<PaymentResultEntity> onlinePayConfirm(CheckoutCounterReq req);

    @POST("/wallet/withdraw")
    Call<PaymentResultEntity> withdraw(CheckoutCounterReq req);

    @POST("/wallet/transfer")
    Call<PaymentResultEntity> transfer(CheckoutCounterReq req);

    @POST("/wallet/transfer/submitKaptcha")
    Call<SubmitKaptchaEntity> transferSubmitKaptcha(KaptchaPaymentReq req);

    @POST("/wallet/recharge/submitKaptcha")
    Call<SubmitKaptchaEntity> rechargeSubmitKaptcha(KaptchaPaymentReq req);

    @POST("/wallet/deposit")
    Call<PaymentResultEntity> deposit(CheckoutCounterReq req);

    @POST("/wallet/on/appPayConfirm")
    Call<PaymentResultEntity> onAppPayConfirm(CheckoutCounterReq req);

    @POST("/wallet/red/envelope")
    Call<PaymentResultEntity> redEnvelope(CheckoutCounterReq req);

    @POST("/wallet/redpacket/submitKaptcha")
    Call<SubmitKaptchaEntity> redpacketSubmitKaptcha(KaptchaPaymentReq req);

    @POST("/wallet/one/stepBindBankCard")
    Call<OneStepBindBankCardResultEntity> oneStepBindBankCard(OneStepBindBankCardRequestReq req);

    @POST("wallet/agreement/query")
    Call<AgreementResultEntity> agreementQuery(AgreementQueryReq req);

    @POST("wallet/agreement/confirm")
    Call<ResultEntity<ResultBean<?>>> agreementConfirm(AgreementConfirmReq req);

    @POST("/wallet/list/banks")
    Call<NoneCardNumberBankListEntity> listBanks(ListBankRequestReq req);

    @POST("/wallet/auth/bindCardPhoneSms")
    Call<AuthUserEntity> authBindCardPhoneSms(BindCardPhoneSmsReq req);

    @POST("/wallet/app/payQueryByToken")
    Call<AppPayPaymentResultEntity> appPayQueryByToken(TokenReq req);

    @POST("/wallet/face/scanConfigClose")
    Call<FaceSwitchResultInfoEntity> faceScanConfigClose(EncryptionReq req);

    @POST("/wallet/face/scanConfigOpen")
    Call<FaceSwitchResultInfoEntity> faceScanConfigOpen(FaceSwitchReq req);

    @POST("/wallet/paycode/open")
    Call<PaycodeOpenResultEntity> paycodeOpen(PaycodeOpenReq req);

    @POST("/wallet/paycode/authSource")
    Call<PaycodeAuthItemsResultEntity> paycodeAuthSource(EncryptionReq req);

    @POST("/wallet/paycode/queryPaymentModelList")
    Call<PaycodePayListResultEntity> paycodeQueryPaymentModelList(EncryptionReq req);

    @POST("/wallet/paycode/queryOrderToken")
    Call<PaycodeTokenEntity> paycodeQueryOrderToken(PaycodeQueryOrderTokenReq req);

    @POST("/wallet/paycode/close")
    Call<PaycodeOpenResultEntity> paycodeClose(EncryptionReq req);

    @POST("/wallet/paycode/generate")
    Call<PaycodeGenerateResultEntity> paycodeGenerate(PaycodeGenerateReq req);

    @POST("/wallet/paycode/freePasswordPayOpen")
    Call<FreePasswordResultEntity> paycodeFreePasswordPayOpen(FaceSwitchReq req);

    @POST("/wallet/paycode/freePasswordPayClose")
    Call<FreePasswordResultEntity> paycodeFreePasswordPayClose(EncryptionReq req);

    @POST("/clientToken/validateAndQueryInfo")
    Call<ValidateAndQueryInfoResultEntity> validateAndQueryInfo(ValidateTokenReq req);

    @POST("/wallet/silence/rescindSubmit")
    Call<JSONObject> silenceRescindSubmit(SilenceRescindSubmitReq req);

    @POST("/wallet/check/config")
    Call<CheckConfigEntity> checkConfig(EncryptionReq req);
}
