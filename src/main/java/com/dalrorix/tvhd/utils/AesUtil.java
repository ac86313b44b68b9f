package com.dalrorix.tvhd.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    /**
     * The config answer: Base64 of AES/ECB/PKCS5Padding, keyed by the MD5 of the salt.
     */
    public static String decrypt2024(String data, String salt) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(salt.getBytes(StandardCharsets.UTF_8));
        return decrypt(data, key);
    }

    /**
     * Base64 of AES/ECB/PKCS5Padding keyed by the text of key; "" when it does not decrypt.
     */
    public static String decrypt(String data, String key) {
        try {
            return decrypt(data, key.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.e(e);
            return "";
        }
    }

    private static String decrypt(String data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(cipher.doFinal(Base64.decode(data.trim(), Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
