package com.fenretix.sdk.wepay.network;

import android.content.Context;
import android.util.Base64;

import com.fenretix.crypto.EhkJNI;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.WalletData;
import com.fenretix.sdk.wepay.platform.exception.ErrorCode;
import com.fenretix.volley.oio.ProtectedRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Enumeration;

import javax.crypto.Cipher;

/**
 * Sends a body that asks for it (isEncryption) as a digital envelope: the JSON encrypted with a
 * fresh AES-256 key (EhkJNI), that key encrypted with the merchant platform certificate's RSA key
 * (encryptKey), and the cipher text signed with the device certificate's private key (sign), when
 * the device holds one. The device certificate is the PKCS#12 of KeyStorage, its password the
 * device number.
 */
public class WbxRewriteRequestBody extends BaseWbxRewriteBody {

    public WbxRewriteRequestBody(Context context) {
        super(context);
    }

    @Override
    public String onRequestJsonElement(ProtectedRequest request, JsonElement data) {
        if (!data.isJsonObject() || !data.getAsJsonObject().has("isEncryption")
                || !data.getAsJsonObject().get("isEncryption").getAsBoolean()) {
            return data.toString();
        }
        WalletData wallet = KeyStorage.getInstance().getWallet();
        PublicKey platformKey = platformKey();
        if (platformKey == null) {
            throw failure(request, ErrorCode.RSE001000, wallet);
        }
        String aesKey = EhkJNI.aes256GenerateKey();
        String cipherText = EhkJNI.aes256Encrypt(aesKey, data.toString());
        if (cipherText == null) {
            throw failure(request, ErrorCode.RSE010001, wallet);
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("isEncryption", true);
        envelope.addProperty("data", cipherText);
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, platformKey);
            envelope.addProperty("encryptKey", Base64.encodeToString(rsa.doFinal(aesKey.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
        } catch (Exception e) {
            throw failure(request, ErrorCode.RSE010002, wallet);
        }
        PrivateKey deviceKey = deviceKey();
        if (deviceKey != null) {
            try {
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initSign(deviceKey);
                signature.update(cipherText.getBytes(StandardCharsets.UTF_8));
                envelope.addProperty("sign", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
            } catch (Exception e) {
                throw failure(request, ErrorCode.RSE010003, wallet);
            }
        }
        return envelope.toString();
    }

    final IllegalStateException failure(ProtectedRequest request, ErrorCode code, WalletData wallet) {
        trackError(request, code, wallet.getMerchantId(), wallet.getWalletId());
        return new IllegalStateException(code.getDesc());
    }

    /**
     * The public key of the merchant platform certificate, null when there is none.
     */
    static PublicKey platformKey() {
        try {
            byte[] cert = KeyStorage.getInstance().getX509();
            if (cert == null || cert.length == 0) {
                return null;
            }
            return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert)).getPublicKey();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The private key of the device certificate, null when the device holds none. The stored
     * bytes carry getKey() bytes of noise at their end.
     */
    static PrivateKey deviceKey() {
        try {
            byte[] padded = KeyStorage.getInstance().getPfxBytes();
            if (padded == null) {
                return null;
            }
            byte[] pfx = Arrays.copyOf(padded, padded.length - KeyStorage.getInstance().getKey());
            char[] password = KeyStorage.getInstance().getDeviceNumber().toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(new ByteArrayInputStream(pfx), password);
            for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements(); ) {
                String alias = aliases.nextElement();
                if (store.isKeyEntry(alias)) {
                    return (PrivateKey) store.getKey(alias, password);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
