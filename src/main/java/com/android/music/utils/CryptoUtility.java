/*
 * Static helpers for an HMAC-SHA1 digest of string input, a repeating-key XOR done in place, an
 * all-digits check, and AES-CBC encryption returned as Base64 text. Each method stands alone and
 * keeps no state between calls.
 */
package com.android.music.utils;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.iharder.Base64;

public abstract class CryptoUtility {

    private static final String MD5_NAME = "MD5";

    private static final String SHA_NAME = "SHA1";

    private static final String AES_MODE = "AES/CBC/PKCS5Padding";

    private static final String AES_NAME = "AES";

    private static final String MAC_NAME = "HmacSHA1";

    private static final byte[] IMEI_KEY;
    
    private static final byte[] IMEI_IVV;
    
    static {
    	IMEI_KEY = StringUtil.getBytes("YOUR_IMEI_KEY_16");
    	IMEI_IVV = StringUtil.getBytes("0102030405060708");
    }

    /**
     * Returns the raw 20-byte HMAC-SHA1 digest, not hex or Base64. Both key and text are converted
     * with StringUtil.getBytes.
     */
    public static byte[] hmacSHA1Encrypt(String encryptKey, String encryptText)
            throws InvalidKeyException, NoSuchAlgorithmException {
        // Get an hmac_sha1 key from the raw key bytes
        Mac mac = Mac.getInstance(MAC_NAME);
        mac.init(new SecretKeySpec(StringUtil.getBytes(encryptKey), MAC_NAME));
        return mac.doFinal(StringUtil.getBytes(encryptText));
    }

    /**
     * XORs data in place with the key repeated cyclically and returns the same array, so the
     * caller's input is changed. For example, three data bytes with a two-byte key use key indexes
     * 0, 1, 0. Null data returns null, and an empty key with non-empty data throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] xorEncrypt(byte data[], byte key[]) {
        if (data != null) {
            int keyIndex = 0;
            for (int x = 0; x < data.length; x++) {
                data[x] ^= key[keyIndex];
                ++keyIndex;
                if (keyIndex == key.length) {
                    keyIndex = 0;
                }
            }
        }
        return data;
    }

    /**
     * XOR undoes itself, so decrypting runs the same pass with the same key.
     */
    public static byte[] xorDecrypt(byte data[], byte key[]) {
        return xorEncrypt(data, key);
    }

    /**
     * Walks back from the last character and returns false at the first non-digit. An empty string
     * returns true, and Character.isDigit also accepts non-ASCII digits.
     */
    public static boolean isNumeric(String str) {
        int i = str.length();
        do {
            if (--i < 0) {
                return true;
            }
        } while (Character.isDigit(str.charAt(i)));
        return false;
    }

    
    //AES encrypt
    public static String AESEncode(String encodeRules,String content) {
        // The key is encodeRules in the platform default charset and must be 16, 24 or 32 bytes,
        // or init fails. Any failure is logged and null is returned. The IV is fixed, so the same
        // key and content always give the same Base64 output.
        try {
            byte[] raw = encodeRules.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, AES_NAME);
            String ivParameter = "1020304050607080";
            IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(content.getBytes("utf-8"));
            return Base64.encodeBytes(encrypted);
        } catch (Throwable e) {
            Log.e("H5 share","AESDncode Error!");
            return null;
        }
    }

}
