/*
 * Carries, as an immutable value, the context of one payment invocation: wallet data, the
 * developer token and request id, the current and original pay-auth modes and nested
 * EvokePlusData. It also holds the certification, password and pay-code check states, a captcha
 * id, a result-page label and a flag for showing a third-party result page. The short constructors
 * chain down to a four-argument one that fills every other field with defaults, taking the wallet
 * from the KeyStorage singleton when none is given. The class is Parcelable, with one field order
 * shared by writeToParcel and the private Parcel constructor, and new variants come from the Copy
 * methods through CopyUtils property maps.
 */
package com.fenretix.sdk.wepay.kernel.biz.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;
import com.fenretix.utils.clone.Copy;
import com.fenretix.utils.clone.CopyField;
import com.fenretix.utils.clone.CopyUniqueConstructor;
import com.fenretix.utils.clone.CopyUtils;
import com.fenretix.utils.extentions.StringX;

import java.util.Map;

@SuppressWarnings("all")
public final class EvokeData implements Parcelable, Copy<EvokeData> {

    //重要信息 持有钱包帐号等数据
    @CopyField(0x00)
    private final WalletData wallet;
    //当前开发者的授权令牌
    @CopyField(0x01)
    private final String token;
    //当前开发者的唯一请求代号
    @CopyField(0x02)
    private final String requestId;

    //当前支付模式 默认为输入密码支付方式
    @CopyField(0x03)
    private final PayAuthTypeBizProxy payMode;

    //原始支付模式 默认为输入密码支付方式
    //payMode会根据不同的支付方式进行变化
    @CopyField(0x04)
    private final PayAuthTypeBizProxy originPayMode;

    /**
     * Further payment state kept in one nested value: account, user, safety, current payment,
     * agreement and an Intent of extras; the short constructors fill it from
     * EvokePlusData.nullable().
     */
    @CopyField(0x05)
    private final EvokePlusData plus;

    //用户实名状态
    @CopyField(0x06)
    private final CertStatus certStatus;

    //图形验证码编号
    @CopyField(0x07)
    private final String kaptchaId;

    //检查是否需要密码，以及密码的状态
    @CopyField(0x08)
    private final CheckPasswordType checkPwdType;
    //检查是否需要渠道授权码以及状态
    @CopyField(0x09)
    private final CheckPaycodeType checkPaycodeType;
    //收银台结果页显示的字符串
    @CopyField(0x0A)
    private final String cashCounterResultLabel;
    /**
     * 是否需要显示第三方App支付结果页面
     */
    @CopyField(0x0B)
    private final boolean needDisplayAppPayPaymentResultPage;

    /**
     * Returns a new instance on each call, not a shared one: empty token and request id, the
     * wallet KeyStorage holds at that moment, and the result-page flag off.
     */
    public static EvokeData empty() {
        return new EvokeData();
    }

    private EvokeData() {
        // Chains through the two-string constructor, which reads the stored wallet, so even
        // empty() touches the KeyStorage singleton.
        this(StringX.empty(), StringX.empty());
    }

    /**
     * Constructor picked by the CopyUniqueConstructor marker: one parameter per field in CopyField
     * order, 0x00 to 0x0B, each stored as given with no defaults applied.
     */
    @CopyUniqueConstructor
    public EvokeData(
            @CopyField(0x00) final WalletData wallet,
            @CopyField(0x01) final String token,
            @CopyField(0x02) final String requestId,
            @CopyField(0x03) final PayAuthTypeBizProxy payMode,
            @CopyField(0x04) final PayAuthTypeBizProxy originPayMode,
            @CopyField(0x05) final EvokePlusData plus,
            @CopyField(0x06) final CertStatus certStatus,
            @CopyField(0x07) final String kaptchaId,
            @CopyField(0x08) final CheckPasswordType checkPwdType,
            @CopyField(0x09) final CheckPaycodeType checkPaycodeType,
            @CopyField(0x0A) final String cashCounterResultLabel,
            @CopyField(0x0B) final boolean needDisplayAppPayPaymentResultPage
    ) {
        this.wallet = wallet;
        this.token = token;
        this.requestId = requestId;
        this.payMode = payMode;
        this.originPayMode = originPayMode;
        this.plus = plus;
        this.certStatus = certStatus;
        this.kaptchaId = kaptchaId;
        this.checkPwdType = checkPwdType;
        this.checkPaycodeType = checkPaycodeType;
        this.cashCounterResultLabel = cashCounterResultLabel;
        this.needDisplayAppPayPaymentResultPage = needDisplayAppPayPaymentResultPage;
    }

    public EvokeData(final String token, final String requestId) {
        // The wallet is whatever KeyStorage holds when this runs; a wallet stored later does not
        // reach this instance.
        this(KeyStorage.getInstance().getWallet(), token, requestId, false);
    }

    /**
     * Fills every field but the four arguments with defaults: nested data from
     * EvokePlusData.nullable(), UNKNOWN for the cert, password and pay-code states, and empty
     * strings for captcha id and label.
     */
    public EvokeData(final WalletData wallet, final String token, final String requestId,
            final boolean needDisplayAppPayPaymentResultPage) {
        this.wallet = wallet;
        this.token = token;
        this.requestId = requestId;
        this.payMode = PayAuthTypeBizProxy.PAY_PASSWORD;
        // Both modes start as PAY_PASSWORD, so a fresh instance has them equal; they differ only
        // through the full constructor, the Parcel constructor or a copy.
        this.originPayMode = this.payMode;
        this.plus = EvokePlusData.nullable();
        this.certStatus = CertStatus.UNKNOWN;
        this.kaptchaId = StringX.empty();
        this.checkPwdType = CheckPasswordType.UNKNOWN;
        this.checkPaycodeType = CheckPaycodeType.UNKNOWN;
        this.cashCounterResultLabel = StringX.empty();
        this.needDisplayAppPayPaymentResultPage = needDisplayAppPayPaymentResultPage;
    }

    @Override
    public EvokeData copy() {
        // Copies itself; the result has the same field values, or is null if CopyUtils throws.
        return copy(this);
    }

    public String getCashCounterResultLabel() {
        return cashCounterResultLabel;
    }

    public CertStatus getCertStatus() {
        return certStatus;
    }

    public CheckPaycodeType getCheckPaycodeType() {
        return checkPaycodeType;
    }

    public CheckPasswordType getCheckPwdType() {
        return checkPwdType;
    }

    public String getKaptchaId() {
        return kaptchaId;
    }

    public PayAuthTypeBizProxy getOriginPayMode() {
        return originPayMode;
    }

    public PayAuthTypeBizProxy getPayMode() {
        return payMode;
    }

    public EvokePlusData getPlus() {
        return plus;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getToken() {
        return token;
    }

    public WalletData getWallet() {
        return wallet;
    }

    public boolean isNeedDisplayAppPayPaymentResultPage() {
        return needDisplayAppPayPaymentResultPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the parcel layout, read back in the same order by the private Parcel
        // constructor; nested values such as wallet and plus are written through their own
        // writeToParcel.
        dest.writeParcelable(this.wallet, flags);
        dest.writeString(this.token);
        dest.writeString(this.requestId);
        dest.writeParcelable(this.payMode, flags);
        dest.writeParcelable(this.originPayMode, flags);
        dest.writeParcelable(this.plus, flags);
        dest.writeParcelable(this.certStatus, flags);
        dest.writeString(this.kaptchaId);
        dest.writeParcelable(this.checkPwdType, flags);
        dest.writeParcelable(this.checkPaycodeType, flags);
        dest.writeString(this.cashCounterResultLabel);
        dest.writeByte((byte) (this.needDisplayAppPayPaymentResultPage ? 1 : 0));
    }

    /**
     * Private and reached only through CREATOR; each readParcelable gets the class loader of the
     * expected type so that nested classes can be found.
     */
    private EvokeData(Parcel in) {
        this.wallet = in.readParcelable(WalletData.class.getClassLoader());
        this.token = in.readString();
        this.requestId = in.readString();
        this.payMode = in.readParcelable(PayAuthTypeBizProxy.class.getClassLoader());
        this.originPayMode = in.readParcelable(PayAuthTypeBizProxy.class.getClassLoader());
        this.plus = in.readParcelable(EvokePlusData.class.getClassLoader());
        this.certStatus = in.readParcelable(CertStatus.class.getClassLoader());
        this.kaptchaId = in.readString();
        this.checkPwdType = in.readParcelable(CheckPasswordType.class.getClassLoader());
        this.checkPaycodeType = in.readParcelable(CheckPaycodeType.class.getClassLoader());
        this.cashCounterResultLabel = in.readString();
        this.needDisplayAppPayPaymentResultPage = in.readByte() != 0;
    }

    public static final Parcelable.Creator<EvokeData> CREATOR = new Parcelable.Creator<EvokeData>() {
        @Override
        public EvokeData createFromParcel(Parcel source) {
            return new EvokeData(source);
        }

        @Override
        public EvokeData[] newArray(int size) {
            return new EvokeData[size];
        }
    };

    //region Copy

    @Override
    public EvokeData copy(EvokeData origin) {
        try {
            // Flattens origin into a property map and delegates to copy(Map); any exception is
            // printed and the result is null.
            return copy(CopyUtils.toProps(origin));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public EvokeData copy(Map<String, ?> props) {
        // Returns null when the copy fails
        try {
            // Exceptions from CopyUtils are printed with their stack trace and not rethrown.
            return CopyUtils.copy(this, props);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //endregion
}
