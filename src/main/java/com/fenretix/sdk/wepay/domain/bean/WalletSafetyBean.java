package com.fenretix.sdk.wepay.domain.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenretix.utils.clone.Copy;
import com.fenretix.utils.clone.CopyField;
import com.fenretix.utils.clone.CopyUniqueConstructor;
import com.fenretix.utils.clone.CopyUtils;

import java.util.Map;

/**
 * 包含该用户是否开通刷脸支付、是否打开免密开关等信息。
 * <p>
 * Include information on the consumer whether to enable Biometrics Payments, switch for Frictionless.
 */
public final class WalletSafetyBean implements Parcelable, Copy<WalletSafetyBean> {

    /**
     * Shared default with every flag false, used in place of a null bean.
     */
    public static final WalletSafetyBean NULLABLE = new WalletSafetyBean();

    @CopyField(0)
    private final boolean enableFaceScan;
    @CopyField(1)
    private final boolean switchFaceScan;
    @CopyField(2)
    private final boolean enableFreePassword;
    @CopyField(3)
    private final boolean switchFreePassword;

    /**
     * Rebuilds the bean through the Parcel constructor, which reads the four flags in the same
     * order writeToParcel writes them.
     */
    public static final Creator<WalletSafetyBean> CREATOR = new Creator<WalletSafetyBean>() {
        @Override
        public WalletSafetyBean createFromParcel(Parcel in) {
            return new WalletSafetyBean(in);
        }

        @Override
        public WalletSafetyBean[] newArray(int size) {
            return new WalletSafetyBean[size];
        }
    };

    /**
     * Only used for NULLABLE; every flag is false.
     */
    private WalletSafetyBean() {
        this.enableFaceScan = false;
        this.switchFaceScan = false;
        this.enableFreePassword = false;
        this.switchFreePassword = false;
    }

    /**
     * 免密详情内容
     * <p>
     * Frictionless Payment details content.
     *
     * @param enableFreePassword 是否开通了显示免密支付
     *                           enable switch the Display Frictionless Payment.
     * @param switchFreePassword 是否选中了使用免密支付
     *                           select that to use Frictionless Payment.
     * @return 免密详情内容
     * Frictionless Payment details content.
     */
    public static WalletSafetyBean createFreePassword(boolean enableFreePassword, boolean switchFreePassword) {
        // Face-scan flags are always false here; only the frictionless-payment pair is set.
        return new WalletSafetyBean(false, false, enableFreePassword, switchFreePassword);
    }

    @Override
    public WalletSafetyBean copy() {
        return new WalletSafetyBean(
                enableFaceScan,
                switchFaceScan,
                enableFreePassword,
                switchFreePassword
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 是否开通了刷脸支付。
     * <p>
     * Enable Biometrics Payments.
     *
     * @return 是否开通了刷脸支付
     * Enable Biometrics Payments
     */
    public boolean enableFaceScan() {
        return enableFaceScan;
    }

    /**
     * 是否开通了免密支付。
     * <p>
     * Enable Frictionless Payments.
     *
     * @return 是否开通了免密支付
     * Enable Frictionless Payment.
     */
    public boolean enableFreePassword() {
        return enableFreePassword;
    }

    /**
     * 是否选中了刷脸支付。
     * <p>
     * Select that to use Biometrics Payments.
     *
     * @return 是否选中了刷脸支付
     * Select that to use Biometrics Payments.
     */
    public boolean switchFaceScan() {
        return switchFaceScan;
    }

    /**
     * 是否选中了免密支付。
     * <p>
     * Select that to use Frictionless Payments.
     *
     * @return 是否选中了免密支付
     * Select that to use Frictionless Payments.
     */
    public boolean switchFreePassword() {
        return switchFreePassword;
    }

    /**
     * One byte per flag, 1 for true and 0 for false. The order must stay the same as in the Parcel
     * constructor, or the flags would be read into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.enableFaceScan ? 1 : 0));
        dest.writeByte((byte) (this.switchFaceScan ? 1 : 0));
        dest.writeByte((byte) (this.enableFreePassword ? 1 : 0));
        dest.writeByte((byte) (this.switchFreePassword ? 1 : 0));
    }

    /**
     * Any non-zero byte reads as true.
     */
    public WalletSafetyBean(Parcel in) {
        this.enableFaceScan = in.readByte() != 0;
        this.switchFaceScan = in.readByte() != 0;
        this.enableFreePassword = in.readByte() != 0;
        this.switchFreePassword = in.readByte() != 0;
    }

    /**
     * Copies this bean with the other bean's properties laid over it. Returns null if reading or
     * copying the properties throws.
     */
    @Override
    public WalletSafetyBean copy(WalletSafetyBean bean) {
        try {
            return copy(CopyUtils.toProps(bean));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The single constructor CopyUtils uses; parameter indices 0 to 3 follow the field order.
     */
    @CopyUniqueConstructor
    public WalletSafetyBean(
            @CopyField(0) boolean enableFaceScan,
            @CopyField(1) boolean switchFaceScan,
            @CopyField(2) boolean enableFreePassword,
            @CopyField(3) boolean switchFreePassword
    ) {
        this.enableFaceScan = enableFaceScan;
        this.switchFaceScan = switchFaceScan;
        this.enableFreePassword = enableFreePassword;
        this.switchFreePassword = switchFreePassword;
    }

    /**
     * Returns null instead of throwing when CopyUtils fails.
     */
    @Override
    public WalletSafetyBean copy(Map<String, ?> props) {
        try {
            return CopyUtils.copy(this, props);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
