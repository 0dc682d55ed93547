/*
 * Static helpers for the pay code: an HmacSHA1 digest over UTF-8 text, a repeating-key XOR done in
 * place, and a digit check.
 */
package com.android.music.pay;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class CryptoUtility {

    private static final String AES_NAME = "AES";

    private static final String AES_MODE = "AES/CBC/PKCS5Padding";

    private static final String MAC_NAME = "HmacSHA1";

    private static final String MD5_NAME = "MD5";

    private static final String SHA_NAME = "SHA1";
    private static final byte[] IMEI_KEY = StringUtil
            .getBytes("IMEI_KEY_PLACEHOLDER");
    private static final byte[] IMEI_IVV = StringUtil
            .getBytes("0102030405060708");

    public static  byte[] hmacSHA1Encrypt(String encryptKey, String encryptText)
            throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance(MAC_NAME);
        // Key and text go through StringUtil.getBytes, so null or blank values become an empty
        // array, and an empty key makes SecretKeySpec throw IllegalArgumentException.
        mac.init(new SecretKeySpec(StringUtil.getBytes(encryptKey), MAC_NAME));
        return mac.doFinal(StringUtil.getBytes(encryptText));
    }
    public static byte[] xorEncrypt(byte[] data, byte[] key) {
        if (null == data) {
            return data;
        }
        int index = 0;
        // Works on data in place and returns the same array. The key repeats: with a 3-byte key,
        // data[3] is XORed with key[0] again. Non-empty data needs a non-empty key.
        for (int i = 0; i < data.length; i++) {
            data[i] ^= key[index++];
            if (index == key.length) {
                index = 0;
            }
        }
        return data;
    }

    public static byte[] xorDecrypt(byte[] data, byte[] key) {
        // XOR applied twice with the same key restores the input, so decrypting is the same call
        // as encrypting.
        return xorEncrypt(data, key);
    }
    public static boolean isNumeric(String aString) {
        // Scans from the last character backwards. An empty string gives true because no character
        // is checked, and null throws NullPointerException.
        for (int x = aString.length(); --x >= 0;) {
            if (!Character.isDigit(aString.charAt(x)))
                return false;
        }
        return true;
    }
}
