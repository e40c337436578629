package com.fenretix.crypto;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's own crypto. Ciphertexts are Base64 (no wrap) of a 12-byte random IV followed by the
 * AES-GCM output, so each encryption of the same text differs. Decryption of anything that does
 * not authenticate under the key gives null.
 */
public final class EhkJNI {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] HMAC_KEY = "com.fenretix.crypto.EhkJNI".getBytes(StandardCharsets.UTF_8);
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private EhkJNI() {
    }

    /**
     * A new random AES-256 key, as Base64 of its 32 bytes.
     */
    public static String aes256GenerateKey() {
        byte[] key = new byte[32];
        RANDOM.nextBytes(key);
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    /**
     * AES-256 with a key made by aes256GenerateKey().
     */
    public static String aes256Encrypt(String key, String plain) {
        return encrypt(Base64.decode(key, Base64.NO_WRAP), plain);
    }

    public static String aes256Decrypt(String key, String cipher) {
        try {
            return decrypt(Base64.decode(key, Base64.NO_WRAP), cipher);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * AES-128 with a text key: its UTF-8 bytes, cut or zero-padded to 16.
     */
    public static String aesEncrypt(String key, String plain) {
        return encrypt(textKey(key), plain);
    }

    public static String aesDecrypt(String key, String cipher) {
        return decrypt(textKey(key), cipher);
    }

    /**
     * HMAC-SHA256 of the text under the SDK's key, as lowercase hex (safe as a file name).
     */
    public static String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(HMAC_KEY, "HmacSHA256"));
            byte[] digest = mac.doFinal(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] textKey(String key) {
        return Arrays.copyOf(String.valueOf(key).getBytes(StandardCharsets.UTF_8), 16);
    }

    private static String encrypt(byte[] key, String plain) {
        if (plain == null) return null;
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
            byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(ByteBuffer.allocate(iv.length + out.length).put(iv).put(out).array(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(byte[] key, String text) {
        if (text == null) return null;
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH) return null;
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
