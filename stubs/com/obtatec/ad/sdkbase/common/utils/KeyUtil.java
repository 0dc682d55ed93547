// Stand-in for the ad SDK's digest and cipher helpers (ad services are not rebuilt): MD5 and AES from the JDK.
package com.obtatec.ad.sdkbase.common.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyUtil {

    public static String getMD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return bytesToHexString(digest.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }

    public static String bytesToHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] aes(int mode, String key, String iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(fit(key), "AES"), new IvParameterSpec(fit(iv)));
        return cipher.doFinal(data);
    }

    private static byte[] fit(String key) throws Exception {
        byte[] out = new byte[16];
        byte[] in = key.getBytes("UTF-8");
        System.arraycopy(in, 0, out, 0, Math.min(in.length, out.length));
        return out;
    }

    public static byte[] encrypt(String key, String iv, byte[] data) throws Exception {
        return aes(Cipher.ENCRYPT_MODE, key, iv, data);
    }

    public static byte[] decrypt(String key, String iv, byte[] data) throws Exception {
        return aes(Cipher.DECRYPT_MODE, key, iv, data);
    }

    public static String encryptAES(String key, String data) throws Exception {
        return Base64.encode(encrypt(key, key, data.getBytes("UTF-8")), "utf-8");
    }
}
