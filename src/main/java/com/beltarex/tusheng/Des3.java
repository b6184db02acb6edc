/*
 * Encrypts a string with Triple DES in CBC mode with PKCS5 padding under a fixed key and IV, and
 * returns the ciphertext as one Base64 line.
 */
package com.beltarex.tusheng;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES加密
 */
public class Des3 {

    // 24字节密钥
    private static final String SECRET_KEY = "tuowwrq2ncz0sfvriioo4vny";
    // 8字节向量
    private static final String IV = "ts012345";

    public static String encode(String plainText) throws Exception {
        // DESedeKeySpec throws InvalidKeyException unless the key has at least 24 bytes.
        DESedeKeySpec spec = new DESedeKeySpec(SECRET_KEY.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        // The IV must be 8 bytes, the DES block size.
        cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generateSecret(spec), new IvParameterSpec(IV.getBytes("UTF-8")));
        byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
