/*
 * Declares native encryption, decryption, signature check and salt methods from the "encrypt"
 * library, which is loaded when the class initializes.
 */
package com.dalrorix.tvhd.utils;

import android.content.Context;

public class NativeEncrypt {

    /**
     * NDK加密接口
     */
    public native String encrypt(String source);

    /**
     * NDK解密接口
     */
    public native String decrypt(String encrypted);

    /**
     * 校验应用签名
     */
    public native boolean signatureVerify(Context context);

    public native static String getSalt();

    static {
        System.loadLibrary("encrypt");
    }
}
