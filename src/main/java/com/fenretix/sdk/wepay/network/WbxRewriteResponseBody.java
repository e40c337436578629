package com.fenretix.sdk.wepay.network;

import android.content.Context;
import android.util.Base64;
import android.util.Pair;

import com.fenretix.crypto.EhkJNI;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.WalletData;
import com.fenretix.sdk.wepay.platform.exception.ErrorCode;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.volley.oio.ProtectedRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

import javax.crypto.Cipher;

/**
 * Opens an answer that comes as a digital envelope (data, encryptKey, sign): the AES key is
 * decrypted with the device's private key, the signature checked with the merchant platform
 * certificate, then the data decrypted. Other answers pass as they are.
 */
public class WbxRewriteResponseBody extends BaseWbxRewriteBody {

    public WbxRewriteResponseBody(Context context) {
        super(context);
    }

    @Override
    public JsonElement onResponseJson(ProtectedRequest request, JsonElement data) throws Exception {
        if (!data.isJsonObject() || !data.getAsJsonObject().has("encryptKey") || !data.getAsJsonObject().has("data")) {
            return data;
        }
        JsonObject envelope = data.getAsJsonObject();
        WalletData wallet = KeyStorage.getInstance().getWallet();
        PrivateKey deviceKey = WbxRewriteRequestBody.deviceKey();
        if (deviceKey == null) {
            throw failure(request, ErrorCode.RSE002000, wallet);
        }
        String aesKey;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, deviceKey);
            aesKey = new String(rsa.doFinal(Base64.decode(envelope.get("encryptKey").getAsString(), Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw failure(request, ErrorCode.RSE020002, wallet);
        }
        String cipherText = envelope.get("data").getAsString();
        if (!envelope.has("sign")) {
            throw failure(request, ErrorCode.RSE020003, wallet);
        }
        PublicKey platformKey = WbxRewriteRequestBody.platformKey();
        if (platformKey == null) {
            throw failure(request, ErrorCode.RSE001000, wallet);
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(platformKey);
        signature.update(cipherText.getBytes(StandardCharsets.UTF_8));
        if (!signature.verify(Base64.decode(envelope.get("sign").getAsString(), Base64.NO_WRAP))) {
            throw failure(request, ErrorCode.RSE020004, wallet);
        }
        String plain = EhkJNI.aes256Decrypt(aesKey, cipherText);
        if (plain == null) {
            throw failure(request, ErrorCode.RSE020001, wallet);
        }
        return JsonParser.parseString(plain);
    }

    private WbxResultException failure(ProtectedRequest request, ErrorCode code, WalletData wallet) {
        trackError(request, code, wallet.getMerchantId(), wallet.getWalletId());
        return new WbxResultException(code.name(), MapX.toMap(new Pair<>("cause", code.getDesc())));
    }
}
