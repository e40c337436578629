/*
 * Public static entry points for the wallet SDK. Most calls forward to ServiceManager's business
 * or style API, KeyStorage, LoadingTip or the trackers, and several setters first record a
 * user-behavior track point. The evoke overloads form a chain: the overloads that take a merchant
 * and wallet id store them with setWallet and then reach the four-argument evoke. That evoke
 * checks its inputs against the stored wallet, registers the listener and dispatches the business
 * call. Because of this shared wallet state, setWallet or a wallet-taking overload must run before
 * the token-only evoke, or its id checks fail.
 */
package com.fenretix.sdk.wepay.interfaces;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.sdk.tracker.NetworkBehaviorTrackService;
import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.kernel.api.ServiceManager;
import com.fenretix.sdk.wepay.kernel.biz.EvokeResultMonitor;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.WalletData;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.network.WbxNetworkImpl;
import com.fenretix.sdk.wepay.platform.decoration.WidgetCate;
import com.fenretix.sdk.wepay.platform.decoration.WidgetDecoration;
import com.fenretix.sdk.wepay.platform.decoration.impl.WidgetDecorationImpl;
import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.sdk.wepay.utils.PLogUtil;
import com.fenretix.sdk.wepay.widget.LoadingTip;
import com.fenretix.utils.annotation.Description;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Description("微包SDK对外API")
public final class WalletPay {

    /**
     * The private constructor stops instances from being created, since every member is static.
     */
    private WalletPay() {
    }

    /**
     * 注册/注销 对外监听
     */
    @Description("注册唤起业务结果监听")
    public static void addOnEvokeResultListener(OnEvokeResultListener callback) {
        // A null callback is ignored instead of being passed to EvokeResultMonitor, so the monitor
        // never receives null.
        if (callback != null) {
            EvokeResultMonitor.getInstance().addOnEvokeResultListener(callback);
        }
    }

    @Description("注销唤起业务结果监听")
    public static void removeOnEvokeResultListener(OnEvokeResultListener callback) {
        // The same null guard applies on removal, so a null argument does nothing.
        if (callback != null) {
            EvokeResultMonitor.getInstance().removeOnEvokeResultListener(callback);
        }
    }

    /**
     * 将环境值转为环境类型并设置
     */
    @Description(""
            + "设置Wbx环境;"
            + "商户请忽略该函数,即使设置也将自动无效"
    )
    public static void setEnvironment(String env) {
        // The raw env string is tracked before toEnum converts it, so the track point keeps
        // exactly what the caller passed.
        UserBehaviorTrackService.point(null,"设置环境", MapX.toMap(new Pair<>("environment",env)));
        WbxSdkConstants.Environment environment = WbxSdkConstants.Environment.toEnum(env);
        PLogUtil.e("YOUS SETUP ENVIRONMENT: " + environment);
        // The resolved environment is written both to the global constants and to the network
        // layer so the two agree. The cast assumes getInstance returns a WbxNetworkImpl and would
        // throw ClassCastException otherwise.
        WbxSdkConstants.INSTANCE.setEnvironment(environment);
        ((WbxNetworkImpl) WbxNetworkImpl.getInstance()).setEnvironment(environment);
    }

    /**
     * 是否开启Debug模式
     *
     * @param isDebug ture开启/false关闭
     */
    @Description("是否开启Debug模式,ture开启/false关闭")
    public static void setDebug(boolean isDebug) {
        ServiceManager.getBizApi().setDebug(isDebug);
    }

    /**
     * 设置证书目录
     *
     * @param at 具体使用请查看文档
     */
    @Description("设置证书目录; 具体使用请查看文档")
    public static void setCertificateDirectory(String at) {
        // The directory is tracked first and then stored in GlobalConfig unchanged.
        UserBehaviorTrackService.point(null,"设置Cer证书目录", MapX.toMap(new Pair<>("dir",at)));
        WbxSdkConstants.GlobalConfig.setCertificateDirectory(at);
    }

    /**
     * 设置AppPay支付结果页面是由微包显示还是由商户显示
     *
     * @param needDisplay ture由微包/false商户
     */
    @Description(""
            + "AppPay支付,是否由微包显示支付结果页面"
    )
    public static void setNeedDisplayAppPayPaymentResultPage(boolean needDisplay) {
        ServiceManager.getBizApi().setNeedDisplayAppPayPaymentResultPage(needDisplay);
    }

    @Description("是否使用随机数字键盘;true开启/false关闭")
    public static void setRandomKeyboard(boolean enable) {
        // The flag is recorded as a track point before it is forwarded to the business API.
        UserBehaviorTrackService.point(null,"设置随机数字键盘", MapX.toMap(new Pair<>("random",enable)));
        ServiceManager.getBizApi().setRandomKeyboard(enable);
    }

    @Description("设置自定义Loading弹窗;具体使用请查看文档")
    public static void setCustomLoading(Class<? extends AlertDialog> loading){
        ServiceManager.getStyleApi().setCustomLoading(loading);
    }

    /**
     * 关闭附着在页面的Loading弹窗
     */
    @Description("关闭附着在页面的Loading弹窗")
    public static void dismissLoading(Activity hostContext) {
        // Hides the loading tip attached to the given activity, not any other loading shown
        // elsewhere.
        LoadingTip.getInstance().hide(hostContext);
    }

    /**
     * 获取当前密码验证页面的验证方式
     */
    @Description("获取当前密码验证页面的验证方式")
    public static PayAuthType getDefaultValidatePasswordType() {
        return ServiceManager.getBizApi().getDefaultValidatePasswordType();
    }

    /**
     * 设置密码验证页面的验证方式
     */
    @Description("设置密码验证页面的验证方式")
    public static void setDefaultValidatePasswordType(PayAuthType payAuthType) {
        // The chosen type is tracked and then stored as the default for the password page.
        UserBehaviorTrackService.point(null,"设置确认支付默认值", MapX.toMap(new Pair<>("type",payAuthType)));
        ServiceManager.getBizApi().setDefaultValidatePasswordType(payAuthType);
    }

    /**
     * 是否禁用敏感权限
     */
    @Description(lines = {"是否禁用敏感权限,ture禁用/false不禁用； "
            + "禁用后, 收银台短信码支付方式, 不会自动获取短信验证码",
    "true(禁用)后请在主工程Manifest.xml中添加以下内容",
    "<uses-permission android:name=\"android.permission.READ_PHONE_NUMBERS\" tools:node=\"remove\" />",
    "<uses-permission android:name=\"android.permission.RECEIVE_SMS\" tools:node=\"remove\" />"
    })
    public static void setDisableSensitivePermissions(boolean disable) {
        ServiceManager.getBizApi().setDisableSensitivePermissions(disable);
    }

    /**
     * 无需屏幕适配名单
     */
    @Description("无需屏幕适配名单")
    public static Collection<Class<? extends Activity>> notRequiredScreenAdaptList() {
        return ServiceManager.getBizApi().notRequiredScreenAdaptList();
    }

    @Description(lines = {"唤起业务;具体使用请查看文档",
            "merchantId(var0) -> 商户商编.",
            "walletId(var1) -> 钱包Id.",
            "token(var2) -> 调起业务需要的token.",
            "source(var3) -> 调起业务的code.",
            "函数返回 Map<String, Object>",
            "业务检查通过，Map携带内容，{ \"result\" : \"SUCCESS\"}",
            "业务检查未通过，Map携带内容，{ \"result\" : \"FAILED\", \"cause\" : \"钱包初始化失败xxxxxxxx\"}"
    })
    public static Map<String, Object> evoke(String merchantId, String walletId, String token, AuthType source) {
        // Passes a null listener, so results only reach listeners registered earlier.
        return evoke(merchantId, walletId, token, source, null);
    }

    @Description(lines = {"唤起业务;具体使用请查看文档",
            "merchantId(var0) -> 商户商编.",
            "walletId(var1) -> 钱包Id.",
            "token(var2) -> 调起业务需要的token.",
            "source(var3) -> 调起业务的code.",
            "listener(var4) -> 注册唤起业务结果监听",
            "函数返回 Map<String, Object>",
            "业务检查通过，Map携带内容，{ \"result\" : \"SUCCESS\"}",
            "业务检查未通过，Map携带内容，{ \"result\" : \"FAILED\", \"cause\" : \"钱包初始化失败xxxxxxxx\"}"
    })
    public static Map<String, Object> evoke(String merchantId, String walletId, String token, AuthType source, OnEvokeResultListener listener) {
        // Passes a null requestId, so the dispatched extras map holds a null value under
        // "requestId".
        return evoke(merchantId, walletId, token, source, listener, null);
    }

    @Description(lines = {"唤起业务;具体使用请查看文档",
            "merchantId(var0) -> 商户商编.",
            "walletId(var1) -> 钱包Id.",
            "token(var2) -> 调起业务需要的token.",
            "source(var3) -> 调起业务的code.",
            "listener(var4) -> 注册唤起业务结果监听",
            "requestId(var5) -> 唯一标识，后台查询业务使用",
            "函数返回 Map<String, Object>",
            "业务检查通过，Map携带内容，{ \"result\" : \"SUCCESS\"}",
            "业务检查未通过，Map携带内容，{ \"result\" : \"FAILED\", \"cause\" : \"钱包初始化失败xxxxxxxx\"}"
    })
    public static Map<String, Object> evoke(String merchantId, String walletId, String token, AuthType source, OnEvokeResultListener listener, String requestId) {
        // Overwrites the stored wallet before validation, so the checks below see these ids. A
        // call with an empty merchantId fails there and still leaves that wallet stored.
        ServiceManager.getBizApi().setWallet(new WalletData(merchantId, walletId));
        return evoke(token, source, requestId, listener);
    }

    @Description(lines = {"唤起业务;具体使用请查看文档",
            "token(var1) -> 调起业务需要的token.",
            "source(var2) -> 调起业务的code.",
            "requestId(var3) -> 唯一标识，后台查询业务使用",
            "listener(var4) -> 注册唤起业务结果监听",
            "函数返回 Map<String, Object>",
            "业务检查通过，Map携带内容，{ \"result\" : \"SUCCESS\"}",
            "业务检查未通过，Map携带内容，{ \"result\" : \"FAILED\", \"cause\" : \"钱包初始化失败xxxxxxxx\"}"
    })
    public static Map<String, Object> evoke(String token, AuthType source, String requestId, OnEvokeResultListener listener) {
        // The event is tracked before any check, labelled from source with an empty-string
        // fallback, so even calls that are then rejected are recorded.
        UserBehaviorTrackService.point(ObjectX.safeRun(source,AuthType::name,""),"期望唤起业务");
        String cause;
        // Checks run in a fixed order and the first failure returns at once. A null source is
        // reported with a null type because there is no type to pass.
        if (source == null) {
            cause = "钱包初始化失败,检查你设置的参数是否正确";
            return evokeHandlerOnFailure(listener, null, cause);
        }
        // The ids come from the wallet stored by setWallet or the six-argument evoke, not from
        // this call's arguments.
        WalletData config = ServiceManager.getBizApi().getWallet();
        if (TextUtils.isEmpty(config.getMerchantId())) {
            cause = "钱包初始化失败,商户编号不能为空";
            return evokeHandlerOnFailure(listener, source, cause);
        }
        // Example: after setWallet("m1", null) this check fails with the wallet-id cause, even
        // when the token and source are valid.
        if (TextUtils.isEmpty(config.getWalletId())) {
            cause = "钱包初始化失败,钱包id不能为空";
            return evokeHandlerOnFailure(listener, source, cause);
        }
        // TextUtils.isEmpty treats null and "" alike. A missing token is allowed only for the four
        // listed sources: AUTH_PERSON with token "" passes, while any other source with a null
        // token fails.
        if (TextUtils.isEmpty(token)
                && source != AuthType.MANUAL_CHECK_CER
                && source != AuthType.INSTALL_CERT
                && source != AuthType.AUTH_PERSON
                && source != AuthType.ACCESS_OWN_PAYCODE) {
            cause = "钱包初始化失败,token不能为空";
            return evokeHandlerOnFailure(listener, source, cause);
        }
        // The wallet and token are written to the debug log only while debug mode is on.
        if (WbxSdkConstants.GlobalConfig.isDebug()) {
            DebugLogUtils.i(String.format(Locale.CHINA, "wallet=%s, token=%s, source=%s", config, token, source));
        }
        // The listener is registered only after every check passes, so a failed call never leaves
        // it registered. On failure it is called back directly instead.
        if (listener != null) {
            EvokeResultMonitor.getInstance().addOnEvokeResultListener(listener);
        }

        // The requestId travels inside an extras map and may be null.
        ServiceManager.getBizApi().evoke(token, source, MapX.toMap(new Pair<>("requestId",requestId)));
        // SUCCESS means only that the checks passed and the call was dispatched. The business
        // outcome arrives later through the registered listeners.
        return MapX.toMap(new Pair<>("result", EvokeResultStatus.SUCCESS));
    }

    /**
     * Logs the cause and posts a FAIL callback on the UI thread to the given listener only, not to
     * other registered listeners. It returns a map with result FAILED and the cause, whether or
     * not a listener was supplied.
     */
    private static Map<String, Object> evokeHandlerOnFailure(OnEvokeResultListener listener, AuthType type, String cause) {
        PLogUtil.e(cause);
        if (listener != null) {
            AndroidX.runOnUiThread(() -> {
                EvokeResultMonitor.getInstance().triggerOnEvokeResult(listener, type, Status.FAIL, cause);
            });
        }
        return MapX.toMap(new Pair<>("result", EvokeResultStatus.FAILED), new Pair<>("cause", cause));
    }

    /**
     * 删除数字证书(非商户的商编证书)
     *
     * @param merchantId (var0)：商编
     * @param walletId  (var1)：钱包ID
     */
    @Description("删除数字证书(非商户的商编证书);具体使用请查看文档；" +
            "merchantId(var0)：商编, walletId(var1)：钱包ID")
    public static Map<String, Object> deleteCert(String merchantId, String walletId) {
        // Only the walletId is tracked; the merchantId is used just to build the WalletData.
        UserBehaviorTrackService.point(null,"删除证书", MapX.toMap(new Pair<>("walletId",walletId)));
        WalletData walletData = new WalletData(merchantId, walletId);
        return ServiceManager.getBizApi().deleteCer(walletData);
    }

    @Description("数字证书文件是否存在;merchantId(var0): 商编, walletId(var1): 钱包")
    public static boolean existsPrivateKeyCerFile(String merchantId, String walletId) {
        // With no walletId the merchantId is ignored and the check falls back to checkPfx() with
        // no arguments, taking its isRight() value.
        if (walletId == null) {
            return KeyStorage.getInstance().checkPfx().isRight();
        }
        WalletData walletData = new WalletData(merchantId, walletId);
        // With a walletId the check runs for the specific merchant and wallet pair.
        return KeyStorage.getInstance().checkPfx(walletData);
    }

    @Description("数字证书文件是否存在")
    public static boolean existsPrivateKeyCerFile() {
        // Reads the wallet held by KeyStorage. If its walletId is null, the call takes the
        // no-argument branch above.
        WalletData wallet = KeyStorage.getInstance().getWallet();
        return existsPrivateKeyCerFile(wallet.getMerchantId(), wallet.getWalletId());
    }

    @Deprecated
    @Description("方法已经弃用;" +
            "设置button与toolbar颜色;" +
            "请使用 'setWidgetDecoration' 函数;" +
            "buttonColor(var0): 按钮背景颜色," +
            "toolBarColor(var1): Toolbar背景颜色," +
            "buttonTextColor(var2): 按钮文字颜色," +
            "toolBarTextColor(var3): Toolbar标题文字颜色")
    public static void setColor(String buttonColor, String toolBarColor, String buttonTextColor, String toolBarTextColor) {
        // The deprecated four-colour form is turned into two decorations, BUTTON and TITLE_BAR,
        // each with its background and text colour. It then goes through the same style call as
        // setWidgetDecoration.
        ServiceManager.getStyleApi().setWidgetDecoration(Arrays.asList(
                new WidgetDecorationImpl(WidgetCate.BUTTON, buttonColor, buttonTextColor)
                , new WidgetDecorationImpl(WidgetCate.TITLE_BAR, toolBarColor, toolBarTextColor)
        ));
    }

    @Description("设置布局装饰;具体使用请查看文档")
    public static void setWidgetDecoration(List<WidgetDecoration> decorations){
        // The list is passed to the style API as given.
        ServiceManager.getStyleApi().setWidgetDecoration(decorations);
    }

    @Description("设置toolbar返回键样式; AUTO 自动设置; BLACK 黑色; WHITE 白色")
    public static void setToolBarBackImg(ToolBarBackColorStyle style) {
        // This form passes no luminance threshold; the two-argument form supplies one for AUTO.
        ServiceManager.getStyleApi().setToolBarBackImg(style);
    }

    /**
     * 设置toolbar返回键样式
     *
     * @param style ToolBarBackColorStyle AUTO(自动识别图标样式)、 BLACK(黑色)、 WHITE(白色)
     * @param luminance  自动识别图标时,设置亮度阀值 取值范围 0f~1f
     */
    @Description("设置toolbar返回键样式; AUTO 自动设置; BLACK 黑色; WHITE 白色; luminanceLimit 自动设置才会生效" +
            "取值范围 0f~1f, luminance < limit ? WHITE : BLACK")
    public static void setToolBarBackImg(ToolBarBackColorStyle style, @FloatRange(from = 0,to = 1) float luminance) {
        // @FloatRange is only a lint-time hint. A value outside 0 to 1 still reaches the style API
        // unchecked.
        ServiceManager.getStyleApi().setToolBarBackImg(style, luminance);
    }

    /**
     * 设置当前存储的钱包
     */
    @Description("设置钱包, 若未开户(无walletId),可仅填写商户ID(merchantId)")
    public static void setWallet(@NonNull String merchantId, @Nullable String walletId) {
        // Replaces the wallet that evoke validates. With a null walletId, a later token-only evoke
        // fails the wallet-id check.
        ServiceManager.getBizApi().setWallet(new WalletData(merchantId, walletId));
    }

    /**
     * 获取当前SDK版本
     *
     * @return SDK版本
     */
    @Description("获取当前SDK版本号")
    public static String getSdkVersion() {
        // Returns the version string reported by the business API.
        return ServiceManager.getBizApi().getSdkVersion();
    }

    /**
     * 微包生成的设备编号
     * @return deviceNumber
     */
    @Description("微包生成的设备编号")
    public static String getDeviceNumber() {
        // The device number is read from KeyStorage, not from the business API.
        return KeyStorage.getInstance().getDeviceNumber();
    }

    /**
     * 清除网络与用户行为的埋点记录
     */
    @Description(lines = {"清除日志追踪记录", "日志内容不对外公布，仅作为协助线上问题排查使用", "功能开启需要商户联系技术支持并且提供需要排查的钱包ID与商编ID"})
    public static void clearTrackPointRecord(){
        // Both the network and the user-behavior track records are cleared, in that order.
        NetworkBehaviorTrackService.clearRecord();
        UserBehaviorTrackService.clearRecord();
    }

    @Description("清除钱包缓存")
    public static void clearWalletCache(){
        // The clear request is itself tracked before the cache is cleared.
        UserBehaviorTrackService.point("清除钱包缓存");
        ServiceManager.getBizApi().clearWalletCache();
    }

    public static Object getResultObject(){
        // Returns whatever result object WbxContext holds, typed as Object, so callers must cast
        // it themselves.
        return WbxContext.getInstance().getResultObject();
    }
}
