/*
 * Wraps the remote wallet service so UI code can call each endpoint with a request object and a
 * pair of callbacks. The callback endpoints, apart from the certificate download, go through run.
 * It cancels earlier in-flight calls for the same method and request class and records that pair
 * on the top activity's decor view. It then builds the call from a service proxy, which is
 * recreated whenever the shared network's OIO instance changes, and hands it to one OIORun that
 * checks the stored key, wallet and merchant data before sending. Results reach callbacks only
 * while the owner tag is alive, null or a Class. A separate Volley queue downloads certificates,
 * and dispose tears down both network paths.
 */
package com.fenretix.sdk.wepay.network;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.system.Os;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.fenretix.crypto.EhkJNI;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.domain.bean.AgreementResultBean;
import com.fenretix.sdk.wepay.domain.bean.AppPayPaymentResultBean;
import com.fenretix.sdk.wepay.domain.bean.AuthSmsResultBean;
import com.fenretix.sdk.wepay.domain.bean.AuthUserBean;
import com.fenretix.sdk.wepay.domain.bean.BankCardInfoResultBean;
import com.fenretix.sdk.wepay.domain.bean.BindCardBean;
import com.fenretix.sdk.wepay.domain.bean.BindQueryResultInfoBean;
import com.fenretix.sdk.wepay.domain.bean.CaptchaBean;
import com.fenretix.sdk.wepay.domain.bean.CertListResultBean;
import com.fenretix.sdk.wepay.domain.bean.CheckPasswordBean;
import com.fenretix.sdk.wepay.domain.bean.CheckPwdResultBean;
import com.fenretix.sdk.wepay.domain.bean.DazzlingColorLiveAuthBean;
import com.fenretix.sdk.wepay.domain.bean.FaceSwitchResultInfoBean;
import com.fenretix.sdk.wepay.domain.bean.FreePasswordResultBean;
import com.fenretix.sdk.wepay.domain.bean.GenerateCertResultBean;
import com.fenretix.sdk.wepay.domain.bean.IdCardPicSubmitResultBean;
import com.fenretix.sdk.wepay.domain.bean.NoneCardNumberBankListBean;
import com.fenretix.sdk.wepay.domain.bean.OcrResultBean;
import com.fenretix.sdk.wepay.domain.bean.OneStepBindBankCardResultBean;
import com.fenretix.sdk.wepay.domain.bean.PaycodeAuthItemsResultBean;
import com.fenretix.sdk.wepay.domain.bean.PaycodeGenerateResultBean;
import com.fenretix.sdk.wepay.domain.bean.PaycodeOpenResultBean;
import com.fenretix.sdk.wepay.domain.bean.PaycodePayListResultBean;
import com.fenretix.sdk.wepay.domain.bean.PaycodeTokenBean;
import com.fenretix.sdk.wepay.domain.bean.PaymentModeListBean;
import com.fenretix.sdk.wepay.domain.bean.PaymentResultBean;
import com.fenretix.sdk.wepay.domain.bean.PersonAuthBean;
import com.fenretix.sdk.wepay.domain.bean.QueryBindCardByTokenBean;
import com.fenretix.sdk.wepay.domain.bean.ResultBean;
import com.fenretix.sdk.wepay.domain.bean.SubmitKaptchaBean;
import com.fenretix.sdk.wepay.domain.bean.UserInfoResultBean;
import com.fenretix.sdk.wepay.domain.bean.ValidateAndQueryInfoResultBean;
import com.fenretix.sdk.wepay.domain.bean.WalletResultBean;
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
import com.fenretix.sdk.wepay.domain.entity.PaycodeGenerateResultEntity;
import com.fenretix.sdk.wepay.domain.entity.PaycodeOpenResultEntity;
import com.fenretix.sdk.wepay.domain.entity.PaycodePayListResultEntity;
import com.fenretix.sdk.wepay.domain.entity.PaycodeTokenEntity;
import com.fenretix.sdk.wepay.domain.entity.PaymentModeListEntity;
import com.fenretix.sdk.wepay.domain.entity.PaymentResultEntity;
import com.fenretix.sdk.wepay.domain.entity.PersonAuthEntity;
import com.fenretix.sdk.wepay.domain.entity.QueryBindCardByTokenEntity;
import com.fenretix.sdk.wepay.domain.entity.ResultEntity;
import com.fenretix.sdk.wepay.domain.entity.SubmitKaptchaEntity;
import com.fenretix.sdk.wepay.domain.entity.UserInfoResultEntity;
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
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.kernel.installer.WbxInstaller;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.platform.mvp.BasePresenter;
import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.function.Consumer2;
import com.fenretix.utils.function.Function;
import com.fenretix.utils.function.Supplier;
import com.fenretix.utils.property.Delegates;
import com.fenretix.utils.property.Lazy;
import com.fenretix.utils.result.Either;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.fenretix.volley.oio.Call;
import com.fenretix.volley.oio.OIO;
import com.fenretix.volley.oio.OIORun;
import com.fenretix.volley.toolbox.CancelError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.lang.ref.Reference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The owner tag given to each instance decides which activity receives results, which in-flight
 * calls dispose cancels, and which context builds the Volley queue.
 */
@SuppressWarnings("unused")
public class WePayApi {

    /**
     * Holds the service proxy. Its overridden get rebuilds the proxy whenever the network's OIO
     * has been replaced.
     */
    private final Delegates<WePayService> mServiceDelegate;

    /**
     * The OIO that the current proxy was created from. get compares it by identity with the
     * network's current OIO, and cancelAll and putReqStatePair use it.
     */
    private OIO mOurIO = WbxNetwork.getInstance().getOIO();
    /**
     * Checked as an Activity, a BasePresenter, a Reference to either of those, or a Class. Any
     * other non-null object yields no activity and makes allowNext reject results.
     */
    private Object mTag;
    /**
     * Volley queue built lazily for certificate downloads. dispose resets it to null and the next
     * get builds a new one.
     */
    private final Delegates<RequestQueue> mVolleyRequestQueue;

    public WePayApi(Object tag) {
        // The supplier also refreshes mOurIO so the first proxy and the recorded OIO stay paired.
        // The other two lambdas accept every value and do nothing with it.
        mServiceDelegate = new Delegates<WePayService>(() -> {
            mOurIO = WbxNetwork.getInstance().getOIO();
            return mOurIO.create(WePayService.class, mTag);
        }, (service, bean) -> true, (service, bean) -> {
            // can do nothing.
        }) {
            @Override
            public WePayService get() {
                // The same OIO instance means the cached proxy is still bound to it, so no rebuild
                // is needed.
                if (WbxNetwork.getInstance().getOIO() == mOurIO) {
                    return super.get();
                }

                // dispose runs before mOurIO is reassigned, so its cancelAll(mTag) hits calls on
                // the old OIO. It also disposes the OIORun and the Volley queue and clears this
                // thread's traffic stats setting.
                WePayApi.this.dispose();
                mOurIO = WbxNetwork.getInstance().getOIO();
                WePayService service = mOurIO.create(WePayService.class, mTag);
                // Caches the new proxy so later calls take the fast path above until the OIO
                // changes again.
                mServiceDelegate.set(service);

                return service;
            }
        };
        mVolleyRequestQueue = new Delegates<RequestQueue>(() -> {
            // Prefers the owner's activity and falls back to the application context. With neither
            // available, no queue is built and null is returned.
            Context context = getActivity();
            if (context == null) {
                context = WbxContext.getInstance().getApplicationContext();
                if (context == null) {
                    return null;
                }
            }
            return Volley.newRequestQueue(context);
        }, (value, bean) -> true, null) {
            @Override
            public RequestQueue get() {
                // After dispose sets the value to null, this builds a new queue on demand, so
                // downloads still work on a disposed instance.
                RequestQueue volley = super.get();
                if (volley == null) {
                    Context context = getActivity();
                    if (context == null) {
                        context = WbxContext.getInstance().getApplicationContext();
                        if (context == null) {
                            return null;
                        }
                    }
                    volley = Volley.newRequestQueue(context);
                    set(volley);
                }
                return volley;
            }
        };
        DebugLogUtils.d("WBX-API", "WePayApi >>> " + tag, null);
        // Assigned only after both delegates exist. Their suppliers read this field when they run,
        // not when they are built.
        mTag = tag;
        // Affects only the thread running the constructor. On Android P and later its sockets are
        // attributed to this process's uid; earlier versions tag them with the thread id cast to
        // int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TrafficStats.setThreadStatsUid(Os.getuid());
        } else {
            TrafficStats.setThreadStatsTag((int) Thread.currentThread().getId());
        }
    }

    /**
     * Convenience overload that keeps the pfx check on.
     */
    private <T> Either<Failure, T> checkInitialInfo(Supplier<Either<Failure, T>> result) {
        return checkInitialInfo(false, result);
    }

    /**
     * Checks run in a fixed order and the first missing item wins. With no pfx bytes and
     * checkPrivateKey false, the result is NotFoundPrivateKeyError even if both ids are also
     * empty. Passing true skips only the pfx check; wallet id and merchant id are always required.
     * The supplier runs, and the request is sent, only when every check passes.
     */
    private <T> Either<Failure, T> checkInitialInfo(boolean checkPrivateKey, Supplier<Either<Failure, T>> result) {
        if (KeyStorage.getInstance().getPfxBytes() == null && !checkPrivateKey) {
            return new Either.Left<>(new Failure.NotFoundPrivateKeyError());
        }

        if (TextUtils.isEmpty(KeyStorage.getInstance().getWallet().getWalletId())) {
            return new Either.Left<>(new Failure.NotFoundWalletIdError());
        }

        if (TextUtils.isEmpty(KeyStorage.getInstance().getWallet().getMerchantId())) {
            return new Either.Left<>(new Failure.NotFoundMerchantIdError());
        }
        return result.get();
    }

    /**
     * Resolves the owner to an Activity directly, through a presenter's getContext, or through a
     * Reference. Any other tag type gives null.
     */
    private Activity getActivity() {
        DebugLogUtils.i("WBX-API", "mTag = " + mTag, null);
        if (mTag instanceof Activity) {
            return (Activity) mTag;
        } else if (mTag instanceof BasePresenter) {
            return getActivityByPresenter(mTag, mTag.getClass());
        } else if (mTag instanceof Reference<?>) {
            // A cleared reference gives null and falls through to the final return null.
            Object ref = ((Reference<?>) mTag).get();
            if (ref instanceof Activity) {
                return (Activity) ref;
            } else if (ref instanceof BasePresenter) {
                return getActivityByPresenter(ref, ref.getClass());
            }
        }
        return null;
    }

    /**
     * Walks up from the presenter's runtime class to BasePresenter, then calls its declared
     * getContext by reflection and casts the result to Activity. For a presenter two subclasses
     * below BasePresenter, this recurses twice before the call. Any exception, including a context
     * that is not an Activity, is printed and turned into null.
     */
    private Activity getActivityByPresenter(Object tag, Class<?> clazz) {
        Method getContext = null;
        if (!(tag instanceof BasePresenter)) {
            return null;
        }
        try {
            // Stops at BasePresenter itself because getDeclaredMethod finds getContext only on the
            // class that declares it.
            if (clazz == BasePresenter.class) {
                getContext = clazz.getDeclaredMethod("getContext");
                getContext.setAccessible(true);
                return (Activity) getContext.invoke(tag);
            } else {
                return getActivityByPresenter(tag, clazz.getSuperclass());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Restores the accessibility flag on every path, including after an exception.
            if (getContext != null) {
                getContext.setAccessible(false);
            }
        }
    }

    /**
     * Stores on the top activity's decor view the OIO, the service class, and a map from method
     * name to request class. A second call with the same method name replaces its entry. The
     * activity comes from WbxContext, not from the owner tag.
     */
    private void putReqStatePair(String method, Class<?> reqClz) {
        Activity activity = WbxContext.getInstance().peekActivity();
        //页面宿主如果已经不存在，不需要统计
        if (activity != null && !activity.isFinishing()) {
            Window window = (activity).getWindow();
            View decorView = window.getDecorView();
            decorView.setTag(R.id.wbx_sdk_tag_oio_obj, mOurIO);
            decorView.setTag(R.id.wbx_sdk_tag_oio_service_class, WePayService.class);
            Map<String, Class<?>> map;
            int tagKey = R.id.wbx_sdk_tag_oio_req_state_map;
            Object tagVal = decorView.getTag(tagKey);
            // Reuses the map stored by an earlier call so entries for other methods survive.
            if (tagVal instanceof Map) {
                //noinspection unchecked
                map = (HashMap<String, Class<?>>) tagVal;
            } else {
                map = new HashMap<>();
            }
            map.put(method, reqClz);
            decorView.setTag(tagKey, map);
        }
    }

    /**
     * Decides whether a finished request may reach its callbacks. For example, a tag that is a
     * plain String yields no activity, is not null and is not a Class, so its results are dropped
     * without notice.
     */
    private boolean allowNext(Uri uri) {
        @SuppressWarnings("ConstantConditions")
        Activity activity = getActivity();
        boolean ownerAlive = activity != null && !activity.isFinishing();
        boolean noOwner = mTag == null;
        boolean classOwner = mTag instanceof Class<?>;
        DebugLogUtils.w("WBX-API", String.format(Locale.CHINA, "allowNext >>> mTag = %s, url = %s, ownerAlive = %b, noOwner = %b, classOwner = %b, ",
                mTag, uri != null ? uri.getPath() : "", ownerAlive, noOwner, classOwner), null);
        // Any one of the three conditions is enough. A finishing or missing activity blocks
        // delivery only when the tag is an Activity, a presenter, or a Reference.
        return ownerAlive || noOwner || classOwner;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////// run service ////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////


    private <E, B> void run(String method, Class<?> reqClz, Function<WePayService, Call<E>> call, Function<E, B> map, Consumer<B> onSuccess, Consumer<Failure> onFailure) {
        // Keeps the pfx check on. Endpoints that need it off use the overload taking a boolean.
        run(method, reqClz, false, call, map, onSuccess, onFailure);
    }

    private <E, B> void run(String method, Class<?> reqClz, boolean checkPrivateKey, Function<WePayService, Call<E>> call, Function<E, B> map, Consumer<B> onSuccess, Consumer<Failure> onFailure) {
        // Cancels earlier in-flight calls with the same service class, method name and request
        // class, so repeating an endpoint supersedes the previous request.
        mOurIO.cancelAll(OIO.filter(WePayService.class, method, reqClz));
        putReqStatePair(method, reqClz);
        run(checkPrivateKey, call, map, onSuccess, onFailure);
    }

    /**
     * One OIORun per instance, created on first use with an overall time budget derived from the
     * HTTP settings.
     */
    private final Lazy<OIORun> mOIORunLazy = new Lazy<>(() -> {
        // The configured value goes through TimeUnit.SECONDS.toMillis, so a value of 10 becomes
        // 10000.
        int timeoutMillis = (int) TimeUnit.SECONDS.toMillis(WbxSdkConstants.Http.INITIAL_TIMEOUT_MS.get().intValue());
        int maxRetries = WbxSdkConstants.Http.MAX_NUM_RETRIES.get().intValue();
        float backoffMultiplier = WbxSdkConstants.Http.BACKOFF_MULTIPLIER.get().floatValue();
        // Budget = (retries × multiplier + 1) × timeout. With 2 retries, multiplier 1.5 and 10000
        // ms, this is (3.0 + 1) × 10000 = 40000 ms.
        return new OIORun((int) ((maxRetries * backoffMultiplier + 1.0f) * timeoutMillis));
    });

    private <E, B> void run(boolean checkPrivateKey, Function<WePayService, Call<E>> call, Function<E, B> map, Consumer<B> onSuccess, Consumer<Failure> onFailure) {
        // The call is built before the initial-info checks, so the proxy is created or refreshed
        // even when those checks later fail.
        Call<E> fnCall = call.apply(mServiceDelegate.get());
        // The URI keys this request inside the OIORun and is passed to allowNext for logging.
        Uri uri = fnCall.request().uri();
        // Drops any pending work for the same URI before queueing the new request.
        mOIORunLazy.get().dispose(uri);
        // The supplier checks stored data, performs the request, and applies map only to a
        // successful entity. A Left from any step passes through unchanged.
        mOIORunLazy.get().fetchAndUse(uri, () -> checkInitialInfo(checkPrivateKey, () -> Either.flatMap(ApiHandler.request(fnCall), e -> new Either.Right<>(map.apply(e)))), either -> {
            // If the owner is gone, neither callback runs, so a caller waiting on one is never
            // notified.
            if (allowNext(uri)) {
                either.either(onFailure, onSuccess);
            }
        }, ex -> {
            if (allowNext(uri)) {
                // Cancellation reports a NetworkFailure with no message and leaves the resolver
                // untouched.
                if (ex instanceof CancelError) {
                    onFailure.accept(new Failure.NetworkFailure(null));
                    return;
                }
                // Any other exception switches the DNS resolver, then reports a timeout message
                // taken from resources.
                WbxDnsResolver.runSwitchResolver();
                onFailure.accept(new Failure.NetworkFailure(WbxNetwork.getInstance().getContext().getString(R.string.wbx_sdk_txt_error_network_timeout), (Throwable) null));
            }
        });
    }


    public void queryPersonAuthStatus(Consumer<PersonAuthBean> onSuccess, Consumer<Failure> onFailure) {
        // Uses the request built by EncryptionReq.enable().
        queryPersonAuthStatus(EncryptionReq.enable(), onSuccess, onFailure);
    }

    //查询二要素状态
    public void queryPersonAuthStatus(EncryptionReq req, Consumer<PersonAuthBean> onSuccess, Consumer<Failure> onFailure) {
        run("queryPersonAuthStatus", EncryptionReq.class, service -> service.queryPersonAuthStatus(req), PersonAuthEntity::toBean, onSuccess, onFailure);
    }

    //二要素校验
    public void authPerson(AuthPersonReq req, Consumer<AuthUserBean> onSuccess, Consumer<Failure> onFailure) {
        run("authPerson", AuthPersonReq.class, service -> service.authPerson(req), AuthUserEntity::toBean, onSuccess, onFailure);
    }

    //查询钱包信息
    public void walletQuery(Object req, Consumer<WalletResultBean> onSuccess, Consumer<Failure> onFailure) {
        // Object.class is the cancel key, so each walletQuery call supersedes the previous one
        // whatever the request's real type.
        run("walletQuery", Object.class, service -> service.walletQuery(req), WalletResultEntity::toBean, onSuccess, onFailure);
    }

    //查询银行卡信息
    public void queryBankCard(QueryBankCardRequestReq req, Consumer<BankCardInfoResultBean> onSuccess, Consumer<Failure> onFailure) {
        run("queryBankCard", QueryBankCardRequestReq.class, service -> service.queryBankCard(req), BankCardInfoResultEntity::toBean, onSuccess, onFailure);
    }

    public void queryBindCardByToken(QueryBindCardReq req, Consumer<QueryBindCardByTokenBean> onSuccess, Consumer<Failure> onFailure) {
        run("queryBindCardByToken", QueryBindCardReq.class, service -> service.queryBindCardByToken(req), QueryBindCardByTokenEntity::toBean, onSuccess, onFailure);
    }

    //查询用户信息
    public void realNameInfo(UserInfoReq req, Consumer<UserInfoResultBean> onSuccess, Consumer<Failure> onFailure) {
        run("realNameInfo", UserInfoReq.class, service -> service.realNameInfo(req), UserInfoResultEntity::toBean, onSuccess, onFailure);
    }

    //查询鉴权信息
    public void authUser(AuthenticationModelReq req, Consumer<AuthUserBean> onSuccess, Consumer<Failure> onFailure) {
        run("authUser", AuthenticationModelReq.class, service -> service.authUser(req), AuthUserEntity::toBean, onSuccess, onFailure);
    }

    public void checkTradePassword(PasswordReq req, Consumer<CheckPasswordBean> onSuccess, Consumer<Failure> onFailure) {
        run("checkTradePassword", PasswordReq.class, service -> service.checkTradePassword(req), CheckPasswordEntity::toBean, onSuccess, onFailure);
    }

    //设置支付密码 原密码正确 传原密码
    public void setPayPassWordValidOriginal(PasswordReq req, Consumer<CheckPasswordBean> onSuccess, Consumer<Failure> onFailure) {
        run("setPayPassWordValidOriginal", PasswordReq.class, service -> service.setPayPassWordValidOriginal(req), CheckPasswordEntity::toBean, onSuccess, onFailure);
    }

    public void setTradePassword(PasswordReq req, Consumer<CheckPasswordBean> onSuccess, Consumer<Failure> onFailure) {
        run("setTradePassword", PasswordReq.class, service -> service.setTradePassword(req), CheckPasswordEntity::toBean, onSuccess, onFailure);
    }

    //查询商户证书列表
    public void queryCertList(PageRequestReq req, Consumer<CertListResultBean> onSuccess, Consumer<Failure> onFailure) {
        run("queryCertList", PageRequestReq.class, service -> service.queryCertList(req), CertListResultEntity::toBean, onSuccess, onFailure);
    }

    //获取证书
    public void generateCert(GenerateCertReq req, Consumer<GenerateCertResultBean> onSuccess, Consumer<Failure> onFailure) {
        // Passes true, which skips the pfx check, so this request is sent even with no pfx stored.
        // Wallet and merchant ids are still required.
        run("generateCert", GenerateCertReq.class, true, service -> service.generateCert(req), GenerateCertResultEntity::toBean, onSuccess, onFailure);
    }

    //自动获取证书，通过私钥验签获取用户信息
    public void generateCertBySecretKey(AutoGenerateCertBySecretKeyReq req, Consumer<GenerateCertResultBean> onSuccess, Consumer<Failure> onFailure) {
        // Also skips the pfx check, like generateCert.
        run("generateCertBySecretKey", AutoGenerateCertBySecretKeyReq.class, true, service -> service.generateCertBySecretKey(req), GenerateCertResultEntity::toBean, onSuccess, onFailure);
    }

    /**
     * 获取所有绑定的卡
     */
    public void getAllBankCards(EncryptionReq req, Consumer<PaymentModeListBean> onSuccess, Consumer<Failure> onFailure) {
        run("getAllBankCards", EncryptionReq.class, service -> service.getAllBankCards(req), PaymentModeListEntity::toBean, onSuccess, onFailure);
    }

    //删除证书
    public void deleteCert(DeleteCertReq req, Consumer<Object> onSuccess, Consumer<Failure> onFailure) {
        // The response is passed on unmapped.
        run("deleteCert", DeleteCertReq.class, service -> service.deleteCert(req), o -> o, onSuccess, onFailure);
    }

    //逻辑删除证书
    public void deleteCertLogic(DeleteCertReq req, Consumer<Object> onSuccess, Consumer<Failure> onFailure) {
        // Like deleteCert, the response is passed on unmapped.
        run("deleteCertLogic", DeleteCertReq.class, service -> service.deleteCertLogic(req), o -> o, onSuccess, onFailure);
    }

    public void idCardPicSubmit(IdCardPicSubmitReq req, Consumer<IdCardPicSubmitResultBean> onSuccess, Consumer<Failure> onFailure) {
        run("idCardPicSubmit", IdCardPicSubmitReq.class, service -> service.idCardPicSubmit(req), IdCardPicSubmitResultEntity::toBean, onSuccess, onFailure);
    }

    public void ocrIdentify(OcrIdentifyReq req, Consumer<OcrResultBean> onSuccess, Consumer<Failure> onFailure) {
        run("ocrIdentify", OcrIdentifyReq.class, service -> service.ocrIdentify(req), OcrResultEntity::toBean, onSuccess, onFailure);
    }

    public void dazzlingColorLiveAuth(DazzlingColorLiveAuthReq req, Consumer<DazzlingColorLiveAuthBean> onSuccess, Consumer<Failure> onFailure) {
        // Maps the entity to a bean and logs the access token only when the status equals SUCCESS,
        // ignoring case.
        run("dazzlingColorLiveAuth", SingleWalletIdReq.class, service -> service.dazzlingColorLiveAuth(req), (Function<DazzlingColorLiveAuthEntity, DazzlingColorLiveAuthBean>) result -> {
            DazzlingColorLiveAuthBean b = result.toBean();
            if ("SUCCESS".equalsIgnoreCase(result.getStatus())) {
                DebugLogUtils.d("WEBOX_FACE_LIVE", "token: " + b.getAccessToken(), null);
            }
            return b;
        }, onSuccess, onFailure);
    }

    public void setPayPassWordForForgetPassword(PasswordReq req, Consumer<CheckPasswordBean> onSuccess, Consumer<Failure> onFailure) {
        run("setPayPassWordForForgetPassword", PasswordReq.class, service -> service.setPayPassWordForForgetPassword(req), CheckPasswordEntity::toBean, onSuccess, onFailure);
    }

    public void sendCaptcha(SingleWalletIdReq req, Consumer<CaptchaBean> onSuccess, Consumer<Failure> onFailure) {
        run("sendCaptcha", SingleWalletIdReq.class, service -> service.sendCaptcha(req), CaptchaEntity::toBean, onSuccess, onFailure);
    }

    public void sendBindCardPhoneSms(BindSendSmsReq req, Consumer<CaptchaBean> onSuccess, Consumer<Failure> onFailure) {
        run("sendBindCardPhoneSms", BindSendSmsReq.class, service -> service.sendBindCardPhoneSms(req), CaptchaEntity::toBean, onSuccess, onFailure);
    }

    public void authSms(EncryptionReq req, Consumer<AuthSmsResultBean> onSuccess, Consumer<Failure> onFailure) {
        // Skips the pfx check.
        run("authSms", EncryptionReq.class, true, service -> service.authSms(req), AuthSmsResultEntity::toBean, onSuccess, onFailure);
    }

    public void checkWeakPassword(String password, Consumer<ResultBean<?>> onSuccess, Consumer<Failure> onFailure) {
        // Builds its request from the raw password with PasswordReq.weakPassword.
        run("checkWeakPassword", PasswordReq.class, service -> service.checkWeakPassword(PasswordReq.weakPassword(password)), ResultEntity::toBean, onSuccess, onFailure);
    }

    public void validateForMerchant(ValidatePasswordReq req, Consumer<CheckPwdResultBean> onSuccess, Consumer<Failure> onFailure) {
        run("validateForMerchant", ValidatePasswordReq.class, service -> service.validateForMerchant(req), CheckPwdResultEntity::toBean, onSuccess, onFailure);
    }

    public void authSingleIdCardNo(AuthenticationIdNumReq req, Consumer<AuthUserBean> onSuccess, Consumer<Failure> onFailure) {
        run("authSingleIdCardNo", AuthenticationIdNumReq.class, service -> service.authSingleIdCardNo(req), AuthUserEntity::toBean, onSuccess, onFailure);
    }

    /**
     * 绑卡申请
     */
    public void bindCardSubmit(BindCardSubmitReq req, Consumer<BindCardBean> onSuccess, Consumer<Failure> onFailure) {
        run("bindCardSubmit", BindCardSubmitReq.class, service -> service.bindCardSubmit(req), BindCardEntity::toBean, onSuccess, onFailure);
    }

    /**
     * 绑卡确认
     */
    public void bindCardConfirm(BindCardConfirmReq req, Consumer<BindCardBean> onSuccess, Consumer<Failure> onFailure) {
        run("bindCardConfirm", BindCardConfirmReq.class, service -> service.bindCardConfirm(req), BindCardEntity::toBean, onSuccess, onFailure);
    }

    /**
     * 绑卡结果查询
     */
    public void bindQueryResult(BindQueryResultReq req, Consumer<BindQueryResultInfoBean> onSuccess, Consumer<Failure> onFailure) {
        run("bindQueryResult", BindQueryResultReq.class, service -> service.bindQueryResult(req), BindQueryResultInfoEntity::toBean, onSuccess, onFailure);
    }

    //解绑
    public void unbind(DeleteCardReq req, Consumer<BindCardBean> onSuccess, Consumer<Failure> onFailure) {
        run("unbind", DeleteCardReq.class, service -> service.unbind(req), BindCardEntity::toBean, onSuccess, onFailure);
    }

    public void urlCheck(Map<String, ?> req, Consumer<JSONObject> onSuccess, Consumer<Failure> onFailure) {
        // Map.class is the cancel key, and the JSON response is passed through unmapped.
        run("urlCheck", Map.class, service -> service.urlCheck(req), o -> o, onSuccess, onFailure);
    }

    /**
     * 查询（账户，银行卡，token）信息
     */
    public void queryCashierInfo(AllCardListReq req, Consumer<PaymentModeListBean> onSuccess, Consumer<Failure> onFailure) {
        // Delivers only the cashier info taken from the mapped bean, not the whole bean.
        run("queryCashierInfo", AllCardListReq.class, service -> service.queryCashierInfo(req), entity -> entity.toBean().getCashierInfo(), onSuccess, onFailure);
    }

    public void apppaySubmitKaptcha(KaptchaPaymentReq req, Consumer<SubmitKaptchaBean> onSuccess, Consumer<Failure> onFailure) {
        run("apppaySubmitKaptcha", KaptchaPaymentReq.class, service -> service.apppaySubmitKaptcha(req), SubmitKaptchaEntity::toBean, onSuccess, onFailure);
    }

    public void onlinePayConfirm(CheckoutCounterReq req, Consumer<PaymentResultBean> onSuccess, Consumer<Failure> onFailure) {
        run("onlinePayConfirm", CheckoutCounterReq.class, service -> service.onlinePayConfirm(req), PaymentResultEntity::toBean, onSuccess, onFailure);
    }

    public void withdraw(CheckoutCounterReq req, Consumer<PaymentResultBean> onSuccess, Consumer<Failure> onFailure) {
        run("withdraw", CheckoutCounterReq.class, service -> service.withdraw(req), PaymentResultEntity::toBean, onSuccess, onFailure);
    }

    public void transfer(CheckoutCounterReq req, Consumer<PaymentResultBean> onSuccess, Consumer<Failure> onFailure) {
        run("transfer", CheckoutCounterReq.class, service -> service.transfer(req), PaymentResultEntity::toBean, onSuccess, onFailure);
    }

    public void transferSubmitKaptcha(KaptchaPaymentReq req, Consumer<SubmitKaptchaBean> onSuccess, Consumer<Failure> onFailure) {
        run("transferSubmitKaptcha", KaptchaPaymentReq.class, service -> service.transferSubmitKaptcha(req), SubmitKaptchaEntity::toBean, onSuccess, onFailure);
    }

    public void rechargeSubmitKaptcha(KaptchaPaymentReq req, Consumer<SubmitKaptchaBean> onSuccess, Consumer<Failure> onFailure) {
        run("rechargeSubmitKaptcha", KaptchaPaymentReq.class, service -> service.rechargeSubmitKaptcha(req), SubmitKaptchaEntity::toBean, onSuccess, onFailure);
    }

    public void deposit(CheckoutCounterReq req, Consumer<PaymentResultBean> onSuccess, Consumer<Failure> onFailure) {
        run("deposit", CheckoutCounterReq.class, service -> service.deposit(req), PaymentResultEntity::toBean, onSuccess, onFailure);
    }

    public void onAppPayConfirm(CheckoutCounterReq req, Consumer<PaymentResultBean> onSuccess, Consumer<Failure> onFailure) {
        run("onAppPayConfirm", CheckoutCounterReq.class, service -> service.onAppPayConfirm(req), PaymentResultEntity::toBean, onSuccess, onFailure);
    }

    public void redEnvelope(CheckoutCounterReq req, Consumer<PaymentResultBean> onSuccess, Consumer<Failure> onFailure) {
        run("redEnvelope", CheckoutCounterReq.class, service -> service.redEnvelope(req), PaymentResultEntity::toBean, onSuccess, onFailure);
    }

    public void redpacketSubmitKaptcha(KaptchaPaymentReq req, Consumer<SubmitKaptchaBean> onSuccess, Consumer<Failure> onFailure) {
        run("redpacketSubmitKaptcha", KaptchaPaymentReq.class, service -> service.redpacketSubmitKaptcha(req), SubmitKaptchaEntity::toBean, onSuccess, onFailure);
    }

    /**
     * 一步绑卡
     */
    public void oneStepBindBankCard(OneStepBindBankCardRequestReq req, Consumer<OneStepBindBankCardResultBean> onSuccess, Consumer<Failure> onFailure) {
        run("oneStepBindBankCard", OneStepBindBankCardRequestReq.class, service -> service.oneStepBindBankCard(req), OneStepBindBankCardResultEntity::toBean, onSuccess, onFailure);
    }

    public void agreementQuery(AgreementQueryReq req, Consumer<AgreementResultBean> onSuccess, Consumer<Failure> onFailure) {
        // Skips the pfx check.
        run("agreementQuery", EncryptionReq.class, true, service -> service.agreementQuery(req), AgreementResultEntity::toBean, onSuccess, onFailure);
    }

    public void agreementConfirm(AgreementConfirmReq req, Consumer<ResultBean<?>> onSuccess, Consumer<Failure> onFailure) {
        // Skips the pfx check.
        run("agreementConfirm", AgreementConfirmReq.class, true, service -> service.agreementConfirm(req), ResultEntity::toBean, onSuccess, onFailure);
    }

    /**
     * 银行信息查询
     */
    public void listBanks(ListBankRequestReq req, Consumer<NoneCardNumberBankListBean> onSuccess, Consumer<Failure> onFailure) {
        run("listBanks", ListBankRequestReq.class, service -> service.listBanks(req), NoneCardNumberBankListEntity::toBean, onSuccess, onFailure);
    }

    public void authBindCardPhoneSms(BindCardPhoneSmsReq req, Consumer<AuthUserBean> onSuccess, Consumer<Failure> onFailure) {
        run("authBindCardPhoneSms", BindCardPhoneSmsReq.class, service -> service.authBindCardPhoneSms(req), AuthUserEntity::toBean, onSuccess, onFailure);
    }

    public void appPayQueryByToken(String token, Consumer<AppPayPaymentResultBean> onSuccess, Consumer<Failure> onFailure) {
        // Wraps the token in a new TokenReq on each call.
        run("appPayQueryByToken", TokenReq.class, service -> service.appPayQueryByToken(new TokenReq(token)), AppPayPaymentResultEntity::toBean, onSuccess, onFailure);
    }

    public void faceScanConfigClose(EncryptionReq req, Consumer<FaceSwitchResultInfoBean> onSuccess, Consumer<Failure> onFailure) {
        run("faceScanConfigClose", EncryptionReq.class, service -> service.faceScanConfigClose(req), FaceSwitchResultInfoEntity::toBean, onSuccess, onFailure);
    }

    public void faceScanConfigOpen(FaceSwitchReq req, Consumer<FaceSwitchResultInfoBean> onSuccess, Consumer<Failure> onFailure) {
        run("faceScanConfigOpen", FaceSwitchReq.class, service -> service.faceScanConfigOpen(req), FaceSwitchResultInfoEntity::toBean, onSuccess, onFailure);
    }

    public void paycodeOpen(PaycodeOpenReq paycodeOpenReq, Consumer<PaycodeOpenResultBean> onSuccess, Consumer<Failure> onFailure) {
        run("paycodeOpen", PaycodeOpenReq.class, service -> service.paycodeOpen(paycodeOpenReq), PaycodeOpenResultEntity::toBean, onSuccess, onFailure);
    }

    /**
     * Synchronous: performs the same cancel and record steps as run, then returns the Either
     * straight to the caller. There is no OIORun, no timeout handling and no allowNext check.
     */
    public Either<Failure, PaycodeAuthItemsResultBean> paycodeAuthSource() {
        mOurIO.cancelAll(OIO.filter(WePayService.class, "paycodeAuthSource", EncryptionReq.class));
        putReqStatePair("paycodeAuthSource", EncryptionReq.class);
        // Always sends EncryptionReq.enable() and maps a successful entity with toBean.
        return checkInitialInfo(() -> Either.flatMap(ApiHandler.request(mServiceDelegate.get().paycodeAuthSource(EncryptionReq.enable())), t -> new Either.Right<>(t.toBean())));
    }

    public void paycodeQueryPaymentModelList(EncryptionReq req, Consumer<PaycodePayListResultBean> onSuccess, Consumer<Failure> onFailure) {
        run("paycodeQueryPaymentModelList", EncryptionReq.class, service -> service.paycodeQueryPaymentModelList(req), PaycodePayListResultEntity::toBean, onSuccess, onFailure);
    }

    public void paycodeQueryOrderToken(PaycodeQueryOrderTokenReq req, Consumer<PaycodeTokenBean> onSuccess, Consumer<Failure> onFailure) {
        run("paycodeQueryOrderToken", PaycodeQueryOrderTokenReq.class, service -> service.paycodeQueryOrderToken(req), PaycodeTokenEntity::toBean, onSuccess, onFailure);
    }

    public void paycodeClose(Consumer<PaycodeOpenResultBean> onSuccess, Consumer<Failure> onFailure) {
        // Takes no request argument and builds EncryptionReq.enable() itself.
        run("paycodeClose", EncryptionReq.class, service -> service.paycodeClose(EncryptionReq.enable()), PaycodeOpenResultEntity::toBean, onSuccess, onFailure);
    }

    public void paycodeGenerate(PaycodeGenerateReq req, Consumer<PaycodeGenerateResultBean> onSuccess, Consumer<Failure> onFailure) {
        run("paycodeGenerate", PaycodeGenerateReq.class, service -> service.paycodeGenerate(req), PaycodeGenerateResultEntity::toBean, onSuccess, onFailure);
    }

    public void paycodeFreePasswordPayOpen(FaceSwitchReq req, Consumer<FreePasswordResultBean> onSuccess, Consumer<Failure> onFailure) {
        run("paycodeFreePasswordPayOpen", FaceSwitchReq.class, service -> service.paycodeFreePasswordPayOpen(req), FreePasswordResultEntity::toBean, onSuccess, onFailure);
    }

    public void paycodeFreePasswordPayClose(EncryptionReq req, Consumer<FreePasswordResultBean> onSuccess, Consumer<Failure> onFailure) {
        run("paycodeFreePasswordPayClose", EncryptionReq.class, service -> service.paycodeFreePasswordPayClose(req), FreePasswordResultEntity::toBean, onSuccess, onFailure);
    }

    /**
     * Same synchronous pattern as paycodeAuthSource, but with the caller's request.
     */
    public Either<Failure, ValidateAndQueryInfoResultBean> validateAndQueryInfo(ValidateTokenReq req) {
        mOurIO.cancelAll(OIO.filter(WePayService.class, "validateAndQueryInfo", ValidateTokenReq.class));
        putReqStatePair("validateAndQueryInfo", ValidateTokenReq.class);
        return checkInitialInfo(() -> Either.flatMap(ApiHandler.request(mServiceDelegate.get().validateAndQueryInfo(req)), t -> new Either.Right<>(t.toBean())));
    }

    public void silenceRescindSubmit(SilenceRescindSubmitReq req, Consumer<JSONObject> onSuccess, Consumer<Failure> onFailure) {
        // The JSON response is passed through unmapped.
        run("silenceRescindSubmit", SilenceRescindSubmitReq.class, service -> service.silenceRescindSubmit(req), o -> o, onSuccess, onFailure);
    }

    //region 更换证书，下载平台证书

    public void downloadPlatformCer(String serialNo, Consumer<String> onSuccess, Consumer<VolleyError> onFailure) {
        // Null only when neither the owner's activity nor the application context exists. The
        // failure callback then gets a VolleyError and nothing is queued.
        RequestQueue requestQueue = mVolleyRequestQueue.get();
        if (requestQueue == null) {
            DebugLogUtils.e("WBX-CERT", "VolleyRequestQueue is Null", null);
            if (onFailure != null) {
                onFailure.accept(new VolleyError("VolleyRequestQueue is Null"));
            }
            return;
        }
        DebugLogUtils.d("WBX-CERT", String.format("Begin Downloading Merchant Cert [%s]", serialNo), null);
        // The serial number is appended to the path as given; serial ABC gives the base URL
        // followed by /merchant/cert/downloadPlatformCer/ABC.
        String url = WbxNetwork.getInstance().getBaseUrl() + "/merchant/cert/downloadPlatformCer/" + serialNo;
        // Cancels every queued certificate download, matched by URL substring, so only the newest
        // download stays in this queue.
        requestQueue.cancelAll(request -> {
            if (request != null && !TextUtils.isEmpty(request.getUrl())
                    && request.getUrl().contains("merchant/cert/downloadPlatformCer/")) {
                return true;
            }
            return false;
        });
        // This constructor issues a GET. Either callback may be null, and null callbacks are
        // skipped.
        StringRequest request = new StringRequest(url,
                response -> {
                    DebugLogUtils.d("WBX-CERT", String.format("Download-Success, Merchant Cert [%s]", serialNo), null);
                    if (onSuccess != null) {
                        onSuccess.accept(response);
                    }
                }, error -> {
                    DebugLogUtils.e("WBX-CERT", String.format("Download-Failure, Merchant Cert [%s]", serialNo), error);
                    if (onFailure != null) {
                        onFailure.accept(error);
                    }
                });
        requestQueue.add(request);
    }
    //endregion

    public void dispose() {
        // Cancels certificate downloads, stops and clears the Volley queue, disposes the OIORun,
        // cancels OIO calls tagged with mTag, and clears this thread's traffic stats setting.
        ObjectX.safeRun(mVolleyRequestQueue.get(), it -> it.cancelAll(request -> {
            if (request != null && !TextUtils.isEmpty(request.getUrl())
                    && request.getUrl().contains("merchant/cert/downloadPlatformCer/")) {
                return true;
            }
            return false;
        }));
        // Stops the queue's dispatcher threads; a later download builds a new queue.
        ObjectX.safeRun(mVolleyRequestQueue.get(), (Consumer<RequestQueue>) RequestQueue::stop);
        // Null makes the overridden get build a fresh queue on the next download.
        mVolleyRequestQueue.set(null);
        ObjectX.safeRun(mOIORunLazy.get(), (Consumer<OIORun>) OIORun::dispose);
        // Cancels by mTag, the tag the proxy was created with in OIO.create.
        ObjectX.safeRun(mOurIO, it -> it.cancelAll(mTag));
        // Mirrors the constructor's setting, but acts on whichever thread calls dispose.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TrafficStats.clearThreadStatsUid();
        } else {
            TrafficStats.clearThreadStatsTag();
        }
    }

    /**
     * Fetches configuration lists and stores them encrypted in private shared preferences, then
     * releases the blocker after both success and failure.
     */
    public void checkConfig(Blocker blocker) {
        // Stores each value encrypted with a fresh AES key, as "key:cipher"
        Consumer2<SharedPreferences.Editor, String, String> kv = (editor, key, value) -> {
            // Null or empty values are skipped, so the key keeps whatever value was stored before.
            if (TextUtils.isEmpty(value)) {
                return;
            }
            value = String.join(";", value);
            if (TextUtils.isEmpty(value)) {
                return;
            }
            // Uses a new key for each value, and the stored string carries that key before the
            // colon.
            String aesKey = EhkJNI.aes256GenerateKey();
            value = aesKey + ":" + EhkJNI.aes256Encrypt(aesKey, value);
            editor.putString(key, value);
        };
        run("checkConfig", EncryptionReq.class, service -> service.checkConfig(EncryptionReq.enable()), CheckConfigEntity::toBean, bean -> {
            SharedPreferences.Editor ed = WbxInstaller.getApplicationContext()
                    .getSharedPreferences("wbx_rds_config", Context.MODE_PRIVATE).edit();
            // An empty list joins to an empty string, which kv skips, so the earlier entry for
            // that key stays in place.
            kv.accept(ed, "rp", String.join(";", bean.getPaths()));
            kv.accept(ed, "df", String.join(";", bean.getFrameworks()));
            kv.accept(ed, "sk", String.join(";", bean.getSuspiciousKeywords()));
            // apply writes to disk asynchronously, so the blocker is released before the write is
            // guaranteed to be on disk.
            ed.apply();
            ObjectX.safeRun(blocker, Blocker::block);
        }, failure -> {
            // Releasing on failure keeps a waiting caller from hanging. If allowNext drops the
            // result, neither path runs.
            ObjectX.safeRun(blocker, Blocker::block);
        });
    }
}
