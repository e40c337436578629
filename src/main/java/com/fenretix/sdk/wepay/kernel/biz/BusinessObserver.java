/*
 * Receives evoke requests as (EvokeCode, EvokeData) pairs from an Observable. It checks the
 * merchant certificate and the network, then builds chains of BusinessNode steps and passes them
 * to a new BusinessControllerImpl. Requests go from update to handleEvoke to postEvoke, which
 * posts dispatchEvoke onto one background HandlerThread. dispatchEvoke switches the cached wallet,
 * then either picks a fixed chain for certificate and special codes, or calls the WePay API and
 * turns the returned auth items into a chain through startBusinessFlow. When the cashier asks for
 * location, the chain waits until a permission and a fix are obtained or the user declines.
 * Failures end in notifyFailure, which hides the loading tip and reports FAIL through
 * EvokeResultMonitor.
 */
package com.fenretix.sdk.wepay.kernel.biz;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.fenretix.location.GpsType;
import com.fenretix.location.LocationCallbacks;
import com.fenretix.location.LocationServiceConnection;
import com.fenretix.permissions.PermissionGroup;
import com.fenretix.permissions.PermissionSettings;
import com.fenretix.permissions.PermissionUtils;
import com.fenretix.sdk.tracker.NetworkBehaviorTrackService;
import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.AgreementResultBean;
import com.fenretix.sdk.wepay.domain.bean.BaseAuthResultBean;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.domain.bean.CardType;
import com.fenretix.sdk.wepay.domain.bean.CashierInfoBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.bean.PaycodeAuthItemsResultBean;
import com.fenretix.sdk.wepay.domain.bean.PaymentModel;
import com.fenretix.sdk.wepay.domain.bean.ValidateAndQueryInfoResultBean;
import com.fenretix.sdk.wepay.domain.req.ValidateTokenReq;
import com.fenretix.sdk.wepay.features.permission.PermissionGrantDelegateActivity;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.api.ServiceManager;
import com.fenretix.sdk.wepay.kernel.biz.bo.BindCardStatus;
import com.fenretix.sdk.wepay.kernel.biz.bo.CertStatus;
import com.fenretix.sdk.wepay.kernel.biz.bo.CurrentPaymentData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokePlusData;
import com.fenretix.sdk.wepay.kernel.biz.bo.PaymentAccountData;
import com.fenretix.sdk.wepay.kernel.biz.bo.UserData;
import com.fenretix.sdk.wepay.kernel.installer.ActivityCompatLifecycleCallbacks;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.network.WbxDnsResolver;
import com.fenretix.sdk.wepay.network.WePayApi;
import com.fenretix.sdk.wepay.platform.exception.ErrorCode;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.sdk.wepay.utils.NetUtils;
import com.fenretix.sdk.wepay.widget.LoadingTip;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.utils.function.Function;
import com.fenretix.utils.function.Function1;
import com.fenretix.utils.result.Either;
import com.fenretix.utils.widget.SnackbarX;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <pre>
 *     desc   : 业务执行中心
 *              业务编排核心类, {@link #forwardEvoke(EvokeCode, EvokeData)}，根据请求参数编排业务组件执行流程
 * </pre>
 */
public final class BusinessObserver implements Observer {

    /**
     * Shared instance, volatile so that the double-checked creation in getInstance hands other
     * threads a fully built object.
     */
    public static volatile BusinessObserver instance;

    /**
     * Lazily creates the instance with double-checked locking on the class. The outer null test
     * skips the lock once the instance exists. The inner test stops two threads that both saw null
     * from each building an instance, which would also start two worker threads.
     */
    public static BusinessObserver getInstance() {
        if (instance == null) {
            synchronized (BusinessObserver.class) {
                if (instance == null) {
                    instance = new BusinessObserver();
                }
            }
        }
        return instance;
    }


    /**
     * Monitor for the wallet switch in dispatchEvoke, so only one thread clears the key cache and
     * tracking records for a new wallet.
     */
    public final Object lock = new Object();
    /**
     * Counts replacements of api. Each replacement is tagged with the canonical class name plus
     * this number, so the first one ends in _1 and the second in _2.
     */
    public final AtomicInteger apiSequence = new AtomicInteger(0);
    /**
     * Number of location permission attempts that ended without fine location. dispatchEvoke
     * resets it to zero, and the permission callbacks go on without location once it is above one.
     */
    public final AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Handler for the background thread that runs dispatchEvoke, so the blocking API calls stay
     * off the caller's thread.
     */
    public final Handler workHandler;
    /**
     * Volatile because the lifecycle callback in dispatchEvoke can swap it for a fresh WePayApi
     * after the host activity finishes, while the worker thread reads it.
     */
    public volatile WePayApi api = new WePayApi(BusinessObserver.class.getCanonicalName());

    /**
     * Starts the worker thread at background priority before its looper is read.
     * HandlerThread.getLooper waits until the thread has prepared the looper, so the handler is
     * always bound to a live looper.
     */
    public BusinessObserver() {
        HandlerThread workThread = new HandlerThread(
                ":BUSINESS_WORK_HANDLER",
                Process.THREAD_PRIORITY_BACKGROUND
        );
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    /**
     * Single path into dispatchEvoke, used by the work handler in postEvoke.
     */
    private void forwardEvoke(@NonNull EvokeCode evokeCode,
                              @NonNull EvokeData data) {
        dispatchEvoke(evokeCode, data);
    }

    /**
     * Accepts only a Pair whose first element is an EvokeCode and whose second is an EvokeData,
     * and only while WbxContext has a live top activity. Anything else is dropped silently, with
     * no failure reported to the caller.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o == null || arg == null) {
            return;
        }

        Activity activity = WbxContext.getInstance().peekActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (!(arg instanceof Pair)) {
            return;
        }
        // The raw Pair cast follows the instanceof test. Each element gets its own type check
        // below.
        final Object evokeCodeObj = ((Pair) arg).first;
        final Object evokeDataObj = ((Pair) arg).second;
        if (!(evokeCodeObj instanceof EvokeCode)
                || !(evokeDataObj instanceof EvokeData)) {
            return;
        }
        handleEvoke(((EvokeCode) evokeCodeObj), ((EvokeData) evokeDataObj));
    }

    /**
     * Gate for every evoke. The X.509 certificate of the wallet is checked first. postEvoke runs
     * only on success; otherwise the caller gets the merchant-certificate error.
     */
    public final void handleEvoke(final EvokeCode evokeCode,
                                  final EvokeData data) {

        // The same tracking label is logged for every evoke, before the certificate check.
        UserBehaviorTrackService.point(null, "运行时权限申请成功");

        KeyStorage.getInstance().checkX509(data.getWallet(),
                () -> postEvoke(data, evokeCode),
                () -> showCertAbnormal(evokeCode));
    }

    /**
     * Reports FAIL with the localized merchant-certificate message. Nothing is reported if the
     * code has no AuthType.
     */
    private void showCertAbnormal(@NonNull EvokeCode evokeCode) {
        notifyFailure(
                evokeCode, WbxContext.getInstance()
                        .getApplicationContext()
                        .getString(R.string.wbx_sdk_merchant_cert_abnormal)
        );
    }

    /**
     * Decides where the evoke runs. With a network it goes to dispatchEvoke on the worker thread.
     * Without one, only the own-paycode request can go on offline, and everything else fails with
     * the network-abnormal message.
     */
    private void postEvoke(@NonNull EvokeData data,
                           @NonNull EvokeCode evokeCode) {

        // Looked up before the network test, but only the offline branch below uses it.
        final boolean pkcsExist = KeyStorage.getInstance().checkPfx(data.getWallet());

        if (NetUtils.isNetworkAvailable(WbxContext.getInstance().getApplicationContext())) {
            // With a network, dispatch runs later on the worker thread and this call returns at
            // once.
            workHandler.post(() -> forwardEvoke(evokeCode, data));
            return;
        }

        // The offline path needs all three conditions: the own-paycode code, a non-empty wallet
        // id, and an existing PKCS store for this wallet. For example, the same code with an empty
        // wallet id falls through to the network failure.
        if (evokeCode == EvokeCode.ACCESS_OWN_PAYCODE
                && !TextUtils.isEmpty(data.getWallet().getWalletId())
                && pkcsExist) {
            // Sets the wallet directly and runs a one-node chain. This skips dispatchEvoke's
            // wallet switch, request id and API call.
            workHandler.post(() -> {
                KeyStorage.getInstance().setWallet(data.getWallet());
                new BusinessControllerImpl(
                        new BusinessBinaryTree<>(
                                new BusinessNode(
                                        evokeCode,
                                        data
                                )));
            });
            return;
        }

        notifyFailure(
                evokeCode,
                WbxContext.getInstance()
                        .getApplicationContext()
                        .getString(R.string.wbx_sdk_network_abnormal)
        );
    }

    /**
     * Runs on the worker thread, and the order matters. The wallet and request id are stored
     * first. Certificate and special codes then pick fixed chains, and only the remaining codes
     * reach the network call. Results go to startBusinessFlow either directly or after location
     * handling.
     */
    public final void dispatchEvoke(@NonNull EvokeCode evokeCode,
                                    @NonNull EvokeData data) {

        // Double-checked wallet switch. The first test avoids the lock when the wallet is
        // unchanged. The test inside the lock stops a second thread from clearing again after the
        // first has already set the new wallet.
        if (!KeyStorage.getInstance().getWallet().equals(data.getWallet())) {
            synchronized (lock) {
                if (!KeyStorage.getInstance().getWallet().equals(data.getWallet())) {
                    // The cache and tracking records for the incoming wallet id are cleared before
                    // setWallet. The inner re-test depends on this order: once the new wallet is
                    // set, other threads skip this block.
                    KeyStorage.getInstance().clearCache();
                    NetworkBehaviorTrackService.deleteWallet(data.getWallet().getWalletId(), false);
                    UserBehaviorTrackService.deleteWallet(data.getWallet().getWalletId(), false);
                    KeyStorage.getInstance().setWallet(data.getWallet());
                }
            }
        }
        // Set on every dispatch, including the fixed-chain branches below that return early.
        KeyStorage.getInstance().setRequestId(data.getRequestId());

        // Automatic certificate flow: a fixed three-step chain of the evoke itself, pay-password
        // setup and the ID-card photo check, with no API call.
        if (evokeCode == EvokeCode.AUTO_CHECK_CER) {
            UserBehaviorTrackService.point(evokeCode.name(), "执行自动安装证书流程");
            new BusinessControllerImpl(
                    Arrays.asList(
                            new BusinessNode(evokeCode, data),
                            new BusinessNode(EvokeCode.SETUP_PAY_PASSWORD, data),
                            new BusinessNode(EvokeCode.AUTH_IDCARD_PIC, data)
                    ));
            return;
        }

        // Manual install: both steps get a copy of the data marked certStatus INSTALL, and no API
        // call is made.
        if (evokeCode == EvokeCode.INSTALL_CERT) {
            UserBehaviorTrackService.point(evokeCode.name(), "需要执行手动安装证书流程");
            final EvokeData finalData = data.copy(
                    MapX.toMap(new Pair<>("certStatus", CertStatus.INSTALL)));
            new BusinessControllerImpl(
                    Arrays.asList(
                            new BusinessNode(
                                    evokeCode,
                                    finalData
                            ),
                            new BusinessNode(
                                    EvokeCode.AUTH_USER,
                                    finalData
                            )
                    ));
            return;
        }

        // The certificate counts as usable only if the no-argument checkPfx returns Right and
        // certificates are enabled. This runs after the wallet was set above.
        boolean scalableCert = KeyStorage.getInstance().checkPfx().isRight()
                && KeyStorage.getInstance().enableCert();

        final CertStatus certStatus;
        // With no usable certificate, every remaining code is rerouted to installation, including
        // the special codes handled below. The root keeps the original data, while the pushed
        // install, user-auth and token-validate nodes carry certStatus INSTALL.
        if (!scalableCert) {
            /*证书未安装*/
            final EvokeData finalData = data.copy(
                    MapX.toMap(new Pair<>("certStatus", CertStatus.INSTALL)));

            final BusinessBinaryTree<BusinessNode> installTree =
                    new BusinessBinaryTree<>(new BusinessNode(evokeCode, data));
            installTree.push(Arrays.asList(
                            new BusinessNode(
                                    EvokeCode.INSTALL_CERT,
                                    finalData
                            ),
                            new BusinessNode(
                                    EvokeCode.AUTH_USER,
                                    finalData
                            ),
                            new BusinessNode(
                                    EvokeCode.TOKEN_VALIDATE,
                                    finalData,
                                    false,
                                    true
                            )
                    ),
                    false,
                    null);
            new BusinessControllerImpl(installTree);
            return;
        } else if (evokeCode == EvokeCode.VERIFY_CERT) {
            certStatus = CertStatus.UPDATE;
        } else {
            certStatus = CertStatus.SAFE;
        }

        // Manual check needs no chain. Reaching this point means the certificate is usable, so it
        // reports SUCCESS with empty text, provided the code maps to an AuthType.
        if (evokeCode == EvokeCode.MANUAL_CHECK_CER) {
            final Status status = Status.SUCCESS;
            final String text = StringX.empty();
            final AuthType authType = evokeCode.toAuthType();

            if (authType != null) {
                LoadingTip.getInstance().hide();
                EvokeResultMonitor
                        .getInstance()
                        .triggerOnEvokeResult(
                                authType,
                                status,
                                text
                        );
            }
            return;
        }

        // Person auth builds a tree whose root and single pushed node carry the same code and
        // data, without any API call.
        if (evokeCode == EvokeCode.AUTH_PERSON) {
            final BusinessBinaryTree<BusinessNode> personTree =
                    new BusinessBinaryTree<>(new BusinessNode(evokeCode, data));
            personTree.push(Collections.singletonList(
                            new BusinessNode(evokeCode, data)
                    ),
                    false,
                    null);
            new BusinessControllerImpl(personTree);
            return;
        }

        // Web pay runs as a one-node chain on the original data; the SAFE or UPDATE status
        // computed above is not applied here.
        if (evokeCode == EvokeCode.WEB_PAY) {
            new BusinessControllerImpl(
                    new BusinessBinaryTree<>(
                            new BusinessNode(
                                    evokeCode,
                                    data
                            )
                    ));
            return;
        }

        // Records whether handleFailure has already reported the error. It stays false for the two
        // silent error codes, so the null-result branch below reports those instead. Other errors
        // are reported once, inside handleFailure.
        final AtomicBoolean failureReported = new AtomicBoolean(false);
        // Failure mapper for the Either results. It always yields null, which sends control into
        // the null-result branch below.
        final Function1<String, Failure, BaseAuthResultBean> failureFunction =
                (tip, failure) -> {
                    failureReported.set(!isSilentFailure(failure));
                    return handleFailure(evokeCode, tip, failure);
                };

        final Activity hostActivity = WbxContext.getInstance()
                .peekActivity();
        // Watches the host activity. When that activity pauses while finishing, the callback
        // unregisters itself, disposes the current api and installs a new one tagged with the next
        // sequence number, so later dispatches do not use the disposed instance.
        final ActivityCompatLifecycleCallbacks lifecycleCallbacks =
                new ActivityCompatLifecycleCallbacks() {
                    @Override
                    public void onActivityPaused(Activity activity) {
                        if (hostActivity == activity) {
                            if (activity == null || activity.isFinishing()) {
                                WbxContext.getInstance()
                                        .unregisterActivityCompatLifecycleCallbacks(this);
                                api.dispose();
                                api = new WePayApi(
                                        String.format(
                                                Locale.CHINA,
                                                "%s_%d",
                                                BusinessObserver.class.getCanonicalName(),
                                                apiSequence.incrementAndGet()
                                        )
                                );
                            }
                        }
                    }
                };
        WbxContext.getInstance()
                .registerActivityCompatLifecycleCallbacks(lifecycleCallbacks);

        // The loading tip is shown before the blocking call. notifyFailure and the manual-check
        // branch hide it; the success paths in this method do not.
        LoadingTip.getInstance()
                .show(hostActivity);

        final BaseAuthResultBean resultBean;
        // Own paycode asks for the paycode auth items. Every other code validates the token in the
        // evoke data and queries the cashier info.
        if (evokeCode == EvokeCode.ACCESS_OWN_PAYCODE) {
            UserBehaviorTrackService.point(evokeCode.name(), "准备发起我的付款码验证认证集请求");
            Either<Failure, PaycodeAuthItemsResultBean> either = api.paycodeAuthSource();
            // A null Either is logged as a destroyed host service and failed with empty text.
            if (either == null) {
                DebugLogUtils.e(
                        "WEBOX-DEBUG",
                        "'paycodeAuthSource'服务状态是null, 可能服务的宿主页面已被销毁",
                        null
                );
                notifyFailure(evokeCode, "");
                return;
            }
            // A Left becomes null through failureFunction; a Right passes through unchanged as the
            // result bean.
            resultBean = either.either(
                    (Function<Failure, BaseAuthResultBean>) error ->
                            failureFunction.apply("获取我的付款码验证认证集失败", error),
                    (Function<PaycodeAuthItemsResultBean, BaseAuthResultBean>) bean -> bean
            );
        } else {
            UserBehaviorTrackService.point(evokeCode.name(), "准备发起验证Token请求");
            Either<Failure, ValidateAndQueryInfoResultBean> either =
                    api.validateAndQueryInfo(new ValidateTokenReq(data.getToken()));
            if (either == null) {
                DebugLogUtils.e(
                        "WEBOX-DEBUG",
                        "'validateAndQueryInfo'服务状态是null, 可能服务的宿主页面已被销毁",
                        null
                );
                notifyFailure(evokeCode, "");
                return;
            }
            resultBean = either.either(
                    (Function<Failure, BaseAuthResultBean>) error ->
                            failureFunction.apply("验证Token请求失败", error),
                    (Function<ValidateAndQueryInfoResultBean, BaseAuthResultBean>) bean -> bean
            );
        }

        // Checked again after the network call, since the host may have finished while the call
        // was blocking.
        if (hostActivity == null || hostActivity.isFinishing()) {
            DebugLogUtils.e(
                    "WEBOX-DEBUG",
                    "启动业务的宿主Activity已结束,业务分发已被迫终止, 宿主Activity = " + hostActivity,
                    null
            );
            notifyFailure(evokeCode, "");
            return;
        }

        // Null covers both failed calls and an unknown status. With a usable certificate, this is
        // a plain failure, reported only if handleFailure has not already done so. Without one,
        // the request is rerouted to certificate installation, as above.
        if (resultBean == null
                || resultBean.getStatus() == NetworkApiStatus.UNKNOWN) {
            if (KeyStorage.getInstance().checkPfx().isRight()
                    && KeyStorage.getInstance().enableCert()) {
                UserBehaviorTrackService.point(evokeCode.name(), "验证Token请求失败");
                if (!failureReported.get()) {
                    // The bean's cause is used when a bean exists. A failed call leaves resultBean
                    // null, so the network-abnormal text is passed as the fallback.
                    notifyFailure(evokeCode, StringX.or(
                            resultBean != null ? resultBean.getCause() : "",
                            WbxContext.getInstance().getApplicationContext()
                                    .getString(R.string.wbx_sdk_network_abnormal)
                    ));
                }
            } else {
                /*证书未安装*/
                final EvokeData finalData = data.copy(
                        MapX.toMap(new Pair<>("certStatus", CertStatus.INSTALL)));

                final BusinessBinaryTree<BusinessNode> installTree =
                        new BusinessBinaryTree<>(new BusinessNode(evokeCode, data));
                installTree.push(Arrays.asList(
                                new BusinessNode(
                                        EvokeCode.INSTALL_CERT,
                                        finalData
                                ),
                                new BusinessNode(
                                        EvokeCode.AUTH_USER,
                                        finalData
                                ),
                                new BusinessNode(
                                        EvokeCode.TOKEN_VALIDATE,
                                        finalData,
                                        false,
                                        true
                                )
                        ),
                        false,
                        null);
                new BusinessControllerImpl(installTree);
            }
            return;
        }

        // Token results carry their own business type from the server. Paycode results keep the
        // incoming code, ACCESS_OWN_PAYCODE.
        final boolean isValidateAndQueryInfoResultBeanType =
                resultBean instanceof ValidateAndQueryInfoResultBean;

        final EvokeCode businessType = isValidateAndQueryInfoResultBeanType
                ? ((ValidateAndQueryInfoResultBean) resultBean).getBusinessType()
                : evokeCode;

        final String businessTypeCode = businessType.name();


        UserBehaviorTrackService.point(businessTypeCode, "验证Token请求成功");

        // Every later node gets certStatus SAFE or UPDATE from the check above.
        final EvokeData evokeData = data.copy(
                MapX.toMap(new Pair<>("certStatus", certStatus))
        );
        final EvokeData buildEvokeData;
        // Token results get full payment, user and current-payment data from buildEvokeData.
        // Paycode results only get user descriptions and free-password wallet safety, with
        // NULLABLE placeholders for payment, current payment and agreement.
        if (isValidateAndQueryInfoResultBeanType) {
            buildEvokeData = buildEvokeData(
                    evokeData,
                    (ValidateAndQueryInfoResultBean) resultBean
            );
        } else {
            PaycodeAuthItemsResultBean paycodeAuthItemsResultBean =
                    (PaycodeAuthItemsResultBean) resultBean;
            buildEvokeData = evokeData.copy(
                    MapX.toMap(
                            new Pair<>("plus",
                                    new EvokePlusData(
                                            PaymentAccountData.NULLABLE,
                                            new UserData(
                                                    paycodeAuthItemsResultBean.getWallet().getNameDesc(),
                                                    paycodeAuthItemsResultBean.getWallet().getMobileDesc(),
                                                    paycodeAuthItemsResultBean.getWallet().getIdCardNoDesc(),
                                                    ""
                                            ),
                                            paycodeAuthItemsResultBean.toFreePasswordWalletSafety(),
                                            CurrentPaymentData.NULLABLE,
                                            AgreementResultBean.NULLABLE,
                                            new Intent()
                                    )
                            )
                    )
            );
        }

        /*收银台要求定位时, 先取得定位权限与位置再继续业务*/
        if (isValidateAndQueryInfoResultBeanType) {
            // Location is requested only for token results whose cashier info sets the location
            // flag.
            CashierInfoBean cashierInfo = ((ValidateAndQueryInfoResultBean) resultBean).getCashierInfo();
            final boolean locationPerm = cashierInfo.isLocationPerm();
            // Reset on each dispatch, so the one-retry limit in the permission callbacks starts
            // fresh.
            retryCount.set(0);
            if (locationPerm) {
                // Fine location is already granted, so the flow waits for a fix. It tries the null
                // provider entry first, then the network provider.
                if (PermissionSettings.INSTANCE.checkPermission(
                        hostActivity,
                        Manifest.permission.ACCESS_FINE_LOCATION
                )) {
                    final Queue<String> providers = new LinkedList<>();
                    providers.add(null);
                    providers.add(LocationManager.NETWORK_PROVIDER);
                    requestLocationWithProviders(hostActivity, resultBean, businessType, buildEvokeData, providers);
                    return;
                }
                // If neither permission has been refused yet, a 300000 ms (five-minute) snackbar
                // explains the request before asking. If either was refused, control falls through
                // and the flow starts without location.
                if (!PermissionSettings.INSTANCE.isUserRefusePermission(
                        hostActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                ) && !PermissionSettings.INSTANCE.isUserRefusePermission(
                        hostActivity,
                        Manifest.permission.ACCESS_FINE_LOCATION
                )) {
                    final SnackbarX snackbar = SnackbarX.make(hostActivity, TimeUnit.MINUTES.toMillis(5));
                    snackbar.setIconImage(R.drawable.wbx_sdk_permission_tips_location_icon);
                    snackbar.setLabelText(R.string.wbx_sdk_permission_tips_location_title);
                    snackbar.setDescriptionText(R.string.wbx_sdk_permission_tips_location_content);
                    snackbar.show();
                    requestLocationPermission(hostActivity, snackbar,
                            resultBean, businessType, buildEvokeData);
                    return;
                }
            }
        }
        // Reached when location is not required, or when a location permission was already
        // refused.
        startBusinessFlow(resultBean, businessType, buildEvokeData);
    }

    /**
     * Turns the auth result into a chain. The root is the business type, followed by one node per
     * recognised auth item and, when needed, password setup and token revalidation. Example: items
     * mapping to [AUTH_PERSON] with hasPassword true give AUTH_PERSON then TOKEN_VALIDATE. With
     * hasPassword false they give AUTH_PERSON, SETUP_PAY_PASSWORD, TOKEN_VALIDATE.
     */
    public final void startBusinessFlow(@NonNull BaseAuthResultBean<?> authResultBean,
                                        @NonNull EvokeCode businessType,
                                        @NonNull EvokeData buildEvokeData) {
        final List<BusinessNode> bizComponentNodes = new ArrayList<>();
        final AtomicBoolean hasPersonAuth = new AtomicBoolean(false);
        if (authResultBean.getAuthItems() != null
                && !authResultBean.getAuthItems().isEmpty()) {
            bizComponentNodes.addAll(
                    ListX.mapNotNull(
                            authResultBean.getAuthItems(),
                            authItem -> {
                                // Items mapping to NONE return null and are dropped by mapNotNull,
                                // so they never become nodes.
                                final EvokeCode evokeCode = EvokeCode.toEvokeCode(authItem);
                                if (evokeCode == EvokeCode.NONE) {
                                    return null;
                                }
                                if (evokeCode == EvokeCode.AUTH_PERSON) {
                                    hasPersonAuth.set(true);
                                }
                                return new BusinessNode(
                                        evokeCode,
                                        buildEvokeData,
                                        true,
                                        true
                                );
                            }
                    )
            );
        }
        // Without a password, setup is added, then a token revalidation with only its second flag
        // set. With a password, revalidation is added only if person auth was among the items.
        if (!authResultBean.isHasPassword()) {
            bizComponentNodes.add(
                    new BusinessNode(
                            EvokeCode.SETUP_PAY_PASSWORD,
                            buildEvokeData,
                            true,
                            true
                    )
            );
            bizComponentNodes.add(
                    new BusinessNode(
                            EvokeCode.TOKEN_VALIDATE,
                            buildEvokeData,
                            false,
                            true
                    )
            );
        } else if (hasPersonAuth.get()) {
            bizComponentNodes.add(
                    new BusinessNode(
                            EvokeCode.TOKEN_VALIDATE,
                            buildEvokeData,
                            false,
                            true
                    )
            );
        }
        final BusinessBinaryTree<BusinessNode> businessBinaryTree =
                new BusinessBinaryTree<>(
                        new BusinessNode(
                                businessType,
                                buildEvokeData
                        ));
        // An empty list pushes nothing, leaving a one-node tree.
        if (!bizComponentNodes.isEmpty()) {
            businessBinaryTree.push(
                    bizComponentNodes,
                    false,
                    null
            );
        }
        new BusinessControllerImpl(
                businessBinaryTree
        );
    }

    /**
     * Hides the snackbar's buttons and opens the delegate activity with a copy of the foreground
     * location permission list. Result, refusal and dismissal each route to their own handler with
     * the same business context.
     */
    public final void requestLocationPermission(@NonNull Activity hostActivity,
                                                @NonNull SnackbarX snackbar,
                                                @NonNull BaseAuthResultBean<?> authResultBean,
                                                @NonNull EvokeCode businessType,
                                                @NonNull EvokeData buildEvokeData) {
        snackbar.setCancelActionsVisible(false);
        snackbar.setConfirmActionVisible(false);
        PermissionGrantDelegateActivity.toHere(
                hostActivity,
                new ArrayList<>(PermissionUtils.getForegroundLocationPermissionList()),
                activity -> onLocationPermissionResult(hostActivity, snackbar, authResultBean, businessType, buildEvokeData, activity),
                (activity, permissions) -> onLocationPermissionRefused(snackbar, authResultBean, businessType, buildEvokeData, hostActivity, activity, permissions),
                (activity, permissions) -> onLocationPermissionDismissed(snackbar, authResultBean, businessType, buildEvokeData, activity, permissions)
        );
    }

    /**
     * Closes the delegate first. Fine location starts the provider search. Coarse location only,
     * or a second failed attempt, starts the flow without a fix; otherwise it asks again. Example:
     * with retryCount 0 and nothing granted, the count goes to 1 and it asks again; the next time
     * it goes to 2 and proceeds.
     */
    private void onLocationPermissionResult(@NonNull Activity hostActivity, @NonNull SnackbarX snackbar, @NonNull BaseAuthResultBean authResultBean, @NonNull EvokeCode businessType, @NonNull EvokeData buildEvokeData, Activity activity) {
        activity.finish();
        if (PermissionSettings.INSTANCE.checkPermission(
                hostActivity,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            snackbar.cancel();
            final Queue<String> providers = new LinkedList<>();
            providers.add(null);
            providers.add(LocationManager.NETWORK_PROVIDER);
            requestLocationWithProviders(hostActivity, authResultBean, businessType, buildEvokeData, providers);
            return;
        }
        // retryCount is incremented only when coarse location is missing, because the ||
        // short-circuits.
        if (PermissionSettings.INSTANCE.checkPermission(
                hostActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                || retryCount.incrementAndGet() > 1) {
            snackbar.cancel();
            startBusinessFlow(authResultBean, businessType, buildEvokeData);
            return;
        }
        requestLocationPermission(hostActivity, snackbar, authResultBean, businessType, buildEvokeData);
    }

    /**
     * A refusal gets one more request. The second refusal takes the count above one and proceeds
     * without location.
     */
    private void onLocationPermissionRefused(@NonNull SnackbarX snackbar, @NonNull BaseAuthResultBean authResultBean, @NonNull EvokeCode businessType, @NonNull EvokeData buildEvokeData, @NonNull Activity hostActivity, Activity activity, List<PermissionGroup> each) {

        activity.finish();
        if (retryCount.incrementAndGet() > 1) {
            snackbar.setCancelActionsVisible(false);
            snackbar.cancel();
            startBusinessFlow(authResultBean, businessType, buildEvokeData);
        } else {
            requestLocationPermission(hostActivity, snackbar, authResultBean, businessType, buildEvokeData);
        }
    }

    /**
     * Dismissal proceeds at once without location and leaves retryCount untouched.
     */
    private void onLocationPermissionDismissed(@NonNull SnackbarX snackbar, @NonNull BaseAuthResultBean authResultBean, @NonNull EvokeCode businessType, @NonNull EvokeData buildEvokeData, Activity activity, List<PermissionGroup> each) {
        activity.finish();
        snackbar.cancel();
        startBusinessFlow(authResultBean, businessType, buildEvokeData);
    }

    /**
     * Always returns null, so the caller's Either maps every failure to a null bean. Silent codes
     * return before any tracking or notification; all other failures are tracked and reported
     * here.
     */
    private BaseAuthResultBean handleFailure(@NonNull EvokeCode evokeCode,
                                             @NonNull String tip,
                                             @NonNull Failure error) {

        if (error instanceof Failure.NetworkConnectionError
                || error instanceof Failure.UnknownError) {
            /*网络异常情况下, 切换DNS解析器*/
            WbxDnsResolver.runSwitchResolver();
        }

        // Must match isSilentFailure. These two codes return without a report, and dispatchEvoke
        // relies on that to report them itself.
        if (error instanceof Failure.WbxResultError) {
            Failure.WbxResultError wbxResultError = (Failure.WbxResultError) error;
            if (ErrorCode.EJ0000998 == wbxResultError.getErrorEnum()
                    || ErrorCode.EM0000998 == wbxResultError.getErrorEnum()) {
                return null;
            }
        }

        // A missing private key drops the key cache before the failure is reported.
        if (error instanceof Failure.NotFoundPrivateKeyError) {
            KeyStorage.getInstance().clearCache();
        }

        // The tracking label is the paycode text for every code. The request-specific tip and the
        // cause go into the extra map.
        UserBehaviorTrackService.point(
                evokeCode.name(),
                "获取我的付款码验证认证集失败",
                null,
                null,
                MapX.toMap(
                        new Pair<>("cause", error.getCause()),
                        new Pair<>("tip", tip))
        );


        notifyFailure(evokeCode, error.getCause());
        return null;
    }

    /**
     * Matches the same two codes as the early return in handleFailure. If the two lists differed,
     * a failure could be reported twice or not at all.
     */
    private static boolean isSilentFailure(@NonNull Failure error) {
        return error instanceof Failure.WbxResultError
                && (ErrorCode.EJ0000998 == ((Failure.WbxResultError) error).getErrorEnum()
                || ErrorCode.EM0000998 == ((Failure.WbxResultError) error).getErrorEnum());
    }

    /**
     * Tries the providers in queue order, one per call. The queue is shared and polled, so each
     * retry moves on. Example with [null, network]: the first call polls null; an unknown result
     * recurses and polls network; a second unknown result finds the queue empty and fails with the
     * no-location-info message.
     */
    public final void requestLocationWithProviders(@NonNull Activity hostActivity,
                                                   @NonNull BaseAuthResultBean<?> authResultBean,
                                                   @NonNull EvokeCode businessType,
                                                   @NonNull EvokeData buildEvokeData,
                                                   @NonNull Queue<String> providers) {
        // Only a direct call with no providers reaches this empty case; retries check for an empty
        // queue in onLocationUnknown first.
        if (providers.isEmpty()) {
            WbxContext.getInstance().setLocationCallbacks(null);
            notifyFailure(businessType, WbxContext.getInstance().getApplicationContext()
                    .getString(R.string.wbx_sdk_tip_none_available_location_provider));
            return;
        }
        // The polled entry may be null and is passed as is to requestLocationUpdates.
        final String provider = providers.poll();
        // Each outcome resets the registered callbacks to null before it continues or fails. A fix
        // starts the business flow, and an unknown result moves on to the next provider.
        WbxContext.getInstance().setLocationCallbacks(new LocationCallbacks() {
            @Override
            public void onLocationChanged(@NonNull GpsType gpsType, @NonNull Location location) {
                DebugLogUtils.d(
                        "WEBOX-DEBUG",
                        String.format(
                                "LocationCallbacks#onLocationChanged: GpsType: %s Location: %s",
                                gpsType, location),
                        null);
                WbxContext.getInstance().setLocationCallbacks(null);
                startBusinessFlow(authResultBean, businessType, buildEvokeData);
            }

            @Override
            public void onLocationUnknown(String reason) {
                DebugLogUtils.d(
                        "WEBOX-DEBUG",
                        "LocationCallbacks#onLocationUnknown",
                        null);
                if (providers.isEmpty()) {
                    WbxContext.getInstance().setLocationCallbacks(null);
                    notifyFailure(
                            businessType,
                            getAppContext()
                                    .getString(R.string.wbx_sdk_tip_none_available_location_info));
                    return;
                }
                // The recursive call installs fresh callbacks for the next provider in the queue.
                requestLocationWithProviders(hostActivity, authResultBean, businessType, buildEvokeData, providers);
            }

            @Override
            public void onLocationNoAvailableProvider(String unavailableProvider) {
                DebugLogUtils.d(
                        "WEBOX-DEBUG",
                        "LocationCallbacks#onLocationNoAvailableProvider",
                        null);
                WbxContext.getInstance().setLocationCallbacks(null);
                notifyFailure(businessType, getAppContext()
                        .getString(R.string.wbx_sdk_tip_none_available_location_service));
            }

            @Override
            public void onLocationNonGrantedPermission() {
                DebugLogUtils.d(
                        "WEBOX-DEBUG",
                        "LocationCallbacks#onLocationNonGrantedPermission",
                        null);
                WbxContext.getInstance().setLocationCallbacks(null);
                notifyFailure(businessType, getAppContext()
                        .getString(R.string.wbx_sdk_tip_need_grant_location_permission));
            }
        });

        // If the service is already enabled, the request goes out now. Otherwise the service is
        // bound to the host activity and the request is sent from the bind callback.
        LocationServiceConnection locationServiceConn =
                WbxContext.getInstance().locationServiceConn.get();
        DebugLogUtils.d(
                "WEBOX-DEBUG",
                "定位服务是否启用: " + locationServiceConn.isServiceEnable(),
                null);
        if (locationServiceConn.isServiceEnable()) {
            DebugLogUtils.d(
                    "WEBOX-DEBUG",
                    "开始请求定位",
                    null);
            locationServiceConn.requestLocationUpdates(provider);
            return;
        }
        DebugLogUtils.d(
                "WEBOX-DEBUG",
                "定位服务开始重新绑定",
                null);
        locationServiceConn.bind(
                hostActivity,
                () -> {
                    DebugLogUtils.d(
                            "WEBOX-DEBUG",
                            "定位服务绑定成功并请求定位, 服务是否启用:" + locationServiceConn.isServiceEnable(),
                            null);
                    locationServiceConn.requestLocationUpdates(provider);
                }
        );
    }

    /**
     * Builds the plus data for token results and sets the pay mode. Balance figures come from the
     * first BALANCE card, or empty strings if there is none. The current method follows the first
     * usable card: a non-balance card gives BANK_CARD, a balance card gives BALANCE, and no usable
     * card gives ALL. Its id is that card's id or an empty string.
     */
    public final EvokeData buildEvokeData(@NonNull EvokeData data,
                                          @NonNull ValidateAndQueryInfoResultBean resultBean) {
        /*Build EvokePlusData*/
        final CashierInfoBean cashierInfoBean = resultBean.getCashierInfo();

        /*卡列表数据*/
        final List<CardBean> cardBeanList = cashierInfoBean.getPaymentModeList();

        /*余额卡*/
        final CardBean valueData =
                ListX.find(
                        cardBeanList,
                        cardBean -> cardBean.getBankCardType() == CardType.BALANCE);

        /*PaymentAccountData*/
        final EvokePlusData plusData = new EvokePlusData(
                new PaymentAccountData(
                        resultBean.getAmount(),
                        resultBean.toAmountValue(),
                        valueData != null ? valueData.getBalance() : "",
                        valueData != null ? valueData.getBalanceValue() : "",
                        PaymentModel.BALANCE == cashierInfoBean.getPaymentModel(),
                        resultBean.toFeeAmount(),
                        cardBeanList,
                        cashierInfoBean.getPaymentModel(),
                        cashierInfoBean.isLocationPerm()
                ),
                new UserData(
                        resultBean.getWallet().getNameDesc(),
                        resultBean.getWallet().getMobileDesc(),
                        resultBean.getWallet().getIdCardNoDesc(),
                        ""
                ),
                resultBean.getWalletSafety(),
                new CurrentPaymentData(
                        ListX.find(cardBeanList, CardBean::isUsable) != null
                                ? (ListX.find(
                                cardBeanList,
                                CardBean::isUsable)
                                .getBankCardType() != CardType.BALANCE
                                ? PaymentModel.BANK_CARD
                                : PaymentModel.BALANCE
                        ) : PaymentModel.ALL,
                        "",
                        "",
                        ObjectX.safeRun(
                                ListX.find(cardBeanList, CardBean::isUsable),
                                CardBean::getId,
                                ""
                        ),
                        "",
                        "",
                        "",
                        resultBean.getOnlinePayOrder().getRemark(),
                        resultBean.getAppPayOrder().getRemark(),
                        false,
                        false,
                        BindCardStatus.UNKNOWN,
                        resultBean.getAppPayOrder().getSubsidyTips(),
                        Boolean.TRUE
                ),
                AgreementResultBean.NULLABLE,
                new Intent()
        );

        // VALIDATE_PASSWORD starts in the mode of setDefaultValidatePasswordType, unless the server
        // forces one.
        PayAuthTypeBizProxy payMode = cashierInfoBean.getPayAuthType();
        // Enum.valueOf on the default type's name needs a PayAuthTypeBizProxy constant of the same
        // name; otherwise it throws IllegalArgumentException.
        if (resultBean.getBusinessType() == EvokeCode.VALIDATE_PASSWORD
                && payMode != PayAuthTypeBizProxy.FORCE_PAY_PASSWORD && payMode != PayAuthTypeBizProxy.FORCE_FACE_SCAN) {
            payMode = PayAuthTypeBizProxy.valueOf(ServiceManager.getBizApi().getDefaultValidatePasswordType().name());
        }
        // originPayMode and payMode start with the same value.
        return data.copy(MapX.toMap(
                new Pair<>("originPayMode", payMode),
                new Pair<>("payMode", payMode),
                new Pair<>("plus", plusData)
        ));
    }

    private Context getAppContext() {
        return WbxContext.getInstance().getApplicationContext();
    }

    /**
     * Reports FAIL with the given cause only when the code maps to an AuthType. Otherwise nothing
     * is reported, and the loading tip is not hidden either.
     */
    public final void notifyFailure(@NonNull EvokeCode evokeCode,
                                    @NonNull String cause) {
        final Status status = Status.FAIL;
        final String text = cause;
        final AuthType authType = evokeCode.toAuthType();

        if (authType != null) {
            LoadingTip.getInstance().hide();
            EvokeResultMonitor
                    .getInstance()
                    .triggerOnEvokeResult(
                            authType,
                            status,
                            text
                    );
        }
    }
}
