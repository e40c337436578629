/*
 * Drives a phone-verification screen for two bank-card flows: re-verifying an already bound card
 * by SMS code, and binding a new card by requesting an SMS and then confirming it with the code
 * plus, for flagged cards, an expiry date and three-digit security code. The view feeds typed text
 * into the setters, which hold it in fields until a submit method validates it and calls the WePay
 * API. Each success callback writes server values such as kaptchaId, bindCardId or token back into
 * the branch evoke data for the following step, then either stays on screen or advances the
 * business queue and finishes the activity. An injected cooldown presenter counts down between SMS
 * requests, and the SMS request has to succeed before submitting is useful.
 */
package com.fenretix.sdk.wepay.features.auth;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.AuthUserBean;
import com.fenretix.sdk.wepay.domain.bean.BindCardBean;
import com.fenretix.sdk.wepay.domain.bean.CaptchaBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.req.BindCardConfirmReq;
import com.fenretix.sdk.wepay.domain.req.BindCardPhoneSmsReq;
import com.fenretix.sdk.wepay.domain.req.BindCardSubmitReq;
import com.fenretix.sdk.wepay.domain.req.BindSendSmsReq;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.features.SmsAuthCodeCoolTimePresenterApi;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.biz.bo.CurrentPaymentData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokePlusData;
import com.fenretix.sdk.wepay.platform.exception.ErrorCode;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.sdk.wepay.utils.PLogUtil;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Function;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * viewApi, bundleDelegateForwarder and controllerDelegateForwarder are inherited: the first
 * receives error tips and cooldown state, the second holds the evoke data, the third moves through
 * the queued business steps.
 */
public class AuthPhoneNumberPresenterImpl extends AbstractWbxMixinDelegatePresenter<AuthPhoneNumberView> implements AuthPhoneNumberPresenter {
	/**
	 * Started after the server accepts an SMS request, disposed when a flow completes or an SMS
	 * request fails, and queried with isCooling to choose the toast when no kaptchaId exists yet.
	 */
	@InjectPresenter
	private SmsAuthCodeCoolTimePresenterApi mSmsAuthCodeCoolTimePresenterApi;
	/**
	 * Typed security code; the new-card submit accepts it only when it is exactly 3 characters,
	 * and checks it only for cards flagged isBindCardCvv.
	 */
	public String creditCardSecurityCode;
	/**
	 * Parses typed expiry text such as "08/27" into a Date in August; each presenter keeps its own
	 * instance because SimpleDateFormat holds mutable parse state.
	 */
	public final SimpleDateFormat monthYearFormat = new SimpleDateFormat("MM/yy", Locale.CHINA);
	/**
	 * Used to shorten a four-digit year: "2027" is not exactly two digits, so parsing with "yy"
	 * keeps year 2027 literally, and formatting it gives "27".
	 */
	public final SimpleDateFormat yearFormat = new SimpleDateFormat("yy", Locale.CHINA);
	/**
	 * Null when the expiry text is empty or unparsable, which makes the new-card submit stop at
	 * the expiry check.
	 */
	public Calendar creditCardEffectiveDate;
	/**
	 * Typed SMS code; both submit methods refuse to send a request while it is empty.
	 */
	public String smsCode;

	@Override
	public void onHttpFetchSmsCodeForAlreadyBoundBankCard() {
		UserBehaviorTrackService.point(
				bundleDelegateForwarder.getEvokeCode().name(),
				"准备发起获取已绑定银行卡手机验证码请求"
		);
		handlerLoading(true);
		CurrentPaymentData paymentData = bundleDelegateForwarder.getEvoke()
				.getPlus()
				.getCurrentPaymentData();
		// The phone stays null when the payment data says the default number is in use, so only a
		// non-default number goes into the request.
		String bindCardPhone = null;
		if (!paymentData.isDefaultPhoneNumber()) {
			bindCardPhone = paymentData.getBindCardPhone();
		}
		BindSendSmsReq reqBody = new BindSendSmsReq(bindCardPhone);
		// On success handleCaptchaResponse stores the kaptchaId and starts the cooldown; on
		// failure the cooldown is disposed and its display reset.
		getWePayApi().sendBindCardPhoneSms(reqBody, this::handleCaptchaResponse, this::handleAlreadyBoundSmsFailure);
	}

	@Override
	public void onHttpFetchSmsCodeForNewBankCardBind() {
		UserBehaviorTrackService.point(
				bundleDelegateForwarder.getEvokeCode().name(),
				"准备发起获取新增绑定银行卡手机验证码请求"
		);
		handlerLoading(true);

		// Same default-number rule as the already-bound request.
		String bindCardPhone = null;
		if (!bundleDelegateForwarder.getEvoke()
				.getPlus()
				.getCurrentPaymentData()
				.isDefaultPhoneNumber()) {
			bindCardPhone = bundleDelegateForwarder.getEvoke()
					.getPlus()
					.getCurrentPaymentData()
					.getBindCardPhone();
		}


		// This submit is the SMS request of the new-card flow, sent with a fresh random request id
		// and the device number; its response carries the bindCardId and kaptchaId that the
		// confirm step depends on.
		getWePayApi().bindCardSubmit(new BindCardSubmitReq(
						bindCardPhone,
						bundleDelegateForwarder.getEvoke()
								.getPlus()
								.getCurrentPaymentData()
								.getBindCardBankNumber(),
						KeyStorage.getRandomRequestId(),
						KeyStorage.getInstance().getDeviceNumber(), bundleDelegateForwarder.getEvoke()
						.getPlus()
						.getCurrentPaymentData()
						.isAllowCredit()),
				this::handleBindCardSmsResponse,
				this::handleBindCardSmsFailure);
	}

	@Override
	public void onHttpSubmitAlreadyBoundBankCard() {
		UserBehaviorTrackService.point(
				bundleDelegateForwarder.getEvokeCode().name(),
				"准备发起已绑定银行卡手机验证码验证请求"
		);
		final EvokeData evoke = bundleDelegateForwarder.getEvoke();
		String kaptchaId = evoke.getKaptchaId();
		// kaptchaId is empty until an SMS request has succeeded; the toast shown depends on
		// whether the cooldown is still running, and the view highlights the request-code control.
		if (TextUtils.isEmpty(kaptchaId)) {
			AndroidX.showToast(getContext(), mSmsAuthCodeCoolTimePresenterApi.isCooling() ? R.string.wbx_sdk_request_sms_verify_code : R.string.wbx_sdk_need_sms_verify_code);
			viewApi.onEffectErrorTipRequestSmsCode();
		} else if (TextUtils.isEmpty(smsCode)) {
			AndroidX.showToast(getContext(), R.string.wbx_sdk_hint_input_msg_code);
			viewApi.onEffectErrorTipSmsCode();
		} else {
			handlerLoading(true);

			CurrentPaymentData paymentData = evoke.getPlus().getCurrentPaymentData();
			String bindCardPhone = null;
			if (!paymentData.isDefaultPhoneNumber()) {
				bindCardPhone = paymentData.getBindCardPhone();
			}

			// The purpose is always "FORGETPASSWORD" here, and the evoke captured before the call
			// is passed to the response handler.
			getWePayApi().authBindCardPhoneSms(new BindCardPhoneSmsReq(bindCardPhone, kaptchaId, smsCode, "FORGETPASSWORD"),
					authUserBean -> handleAuthSmsVerifyResponse(evoke, authUserBean),
					this::handleAuthSmsVerifyFailure);
		}
	}

	@Override
	public void onHttpSubmitNewBankCardBind() {
		UserBehaviorTrackService.point(
				bundleDelegateForwarder.getEvokeCode().name(),
				"准备发起新增绑定银行卡确认请求"
		);
		final EvokeData evoke = bundleDelegateForwarder.getEvoke();
		String creditCardEffectiveDateYear = null;
		String creditCardEffectiveDateMonth = null;
		// Expiry and security code are required only for isBindCardCvv cards; otherwise both date
		// parts stay null and are sent as null.
		if (evoke.getPlus().getCurrentPaymentData().isBindCardCvv()) {
			if (creditCardEffectiveDate != null) {
				creditCardEffectiveDateYear = String.valueOf(creditCardEffectiveDate.get(Calendar.YEAR));
				try {
					// Trace: a Calendar year of 2027 becomes "2027", parses back as 2027 and
					// formats as "27".
					Date parse = yearFormat.parse(creditCardEffectiveDateYear);
					if (parse != null) {
						creditCardEffectiveDateYear = yearFormat.format(parse);
					}
				} catch (ParseException e) {
					PLogUtil.w(e.getMessage());
					// Fallback when parsing fails: a year of four or more digits keeps its last
					// two, so 2027 still becomes "27".
					if (creditCardEffectiveDateYear.length() >= 4) {
						creditCardEffectiveDateYear = creditCardEffectiveDateYear.substring(creditCardEffectiveDateYear.length() - 2);
					}
				}
			}
			if (creditCardEffectiveDate != null) {
				// Calendar months count from zero, so August (7) is sent as "8", without zero
				// padding.
				creditCardEffectiveDateMonth = String.valueOf(creditCardEffectiveDate.get(Calendar.MONTH) + 1);
			}
			// Checks run in order expiry, security code, SMS code; the first one that fails shows
			// a toast, marks the view field and sends nothing.
			if (TextUtils.isEmpty(creditCardEffectiveDateYear) || TextUtils.isEmpty(creditCardEffectiveDateMonth)) {
				AndroidX.showToast(getContext(), R.string.wbx_sdk_input_yy_mm);
				viewApi.onEffectErrorTipYYMM();
				return;
			}

			if (TextUtils.isEmpty(creditCardSecurityCode) || creditCardSecurityCode.length() != 3) {
				AndroidX.showToast(getContext(), R.string.wbx_sdk_tip_input_safe_code);
				viewApi.onEffectErrorTipSecurityCode();
				return;
			}
		}

		if (TextUtils.isEmpty(smsCode)) {
			AndroidX.showToast(getContext(), R.string.wbx_sdk_hint_input_msg_code);
			viewApi.onEffectErrorTipSmsCode();
		} else {
			handlerLoading(true);

			// bindCardId comes from the payment data where handleBindCardSmsResponse stored it;
			// the last argument is "FORGETPASSWORD" only in the forget-password flow, empty
			// otherwise.
			BindCardConfirmReq reqBody = new BindCardConfirmReq(evoke.getPlus().getCurrentPaymentData().getBindCardId(), smsCode, creditCardEffectiveDateYear, creditCardEffectiveDateMonth, creditCardSecurityCode, evoke.getCheckPwdType() == CheckPasswordType.FORGET_PAYMENT_PASSWORD ? "FORGETPASSWORD" : "");
			getWePayApi().bindCardConfirm(reqBody,
					bindCardBean -> handleBindCardConfirmResponse(evoke, bindCardBean),
					this::handleBindCardConfirmFailure);
		}
	}

	@Override
	public void setCreditCardEffectiveDate(Editable s) {
		// Cleared first so empty or unparsable text leaves no stale date from an earlier entry.
		creditCardEffectiveDate = null;
		String cardEffectiveYear = ObjectX.safeRun(s, (Function<Editable, String>) Editable::toString);
		if (!TextUtils.isEmpty(cardEffectiveYear)) {
			try {
				Date parseDate = monthYearFormat.parse(cardEffectiveYear);
				if (parseDate != null) {
					creditCardEffectiveDate = Calendar.getInstance();
					creditCardEffectiveDate.setTime(parseDate);
				}
			} catch (ParseException e) {
				DebugLogUtils.w("WBX-BIND-CARD", "", e);
			}
		}
	}

	@Override
	public void setCreditCardSecurityCode(Editable s) {
		creditCardSecurityCode = ObjectX.safeRun(s, (Function<Editable, String>) Editable::toString);
	}

	@Override
	public void setSmsCode(Editable s) {
		smsCode = ObjectX.safeRun(s, (Function<Editable, String>) Editable::toString);
	}

	@Override
	public void startSmsCodeCoolTimer() {
		// Every tick goes to handleCoolTimeChanged; the view then rechecks whether the submit
		// button should be enabled.
		mSmsAuthCodeCoolTimePresenterApi.startSmsCodeCoolTimer(this::handleCoolTimeChanged);
		viewApi.checkSubmitBtnEnableState();
	}

	private void handleCaptchaResponse(CaptchaBean captchaBean) {
		UserBehaviorTrackService.point(
				bundleDelegateForwarder.getEvokeCode().name(),
				"发起获取已绑定银行卡手机验证码请求成功"
		);
		handlerLoading(false);
		startSmsCodeCoolTimer();
		// Stores the returned kaptchaId in the branch evoke data, which the already-bound submit
		// checks before sending.
		EvokeData evokeData = bundleDelegateForwarder.getEvoke()
				.copy(MapX.toMap(new Pair<>("kaptchaId", captchaBean.getKaptchaId())));
		bundleDelegateForwarder
				.updateBranchEvokeData(evokeData);
	}

	/************************************
	 * 结果回调处理
	 ************************************/

	private void handleAuthSmsVerifyResponse(EvokeData evoke, AuthUserBean authUserBean) {
		handlerLoading(false);
		// Both status and authStatus must be SUCCESS; anything else shows the server cause in an
		// alert and keeps the screen open.
		if (NetworkApiStatus.SUCCESS == authUserBean.getStatus() && NetworkApiStatus.SUCCESS == authUserBean.getAuthStatus()) {
			UserBehaviorTrackService.point(
					bundleDelegateForwarder.getEvokeCode().name(),
					"发起已绑定银行卡手机验证码验证请求成功"
			);
			// The token and the FORGET_PAYMENT_PASSWORD type travel with the following steps;
			// getContext() must be an Activity for the later finish cast to work.
			EvokeData newEvokeDataMap = evoke.copy(MapX.toMap(
					new Pair<>("token", authUserBean.getToken()),
					new Pair<>("checkPwdType", CheckPasswordType.FORGET_PAYMENT_PASSWORD)));

			mSmsAuthCodeCoolTimePresenterApi.disposeTimer();
			AndroidX.hideSoftInputFromWindow(getContext());

			// Calls removeLeftLinkedQueueWithBusiness for the current evoke code, queues password
			// setup followed by the result step with the new evoke data, and jumps to password
			// setup before this activity finishes.
			controllerDelegateForwarder
					.removeLeftLinkedQueueWithBusiness(bundleDelegateForwarder.getEvokeCode())
					.pushBusiness(Arrays.asList(EvokeCode.SETUP_PAY_PASSWORD, EvokeCode.ACCESS_EVOKE_RESULT), newEvokeDataMap)
					.nextBusiness(EvokeCode.SETUP_PAY_PASSWORD); //提前插入新任务
			newEvokeDataMap.getPlus().getCurrentPaymentData().getBindCardStatus();

			//关闭界面
			((Activity) getContext()).finish();
		} else {
			//提示错误异常
			UserBehaviorTrackService.point(
					bundleDelegateForwarder.getEvokeCode().name(),
					"发起已绑定银行卡手机验证码验证请求失败",
					null,
					null,
					MapX.toMap(new Pair<>("cause", authUserBean.getCause()))
			);
			postShowAlertDialog(authUserBean.getCause(), R.string.wbx_sdk_sure);
		}
	}

	private void handleBindCardConfirmResponse(EvokeData evoke, BindCardBean bindCardBean) {
		// Three outcomes: still processing in bind-card mode, a completed bind, or an error, where
		// EJ0000518 in the forget-password flow counts as continuing.
		CheckPasswordType checkPwdType = evoke.getCheckPwdType();
		// Checked first: advances to the next business without writing evoke data, turning off
		// loading or finishing the activity.
		if (NetworkApiStatus.SUCCESS == bindCardBean.getStatus() && NetworkApiStatus.PROCESS == bindCardBean.getBindStatus() && CheckPasswordType.BIND_BANK_CARD == checkPwdType) {
			mSmsAuthCodeCoolTimePresenterApi.disposeTimer();
			AndroidX.hideSoftInputFromWindow(getContext());
			controllerDelegateForwarder.nextBusiness();
		} else {
			EvokeData evokeData = null;
			if (NetworkApiStatus.SUCCESS == bindCardBean.getStatus() && bindCardBean.getBindStatus().isCompleted()) {
				handlerLoading(false);
				UserBehaviorTrackService.point(
						bundleDelegateForwarder.getEvokeCode().name(),
						"发起新增绑定银行卡确认请求"
				);
				// Builds new payment data carrying the returned bindCardId, nests it into a new
				// plus, and sends that with the kaptchaId into the evoke copy.
				CurrentPaymentData currentPaymentData = evoke.getPlus().getCurrentPaymentData()
						.copy(MapX.toMap(new Pair<>("bindCardId", bindCardBean.getBindCardId())));
				EvokePlusData plus = evoke.getPlus();
				plus = plus.copy(MapX.toMap(
						new Pair<>("currentPaymentData", evoke.getPlus().getCurrentPaymentData().copy(currentPaymentData)))
				);

				List<Pair<String, Object>> paramList = new ArrayList<>(Arrays.asList(
						new Pair<>("plus", evoke.getPlus().copy(plus)),
						new Pair<>("kaptchaId", bindCardBean.getKaptchaId())
				));
				// The forget-password flow needs the returned token; other flows instead get a
				// result label made of the added-card hint, bank name and card type description.
				if (checkPwdType == CheckPasswordType.FORGET_PAYMENT_PASSWORD) {
					// 找回支付密码需要
					paramList.add(new Pair<>("token", bindCardBean.getToken()));
				} else {
					// 展示银行名称+卡类型
					String cashCounterResultLabel = getContext().getString(R.string.wbx_sdk_you_have_added_hint)
							+ bindCardBean.getBankName()
							+ bindCardBean.getCardTypeDesc();
					paramList.add(new Pair<>("cashCounterResultLabel", cashCounterResultLabel));
				}
				evokeData = evoke.copy(MapX.toMap(paramList));
			} else {
				// Any error other than EJ0000518 in the forget-password flow shows the cause and
				// returns, leaving the screen, timer and evoke data unchanged.
				if (ErrorCode.EJ0000518 != bindCardBean.getCode() || checkPwdType != CheckPasswordType.FORGET_PAYMENT_PASSWORD) {
					//提示错误异常
					handlerLoading(false);
					UserBehaviorTrackService.point(
							bundleDelegateForwarder.getEvokeCode().name(),
							"发起新增绑定银行卡确认请求失败",
							null,
							null,
							MapX.toMap(new Pair<>("cause", bindCardBean.getCause()), new Pair<>("code", bindCardBean.getCode()))
					);
					postShowAlertDialog(bindCardBean.getCause(), R.string.wbx_sdk_sure);
					return;
				} else {
					handlerLoading(false);
					UserBehaviorTrackService.point(
							bundleDelegateForwarder.getEvokeCode().name(),
							"发起新增绑定银行卡确认请求失败",
							null,
							null,
							MapX.toMap(new Pair<>("cause", bindCardBean.getCause()), new Pair<>("code", bindCardBean.getCode()))
					);
					// 处理code={EJ0000518}，保存接口返回的token
					evokeData = evoke.copy(MapX.toMap(
							new Pair<>("token", bindCardBean.getToken())
					));
				}
			}
			// Only the completed path and the EJ0000518 path reach here, so evokeData is set in
			// both.
			bundleDelegateForwarder.updateBranchEvokeData(evokeData);

			mSmsAuthCodeCoolTimePresenterApi.disposeTimer();
			AndroidX.hideSoftInputFromWindow(getContext());
			// The next business is started before the activity is finished.
			controllerDelegateForwarder.nextBusiness();

			//关闭界面
			((Activity) getContext()).finish();
		}
	}

	/************************************
	 * 异常回调处理
	 ************************************/

	private void handleAlreadyBoundSmsFailure(Failure failure) {
		UserBehaviorTrackService.point(
				bundleDelegateForwarder.getEvokeCode().name(),
				"发起获取已绑定银行卡手机验证码请求失败",
				null,
				null,
				MapX.toMap(new Pair<>("cause", failure.getCause()))
		);
		// After the shared failure handling, the cooldown is disposed and the view gets (false,
		// -1) to reset the countdown display so a new code can be requested.
		handleFailure(failure);
		mSmsAuthCodeCoolTimePresenterApi.disposeTimer();
		viewApi.onRefreshSmsCodeCoolTime(false, -1);
	}

	private void handleBindCardSmsResponse(BindCardBean bindCardBean) {
		handlerLoading(false);
		// The cooldown starts only when status is SUCCESS and the bind status is completed;
		// otherwise the alert shows the cause and no timer runs.
		if (NetworkApiStatus.SUCCESS == bindCardBean.getStatus() && bindCardBean.getBindStatus().isCompleted()) {
			UserBehaviorTrackService.point(
					bundleDelegateForwarder.getEvokeCode().name(),
					"发起获取新增绑定银行卡手机验证码请求成功"
			);
			startSmsCodeCoolTimer();
			// Stores the returned bindCardId inside the current payment data and the kaptchaId on
			// the evoke data, the two values the confirm step reads.
			EvokeData evokeData = bundleDelegateForwarder.getEvoke();
			CurrentPaymentData currentPaymentData = evokeData.getPlus()
					.getCurrentPaymentData()
					.copy(MapX.toMap(new Pair<>("bindCardId", bindCardBean.getBindCardId())));

			EvokePlusData plusData = evokeData.getPlus()
					.copy(MapX.toMap(new Pair<>("currentPaymentData", evokeData.getPlus()
							.getCurrentPaymentData()
							.copy(currentPaymentData))));

			evokeData = evokeData.copy(MapX.toMap(
					new Pair<>("kaptchaId", bindCardBean.getKaptchaId()),
					new Pair<>("plus", evokeData.getPlus().copy(plusData))
			));
			bundleDelegateForwarder
					.updateBranchEvokeData(evokeData);

		} else {
			UserBehaviorTrackService.point(
					bundleDelegateForwarder.getEvokeCode().name(),
					"准备发起新增绑卡确认请求失败",
					MapX.toMap(new Pair<>("status", bindCardBean.getStatus()), new Pair<>("bindStatus", bindCardBean.getBindStatus())),
					null,
					MapX.toMap("cause", bindCardBean.getCause()));
			postShowAlertDialog(bindCardBean.getCause(), R.string.wbx_sdk_sure);
		}
	}

	private void handleBindCardSmsFailure(Failure failure) {
		UserBehaviorTrackService.point(
				bundleDelegateForwarder.getEvokeCode().name(),
				"发起获取新增绑定银行卡手机验证码请求失败",
				null,
				null,
				MapX.toMap(new Pair<>("cause", failure.getCause()))
		);
		// Same reset as the already-bound SMS failure: dispose the cooldown and clear its display.
		handleFailure(failure);
		mSmsAuthCodeCoolTimePresenterApi.disposeTimer();
		viewApi.onRefreshSmsCodeCoolTime(false, -1);
	}

	private void handleAuthSmsVerifyFailure(Failure failure) {
		UserBehaviorTrackService.point(
				bundleDelegateForwarder.getEvokeCode().name(),
				"发起已绑定银行卡手机验证码验证请求失败",
				null,
				null,
				MapX.toMap(new Pair<>("cause", failure.getCause()))
		);
		// A failed verification leaves the cooldown running, unlike a failed SMS request.
		handleFailure(failure);
	}

	private void handleCoolTimeChanged(Integer integer) {
		// The first argument says whether the count has reached zero or below: 30 gives (false,
		// 30), 0 gives (true, 0).
		viewApi.onRefreshSmsCodeCoolTime(integer <= 0, integer);
	}

	private void handleBindCardConfirmFailure(Failure failure) {
		UserBehaviorTrackService.point(
				bundleDelegateForwarder.getEvokeCode().name(),
				"发起新增绑定银行卡确认请求失败",
				null,
				null,
				MapX.toMap(new Pair<>("cause", failure.getCause()))
		);
		// A failed confirm request leaves the cooldown running and the screen open for another
		// attempt.
		handleFailure(failure);
	}

}
