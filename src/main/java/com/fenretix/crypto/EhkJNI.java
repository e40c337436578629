package com.fenretix.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's crypto: AES-256-CBC with HMAC-SHA256 over iv and cipher text (encrypt-then-MAC),
 * Base64 text in and out. A key is the Base64 of 32 random bytes (aes256GenerateKey); any other
 * key text is hashed with SHA-256 into one.
 */
public final class EhkJNI {
    private static final byte[] HMAC_KEY = "com.fenretix.crypto.EhkJNI".getBytes(StandardCharsets.UTF_8);
    private static final SecureRandom RANDOM = new SecureRandom();

    private EhkJNI() {
    }

    public static String aes256GenerateKey() {
        byte[] key = new byte[32];
        RANDOM.nextBytes(key);
        return Base64.getEncoder().encodeToString(key);
    }

    public static String aes256Encrypt(String key, String plain) {
        try {
            byte[] k = keyBytes(key);
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[16 + body.length + 32];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(body, 0, out, 16, body.length);
            System.arraycopy(mac(k, out, 16 + body.length), 0, out, 16 + body.length, 32);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null when the text was altered or the key is wrong.
     */
    public static String aes256Decrypt(String key, String encrypted) {
        try {
            byte[] k = keyBytes(key);
            byte[] in = Base64.getDecoder().decode(encrypted);
            if (in.length < 16 + 16 + 32) {
                return null;
            }
            int end = in.length - 32;
            if (!MessageDigest.isEqual(mac(k, in, end), Arrays.copyOfRange(in, end, in.length))) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, end - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String aesEncrypt(String key, String plain) {
        return aes256Encrypt(key, plain);
    }

    public static String aesDecrypt(String key, String encrypted) {
        return aes256Decrypt(key, encrypted);
    }

    /**
     * HMAC-SHA256 of the text under the SDK's key, as lower-case hex.
     */
    public static String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(HMAC_KEY, "HmacSHA256"));
            byte[] out = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : out) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] keyBytes(String key) throws Exception {
        try {
            byte[] k = Base64.getDecoder().decode(key);
            if (k.length == 32) {
                return k;
            }
        } catch (IllegalArgumentException ignored) {
        }
        return MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] mac(byte[] key, byte[] data, int length) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        mac.update(data, 0, length);
        return mac.doFinal();
    }
}
