package com.fenretix.sdk.wepay.kernel.biz;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.fenretix.sdk.wepay.kernel.biz.bo.WalletData;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.result.Either;

import java.io.File;
import java.util.Map;
import java.util.UUID;

/**
 * Keys, certificates and device data of the SDK. The implementation is package-private and reached
 * only through getInstance().
 */
public interface KeyStorage {

    static KeyStorage getInstance() {
        return KeyStorageImpl.getInstance();
    }

    /**
     * A new random request id: 32 hex characters.
     */
    static String getRandomRequestId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    Either<Failure, File> checkPfx();

    boolean checkPfx(@NonNull WalletData wallet);

    void checkX509(WalletData wallet, Blocker success, Blocker fail);

    void clearCache();

    void clearX509Cache();

    Map<String, Object> deleteCer(@NonNull WalletData wallet);

    boolean enableCert();

    void setEnableCert(boolean enable);

    Either<Failure, byte[]> fetchPfx();

    Either<Failure, Void> savePfx(String b64Pfx);

    String generateLen16Str();

    String getDeviceName();

    String getDeviceNumber();

    int getKey();

    String getOSVersion();

    byte[] getPfxBytes();

    String getRequestId();

    void setRequestId(String requestId);

    Pair<Boolean, String> getRootInfo();

    String getVersion();

    WalletData getWallet();

    void setWallet(WalletData wallet);

    byte[] getX509();
}
