package com.fenretix.sdk.wepay.kernel.api;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.PayAuthType;
import com.fenretix.sdk.wepay.kernel.biz.bo.WalletData;

import java.util.Collection;
import java.util.Map;

/**
 * The business API behind WalletPay.
 */
public interface BizApiService {

    void clearWalletCache();

    @NonNull
    Map<String, Object> deleteCer(@NonNull WalletData walletData);

    void setRandomKeyboard(boolean enable);

    Boolean isRandomKeyboard();

    void setDebug(boolean debug);

    void setDisableSensitivePermissions(boolean isDisable);

    PayAuthType getDefaultValidatePasswordType();

    void setDefaultValidatePasswordType(PayAuthType defaultValidatePasswordType);

    void setWallet(WalletData walletData);

    WalletData getWallet();

    @NonNull
    String getSdkVersion();

    void evoke(String appId, AuthType authType, Map<String, String> extraData);

    void setNeedDisplayAppPayPaymentResultPage(boolean needDisplayAppPayPaymentResultPage);

    @NonNull
    Collection<Class<? extends Activity>> notRequiredScreenAdaptList();
}
